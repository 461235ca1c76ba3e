// Stand-in for the Wearable API's MessageClient (Play services; served, but it talks to Google Play
// services on the device and the paired watch, which is hardware): sending records the message in
// Wearable's log when the node is connected, and hands it to the listeners added here.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageClient {
    public interface OnMessageReceivedListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    private static int requestId;
    private final List<OnMessageReceivedListener> listeners = new CopyOnWriteArrayList<>();

    MessageClient() {
    }

    public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
        if (!Wearable.CONNECTED_NODES.contains(nodeId)) {
            return Tasks.forException(new IOException("Node not connected: " + nodeId));
        }
        Wearable.Message message = new Wearable.Message(nodeId, path, data);
        Wearable.SENT.add(message);
        for (OnMessageReceivedListener listener : listeners) {
            listener.onMessageReceived(message);
        }
        return Tasks.forResult(++requestId);
    }

    public Task<Void> addListener(OnMessageReceivedListener listener) {
        listeners.add(listener);
        return Tasks.forResult(null);
    }

    public Task<Boolean> removeListener(OnMessageReceivedListener listener) {
        return Tasks.forResult(listeners.remove(listener));
    }
}
