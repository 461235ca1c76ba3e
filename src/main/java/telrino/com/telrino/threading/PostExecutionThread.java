/*
 * Interface with no methods; BasePresenter's constructor takes it as a parameter type.
 */
package telrino.com.telrino.threading;

public interface PostExecutionThread
{
}
