/*
 * Checked exception that carries only a message, passed straight to Exception's constructor.
 */
package telrino.com.telrino.storage;

public class AppException extends Exception {
    public AppException(String message) {
        super(message);
    }
}
