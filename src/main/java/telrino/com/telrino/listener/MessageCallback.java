package telrino.com.telrino.listener;

/**
 * Receives an action command together with a node ID.
 */
public interface MessageCallback {
    void onMessage(String actionCommand, String nodeId);
}
