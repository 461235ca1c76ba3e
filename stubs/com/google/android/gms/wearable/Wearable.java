// Stand-in for the Wearable API of Play services (served, but it talks to Google Play services on
// the device and the paired watch, which is hardware). It keeps the connected nodes that a test or
// a start declares and records each message sent (node, path, bytes), so a test can read what one
// side sent and hand it, as a MessageEvent, to the other side's listener service.
package com.google.android.gms.wearable;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Wearable {
    static final List<String> CONNECTED_NODES = new CopyOnWriteArrayList<>();
    static final List<Message> SENT = new CopyOnWriteArrayList<>();
    private static final MessageClient MESSAGE_CLIENT = new MessageClient();
    private static final NodeClient NODE_CLIENT = new NodeClient();

    private Wearable() {
    }

    public static MessageClient getMessageClient(Context context) {
        return MESSAGE_CLIENT;
    }

    public static NodeClient getNodeClient(Context context) {
        return NODE_CLIENT;
    }

    /** Declares a paired device as connected. */
    public static void connectNode(String nodeId) {
        CONNECTED_NODES.add(nodeId);
    }

    /** Every message sent so far, oldest first. */
    public static List<Message> sentMessages() {
        return new ArrayList<>(SENT);
    }

    /** Forgets the connected nodes and the sent messages. */
    public static void reset() {
        CONNECTED_NODES.clear();
        SENT.clear();
    }

    /** A message as it was sent; handed to a listener, it is the event the receiver gets. */
    public static final class Message implements MessageEvent {
        private final String nodeId;
        private final String path;
        private final byte[] data;

        public Message(String nodeId, String path, byte[] data) {
            this.nodeId = nodeId;
            this.path = path;
            this.data = data;
        }

        public String getNodeId() {
            return nodeId;
        }

        @Override
        public byte[] getData() {
            return data;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public String getSourceNodeId() {
            return nodeId;
        }

        @Override
        public String toString() {
            return nodeId + " " + path + " " + new String(data);
        }
    }
}
