// Stand-in for the Wearable API's NodeClient (Play services; served, but it talks to Google Play
// services on the device and the paired watch, which is hardware): the connected nodes are the
// ones declared through Wearable.connectNode.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class NodeClient {
    NodeClient() {
    }

    public Task<List<Node>> getConnectedNodes() {
        List<Node> nodes = new ArrayList<>();
        for (final String id : Wearable.CONNECTED_NODES) {
            nodes.add(new Node() {
                @Override
                public String getId() {
                    return id;
                }

                @Override
                public String getDisplayName() {
                    return id;
                }
            });
        }
        return Tasks.forResult(nodes);
    }
}
