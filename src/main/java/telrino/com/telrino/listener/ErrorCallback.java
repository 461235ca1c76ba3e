/*
 * Reports completion through onFinished, or failure with a message string.
 */
package telrino.com.telrino.listener;

public interface ErrorCallback {
    void onFinished();
    void onFailure(String message);
}
