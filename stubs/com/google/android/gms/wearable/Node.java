// Stand-in for the Wearable API's Node (Play services; served, but it talks to Google Play services
// on the device and the paired watch, which is hardware).
package com.google.android.gms.wearable;

public interface Node {
    String getId();

    String getDisplayName();
}
