/*
 * Signals completion through a single onDone call that carries no data.
 */
package telrino.com.telrino.listener;

public interface SimpleCallback {
    void onDone();
}
