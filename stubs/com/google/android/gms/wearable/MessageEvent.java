// Stand-in for the Wearable API's MessageEvent (Play services, not served by any registry).
package com.google.android.gms.wearable;

public interface MessageEvent {
    byte[] getData();

    String getPath();

    String getSourceNodeId();
}
