/*
 * Receives Wearable Data Layer messages from the phone and dispatches on the message path. Each
 * payload is decoded into a String and then stored through DataStore, sent on as a broadcast
 * limited to this app's package, used to start AskActivity or AdvancedAskActivity in a new task,
 * or some mix of these. Broadcasts tell open screens such as the favorites list to reload or
 * react. The vibrator is fetched in onCreate and used only by the vibrate time path.
 */
package telrino.com.telrino.services;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import telrino.com.telrino.AdvancedAskActivity;
import telrino.com.telrino.AppComponent;
import telrino.com.telrino.AskActivity;
import telrino.com.telrino.repository.DataStore;
import telrino.com.telrino.storage.VibrationHelper;
import telrino.com.telrino.util.DebugLog;

public class ListenForHandHeldMessagesService extends WearableListenerService implements AppComponent {

    private Vibrator vibrator;

    /**
     * A Service has no activity task of its own, so FLAG_ACTIVITY_NEW_TASK is needed to start an
     * activity from it.
     */
    private void startAdvancedAskActivity() {
        Intent intent = new Intent(this, AdvancedAskActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
    }

    private void startAskActivity() {
        Intent intent = new Intent(ListenForHandHeldMessagesService.this, AskActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);

        DebugLog.logVerbose("ListenForHandHeld", "onMessageReceived " + messageEvent);

        // Paths are matched exactly, one branch each, and a message whose path matches none of
        // them is ignored without any effect.
        if ("/ASK_USER_SPEAKER".equals(messageEvent.getPath())) {
            // new String(byte[]) decodes the payload bytes with the platform default charset.
            String message = new String(messageEvent.getData());
            // Any payload other than the open and close commands on this path is ignored.
            if (message.equals("MSG_OPEN_ACTIVITY")) {
                startAskActivity();
            } else if (message.equals("MSG_CLOSE_ACTIVITY")) {
                Intent intent = new Intent("INTENT_CLOSE_ASK_ACTIVITY");
                // setPackage limits delivery of the close broadcast to receivers inside this app.
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }
        } else if ("/ADV_ASK_USER_SPEAKER".equals(messageEvent.getPath())) {
            String message = new String(messageEvent.getData());
            if (message.equals("MSG_OPEN_ACTIVITY")) {
                startAdvancedAskActivity();
            } else if (message.equals("MSG_CLOSE_ACTIVITY")) {
                Intent intent = new Intent("INTENT_CLOSE_ADV_ASK_ACTIVITY");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }
        } else if ("/FEED_BACK_PREFERENCE_PATH".equals(
                messageEvent.getPath())) {

            String message = new String(messageEvent.getData());
            DataStore.getInstance(this).saveFeedback(message);
        } else if ("/PREFERENCE".equals(
                messageEvent.getPath())) {

            String message = new String(messageEvent.getData());
            // The advanced ask mode is stored as the plain ask mode.
            if (message.equals("LOUD_SPEAKER_ADV_ASK_FIRST"))
                message = "LOUD_SPEAKER_ASK_FIRST";

            // The stored value is what FavoritesListActivity later logs through
            // getLoudSpeakerPreference.
            DataStore.getInstance(this).setLoudSpeakerPreference(message);
        } else if ("/ADV_TIMEOUT_MESSAGE_PATH".equals(
                messageEvent.getPath())) {

            String message = new String(messageEvent.getData());
            DataStore.getInstance(this).setAdvTimeout(message);
        } else if (
                "/ABCDefgh".equals(messageEvent.getPath())) {

            String message = new String(messageEvent.getData());

            // parseBoolean yields true only for "true", ignoring case; any other text, including
            // an empty payload, stores false.
            boolean extendedMode = Boolean.parseBoolean(message);

            DataStore.getInstance(this).setExtendedMode(extendedMode);
        } else if ("/CONTACTS_PAYLOAD_PATH".equals(
                messageEvent.getPath())) {

            String message = new String(
                    messageEvent.getData());
            // The contacts are saved before the broadcast goes out, so a receiver that reloads
            // from DataStore sees the new data.
            DataStore.getInstance(this).setContacts(message);
            Intent intent = new Intent("BROADCAST_REFRESH_CONTACTS");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        } else if ("/SYNC_FAVORITES_PATH".equals(messageEvent.getPath())) {
            String message = new String(messageEvent.getData());
            // The store comes first, then the broadcast, which FavoritesListActivity's
            // RefreshReceiver answers by reloading from DataStore and showing its list again.
            DataStore.getInstance(this).setFavorites(message);
            Intent intent = new Intent("BROADCAST_REFRESH_FAVORITES");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        } else if ("/SYNC_CALL_LOGS_PATH".equals(messageEvent.getPath())) {
            // Call logs are not stored; the raw payload travels only in the CALL_LOGS_PAYLOAD
            // extra of the broadcast.
            String message = new String(messageEvent.getData());

            Intent intent = new Intent("BROADCAST_REFRESH_CALL_LOGS");
            intent.setPackage(getPackageName());
            intent.putExtra("CALL_LOGS_PAYLOAD", message);
            sendBroadcast(intent);
        } else if ("/FAVORITES_ADD_FAVORITE".equals(messageEvent.getPath())) {
            String message = new String(messageEvent.getData());

            // Adding or deleting a single favorite triggers the same refresh broadcast as a full
            // favorites sync.
            DataStore.getInstance(this).addFavorite(message);
            Intent intent = new Intent("BROADCAST_REFRESH_FAVORITES");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        } else if ("/FAVORITES_DELETE_FAVORITE".equals(messageEvent.getPath())) {
            String message = new String(messageEvent.getData());

            DataStore.getInstance(this).deleteFavorite(message);
            Intent intent = new Intent("BROADCAST_REFRESH_FAVORITES");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        } else if ("/RANDOM_COLOR_DEMO_PATH".equals(messageEvent.getPath())) {
            String message = new String(messageEvent.getData());
            // The colour is saved before the ask screen starts and before BROADCAST_COLOR goes
            // out.
            DataStore.getInstance(this).setColor(message);

            startAskActivity();

            Intent intent = new Intent("BROADCAST_COLOR");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        } else if ("/RANDOM_COLOR_DEMO_ADV_PATH".equals(messageEvent.getPath())) {
            String message = new String(messageEvent.getData());
            DataStore.getInstance(this).setColor(message);

            // Same as the plain demo path, except that the advanced ask screen is the one opened.
            startAdvancedAskActivity();

            Intent intent = new Intent("BROADCAST_COLOR");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        } else if ("/RANDOM_COLOR_PATH_PURCHASE".equals(messageEvent.getPath())) {
            String message = new String(messageEvent.getData());
            // The purchase path only stores the colour; it starts no screen and sends no
            // broadcast.
            DataStore.getInstance(this).setColor(message);
        } else if ("VIBRATE_TIME_PREFERENCE_PATH".equals(messageEvent.getPath())) {
            String message = new String(messageEvent.getData());

            DataStore.getInstance(this).setVibrateTime(message);
            // The vibration length is read back from the store rather than taken from the
            // message. Long.parseLong throws NumberFormatException unless the stored text is a
            // whole number such as "300".
            String vibrateTime = DataStore.getInstance(this).getVibrateTime();

            VibrationHelper.vibrate(this, vibrator,
                    Long.parseLong(vibrateTime));
        } else if ("/TOGGLE_PHONE_MIC".equals(messageEvent.getPath())) {
            String message = new String(messageEvent.getData());

            // As with extended mode, any text other than "true" gives false.
            boolean micStatus = Boolean.parseBoolean(message);

            Intent intent = new Intent("BROADCAST_MIC_STATUS");
            intent.setPackage(getPackageName());
            intent.putExtra("MIC_STATUS", micStatus);
            sendBroadcast(intent);
        } else if ("/CHECK_IF_APP_IS_ON_PHONE_PATH".equals(messageEvent.getPath())) {
            String message = new String(messageEvent.getData());

            Intent intent = new Intent("BROADCAST_IS_APP_ON_PHONE");
            intent.setPackage(getPackageName());
            // The payload is passed on as raw text, without any parsing.
            intent.putExtra("IS_APP_ON_PHONE", message);
            sendBroadcast(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.logVerbose("ListenForHandHeld", "onCreate()");

        // Set when the service is created, before it handles any message, so the vibrate branch
        // never sees it unset.
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    }
}
