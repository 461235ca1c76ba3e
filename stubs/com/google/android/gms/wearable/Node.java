// Stand-in for the Wearable API's Node (Play services, not served by any registry).
package com.google.android.gms.wearable;

public interface Node {
    String getId();

    String getDisplayName();
}
