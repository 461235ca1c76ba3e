/*
 * Executor subtype with no extra methods, used as a parameter type in BasePresenter's constructor.
 */
package telrino.com.telrino.threading;

import java.util.concurrent.Executor;

public interface BackgroundExecutor extends Executor
{
}
