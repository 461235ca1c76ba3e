// Stand-in for the Wearable API's MessageEvent (Play services; served, but it talks to Google Play
// services on the device and the paired watch, which is hardware).
package com.google.android.gms.wearable;

public interface MessageEvent {
    byte[] getData();

    String getPath();

    String getSourceNodeId();
}
