/*
 * Per-send outcome reported by SendMessageHelper. A single broadcast can call it several times,
 * once for each node.
 */
package telrino.com.telrino.wear.messaging;

public interface SendCallback {
    void onFailure();

    void onSuccess();
}
