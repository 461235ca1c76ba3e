/*
 * Takes GCM intents on the IntentService worker thread and sorts them by message type. Send errors
 * and server-side deletions are only logged. For ordinary messages, a non-empty "generic_message"
 * extra is forwarded to MessageHandler. Every intent then releases the wakeful receiver's wake
 * lock.
 */
package telrino.com.telrino.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import telrino.com.telrino.managers.MessageHandler;

public class GcmIntentService extends IntentService {

    public GcmIntentService() {
        super("GcmIntentService");
    }

    private void handleGenericMessage(Bundle extras) {
        String msg = extras.getString("generic_message");
        // TextUtils.isEmpty is true for both a null and an empty string, so a message without this
        // extra is dropped quietly.
        if (!TextUtils.isEmpty(msg)) {
            MessageHandler.getInstance().handleMessage(GcmIntentService.this, msg);
        }
    }

    /**
     * Handles GCM notifications and hands generic messages on.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.v("GCM", "Gcm message being processed");
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
        Log.v("GCM", "onHandleIntent, messageType: " + messageType);

        // Check for empty extras.
        if (extras != null && !extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                Log.i("GCM", "onHandleIntent, Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                Log.i("GCM", "onHandleIntent, Deleted messages on server: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Log.i("GCM", "onHandleIntent, Completed work @ " + SystemClock.elapsedRealtime());
                handleGenericMessage(extras);
                Log.i("GCM", "onHandleIntent, Received: " + extras.toString());
            }
        }
        // This runs on every path, including unknown message types, so the wake lock taken when
        // the intent was started is always released.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
