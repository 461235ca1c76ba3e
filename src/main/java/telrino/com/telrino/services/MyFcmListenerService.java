/*
 * Receives Firebase Cloud Messaging messages, logs the sender and every data key and value, then
 * passes the whole data map, with this service as context, to the shared GcmMessageHandler
 * instance.
 */
package telrino.com.telrino.services;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import telrino.com.telrino.services2.GcmMessageHandler;
import telrino.com.telrino.storage.AppLogger;

public class MyFcmListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String from = message.getFrom();
        Map data = message.getData();
        AppLogger.logDebug("MyFcmListenerService", "My FCM: from " + from);
        AppLogger.logDebug("MyFcmListenerService", "My FCM: data "+data);

        Set set = data.keySet();
        Iterator iterator = set.iterator();
        while(iterator.hasNext()){
            // The raw-typed map is cast per key. FCM data maps have String keys, so the cast holds
            // for messages from that service.
            String key = (String) iterator.next();
            AppLogger.logDebug("MyFcmListenerService", "KEY "+key);
            AppLogger.logDebug("MyFcmListenerService", "VALUE "+data.get(key));
        }
        GcmMessageHandler gcmHandler = GcmMessageHandler.getInstance();
        gcmHandler.handleMessage(this, data);
    }
}
