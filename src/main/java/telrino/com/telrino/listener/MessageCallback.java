package telrino.com.telrino.listener;

/**
 * Receives a message path together with its payload.
 */
public interface MessageCallback {
    void onMessage(String path, String message);
}
