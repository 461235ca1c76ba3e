/*
 * Outcome of SendMessageHelper.checkConnection: connected when at least one node id was found,
 * otherwise disconnected.
 */
package telrino.com.telrino.wear.messaging;

public interface NodeCheckCallback {
    void onConnected();

    void onDisconnected();
}
