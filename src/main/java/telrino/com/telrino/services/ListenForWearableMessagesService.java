/*
 * Receives messages from a paired wearable and dispatches each one by its path to a phone-side
 * action. The actions are storing a loudspeaker preference (with vibration, a notification sound
 * and a refresh broadcast), switching the speaker or microphone during a call, ending calls,
 * dialing a number sent as contact JSON, and syncing contacts, favorites and call logs. The
 * payload bytes become a String and are passed to the matching handler. Paths that match no branch
 * are ignored. Replies go back through SendMessageHelper on the path that asked, so the watch can
 * pair each answer with its request.
 */
package telrino.com.telrino.services;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.CallLog.Calls;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import telrino.com.telrino.AppComponent;
import telrino.com.telrino.WearApplication;
import telrino.com.telrino.products.CallLog;
import telrino.com.telrino.products.Contact;
import telrino.com.telrino.services2.CallLogsJson;
import telrino.com.telrino.services2.ContactsJson;
import telrino.com.telrino.services2.ContactsSync;
import telrino.com.telrino.services2.FavoritesManager;
import telrino.com.telrino.services2.VolumeManager;
import telrino.com.telrino.storage.AppInfo;
import telrino.com.telrino.storage.AppLogger;
import telrino.com.telrino.storage.PreferenceUtil;
import telrino.com.telrino.storage.VibrationHelper;
import telrino.com.telrino.wear.messaging.SendMessageHelper;
import telrino.com.telrino.listener.CallStateListener;

public class ListenForWearableMessagesService extends WearableListenerService implements AppComponent {

    private VolumeManager audioController;
    private Vibrator vibrator;


    @Override
    public void onCreate() {
        AppLogger.logDebug("ListenForWearableMessagesService", "onCreate()");
        super.onCreate();
        // Both fields are set here and used later by vibrate and playNotificationSound, so
        // messages on the preference path depend on onCreate having run first.
        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        audioController = VolumeManager.getInstance(this);
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);
        // new String(byte[]) decodes with the platform default charset, so the watch must encode
        // text the same way for non-ASCII payloads to survive.
        String msg = new String(messageEvent.getData());
        final String path = messageEvent.getPath();
        AppLogger.logDebug("ListenForWearableMessagesService", "onMessageReceived " + msg);
        if("/PREFERENCE".equals(path)){
            // The preference is stored first, and only then does the user get feedback. The
            // refresh broadcast goes out last, so receivers re-reading the preference see the new
            // value.
            applyLoudSpeakerSetting(msg);
            vibrate();
            playNotificationSound();
            sendBroadcast(new Intent("REFRESH_DATA_INTENT"));
        }
        else if("/TOGGLE_ACTIVE_CALL_VOL".equals(path)) {
            handleLoudSpeakerAnswer(msg);
        }
        else if("/END_CALL".equals(path)){
            endAllCalls();
            // A second end-call attempt runs 1000 ms later. new Handler() binds to the current
            // thread's Looper, so this thread must have one.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    endAllCalls();
                }
            }, 1000);
        }else if("/CALL_NUMBER_PATH".equals(path)){
            callNumber(msg);
        }
        else if("/SYNC_CONTACTS_PATH".equals(path)){
            sendContacts();
        }
        else if("/SYNC_FAVORITES_PATH".equals(path)){
            refreshFavorites();
        }
        else if("/SYNC_CALL_LOGS_PATH".equals(path)){
            syncCallLogs();
        }
        else if("/TOGGLE_PHONE_MIC".equals(path)){
            togglePhoneMic(msg);
        }
        else if("/OPEN_WEAR_SPEAKER_ON_PLAY".equals(path)){
            AppInfo.getInstance().openWearSpeakerOnPlay(this);
        }
        else if ("/CHECK_IF_APP_IS_ON_PHONE_PATH".equals(path)) {
            // Replying on the same path tells the watch that this app is installed on the phone.
            sendReply("/CHECK_IF_APP_IS_ON_PHONE_PATH", "YES_APP_IS_ON_PHONE");
        }
    }

    private void sendReply(String path, String msg) {
        new SendMessageHelper().broadcastMessage(this, path, msg);
    }

    private void endAllCalls()
    {
        CallStateListener.getInstance(this).endAllCalls(WearApplication.getInstance());
    }

    @Override
    public void onPeerConnected(Node peer) {
        AppLogger.logDebug("ListenForWearableMessagesService", "onPeerConnected() " + peer);
        super.onPeerConnected(peer);
    }

    @Override
    public void onPeerDisconnected(Node peer) {
        AppLogger.logDebug("ListenForWearableMessagesService", "onPeerDisconnected() " + peer);
        super.onPeerDisconnected(peer);
    }

    /**
     * Only three payloads change the stored state. When sync is enabled, ASK_FIRST is stored as
     * the ADV_ASK_FIRST variant. Null or any other text leaves the preference untouched.
     */
    public void applyLoudSpeakerSetting(String state){
        if(state == null){
            return;
        }
        PreferenceUtil util = PreferenceUtil.getInstance();
        if(state.equals("LOUD_SPEAKER_ON")){
            util.setLoudSpeakerState("LOUD_SPEAKER_ON");
        }
        else if(state.equals("LOUD_SPEAKER_OFF")){
            util.setLoudSpeakerState("LOUD_SPEAKER_OFF");
        }
        else if(state.equals("LOUD_SPEAKER_ASK_FIRST")){
            if(util.isSyncEnabled()){
                util.setLoudSpeakerState("LOUD_SPEAKER_ADV_ASK_FIRST");
            }else{
                util.setLoudSpeakerState("LOUD_SPEAKER_ASK_FIRST");
            }
        }
    }

    private void playNotificationSound(){
        // Notification volume is forced to max so the confirmation sound is audible whatever the
        // user's level, and the delayed task below restores it.
        audioController.turnNotificationVolumeToMax();

        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(this, alert);
            mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            mp.prepare();
            // The player frees itself on completion. Each catch frees it on failure, so no path
            // leaves a MediaPlayer unreleased after start.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // end sound.
                    mp.release();
                }
            });
            mp.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            mp.release();
        } catch (SecurityException e) {
            e.printStackTrace();
            mp.release();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mp.release();
        } catch (IOException e) {
            e.printStackTrace();
            mp.release();
        }

        // The volume reset is posted whether or not playback started, so a failed setup still
        // restores the user's volume after 1000 ms.
        new Handler().postDelayed(new Runnable()
        {
            public void run()
            {
                audioController.resetNotificationVolume();
            }
        }, 1000);
    }

    private void vibrate(){
        VibrationHelper.vibrateShort(this, vibrator);
    }

    /**
     * Only the first contact in the parsed list is dialed. An empty list, malformed JSON, a
     * contact without a number to call, or a refused ACTION_CALL all end in the catch and are only
     * printed.
     */
    public void callNumber(String json) {
        try {
            AppLogger.logDebug("ListenForWearableMessagesService", "callNumber() payload " + json);
            List<Contact> list = new ContactsJson().fromJson(json);
            Contact contact = list.get(0);
            String number = contact.getNumberToCall().getPhoneNumber();
            AppLogger.logDebug("ListenForWearableMessagesService", "callNumber() " + number);
            Intent intent = new Intent(Intent.ACTION_CALL);
            // FLAG_ACTIVITY_NEW_TASK is required because a Service is not an Activity context and
            // cannot start an activity in an existing task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("tel:" + number));
            startActivity(intent);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void refreshFavorites() {
        AppLogger.logVerbose("ListenForWearableMessagesService", "refreshFavoritesOnWearableAsync()");
        FavoritesManager.getInstance().syncFavoritesInBackground();
    }

    /**
     * Reads the phone's call log, newest first, and answers the watch with it as CallLogsJson on
     * the same path. A call type other than outgoing or missed is sent as INCOMING.
     */
    private void syncCallLogs() {
        AppLogger.logVerbose("ListenForWearableMessagesService", "syncCallLogs()");
        List<CallLog> callLogs = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(Calls.CONTENT_URI,
                    new String[]{Calls.NUMBER, Calls.CACHED_NAME, Calls.TYPE, Calls.DATE},
                    null, null, Calls.DATE + " DESC");
            // Dates go out as short, locale-formatted display text from the phone, not as
            // millisecond timestamps, so the watch cannot re-sort or reformat them.
            DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
            // query can return null. The null check makes that case produce an empty list instead
            // of an exception.
            while (cursor != null && cursor.moveToNext()) {
                int type = cursor.getInt(cursor.getColumnIndex(Calls.TYPE));
                String typeName = type == Calls.OUTGOING_TYPE ? "OUTGOING"
                        : type == Calls.MISSED_TYPE ? "MISSED" : "INCOMING";
                long date = cursor.getLong(cursor.getColumnIndex(Calls.DATE));
                callLogs.add(new CallLog(cursor.getString(cursor.getColumnIndex(Calls.NUMBER)),
                        cursor.getString(cursor.getColumnIndex(Calls.CACHED_NAME)), typeName,
                        dateFormat.format(new Date(date))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // This runs after any caught exception too, so the watch always gets a reply: the rows
        // read so far, or an empty list.
        sendReply("/SYNC_CALL_LOGS_PATH", CallLogsJson.toJson(callLogs));
    }

    private void sendContacts() {
        AppLogger.logVerbose("ListenForWearableMessagesService", "sendContactsToWearable()");
        ContactsSync.getInstance().syncContacts(this);
    }

    /**
     * payload must be non-null, because equals is called on it. After asking the call listener to
     * switch the speaker, the method re-checks the speaker state, but only when WearApplication's
     * device check returns true. If the switch did not take effect, it starts the
     * force-loudspeaker activity with the wanted state. Any payload other than the two answers
     * does nothing.
     */
    private void handleLoudSpeakerAnswer(String payload){
        String loudSpeakerState = null;
        if(payload.equals("LOUD_SPEAKER_ON_ANSWER_YES")){
            CallStateListener.getInstance(this).turnSpeakerOnDuringCall();
            loudSpeakerState = "LOUD_SPEAKER_ON_ANSWER_YES";
            if(WearApplication.getInstance().isHuaweiDevice()){
                if(CallStateListener.getInstance(this).isLoudSpeakerOn() == false){
                    WearApplication.getInstance().startForceLoudSpeakerActivity(loudSpeakerState);
                }
            }
        }else if(payload.equals("LOUD_SPEAKER_ON_ANSWER_NO")){
            CallStateListener.getInstance(this).turnSpeakerOffDuringCall();
            loudSpeakerState = "LOUD_SPEAKER_ON_ANSWER_NO";
            if(WearApplication.getInstance().isHuaweiDevice()){
                if(CallStateListener.getInstance(this).isLoudSpeakerOn() == true){
                    WearApplication.getInstance().startForceLoudSpeakerActivity(loudSpeakerState);
                }
            }
        }
    }

    private void togglePhoneMic(String payload){
        // Boolean.valueOf is true only for "true", ignoring case. So "TRUE" mutes, while "1",
        // "yes" or null give false and unmute.
        boolean mute = Boolean.valueOf(payload);
        CallStateListener.getInstance(this).toggleMicIfInCall(mute);
    }

    @Override
    public void onDestroy(){
        AppLogger.logDebug("ListenForWearableMessagesService", "onDestroy()");
        super.onDestroy();
    }
}
