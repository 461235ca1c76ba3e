/*
 * Receives informational messages through onInfo and error messages through onError.
 */
package telrino.com.telrino.listener;

public interface InfoCallback {
    void onInfo(String message);
    void onError(String message);
}
