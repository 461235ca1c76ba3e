// Stand-in for the Wearable API's WearableListenerService (Play services; served, but it talks to
// Google Play services on the device and the paired watch, which is hardware): the system would
// bind it and deliver messages; here a test or the stand-in's caller hands it the events.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service
        implements MessageClient.OnMessageReceivedListener {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
    }

    public void onPeerConnected(Node peer) {
    }

    public void onPeerDisconnected(Node peer) {
    }
}
