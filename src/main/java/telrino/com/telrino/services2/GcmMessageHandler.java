/*
 * Turns push-message data maps into local state changes, messages to the wear side and a user
 * notification. handleMessage picks one of three handlers from the message keys and the unlock
 * flag (isRandomColorEnabled), which unlockPurchasedFeatures sets and resetToFreeDefaults clears.
 * The started and ended handlers toggle the auto-speaker flag, so each one runs only if the other
 * ran last, and both keep the raw message JSON in PreferenceUtil. Every notification goes through
 * showNotification under one fixed id, so a new one replaces the previous one. openNotification
 * later reacts to the tapped notification's action, and cancelNotification removes it by that same
 * id.
 */
package telrino.com.telrino.services2;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.Map;

import com.google.gson.Gson;
import telrino.com.telrino.AppComponent;
import telrino.com.telrino.MainActivity;
import telrino.com.telrino.PromoActivity;
import telrino.com.telrino.R;
import telrino.com.telrino.WearApplication;
import telrino.com.telrino.helpers.ImportantMessageDialog;
import telrino.com.telrino.promo.PromoMessage;
import telrino.com.telrino.promo.PromoParser;
import telrino.com.telrino.settings.message.StartedMessage;
import telrino.com.telrino.storage.AppLogger;
import telrino.com.telrino.storage.PreferenceUtil;
import telrino.com.telrino.storage.VibrationHelper;
import telrino.com.telrino.wear.messaging.SendMessageHelper;

public class GcmMessageHandler implements AppComponent {

    private static GcmMessageHandler instance;

    /**
     * Creates the single instance on the first call and returns that same object afterwards.
     */
    public static GcmMessageHandler getInstance() {
        if (instance == null) {
            instance = new GcmMessageHandler();
        }
        return instance;
    }

    public void handleMessage(Context context, Map<String, String> dataBundle)
    {

        // While the unlock flag is off, only the promo and started keys are read; once it is on,
        // only the ended key is. Keys outside the current branch are ignored, and because of the
        // else-if, promo wins over started when both are present.
        if (!PreferenceUtil.getInstance().isRandomColorEnabled()) {
            //promo
            if (null != dataBundle.get("wear_speaker_promo")) {
                processPromoNotification(context, dataBundle.get("wear_speaker_promo"));
            } else //here if we get a free app started
                if (null != dataBundle.get("wear_speaker_for_free_started_msg")) {
                    processFreeAppStartedNotification(context, dataBundle.get("wear_speaker_for_free_started_msg"));
                }

        }else //here if the free app ended
            if (null != dataBundle.get("wear_speaker_for_free_ended_msg")) {
                processFreeAppEndedNotification2(context, dataBundle.get("wear_speaker_for_free_ended_msg"));
            }

    }

    /**
     * Runs only while the auto-speaker flag is set, which the started handler does last. Clearing
     * the flag at the end means a repeated ended message does nothing, and a later started message
     * can run again.
     */
    private void processFreeAppEndedNotification2(final Context context, final String message) {
        AppLogger.logDebug("GCMHandler", "processFreeAppEndedNotification()");

        boolean isCurrentlyEnabled = PreferenceUtil.getInstance().isAutoSpeakerEnabled();

        if (isCurrentlyEnabled) {
            AppLogger.logDebug("GCMHandler", "processFreeAppEndedNotification() executing");
            // The raw JSON is kept so openNotification can show the same title and body in a
            // dialog after the notification is tapped.
            PreferenceUtil.getInstance().setNotFreePromoMessage(message);
            resetToFreeDefaults(context); //reset the app to its original 'free' values
            StartedMessage notFreeMessage = new Gson().fromJson(message, StartedMessage.class);
            final String title = notFreeMessage.getTitle();
            final String messageBody = notFreeMessage.getMessageBody();
            // These two calls reverse markOpenedOnce and clearPromoSeen from the started handler.
            PreferenceUtil.getInstance().markPromoSeen();
            PreferenceUtil.getInstance().clearOpenedFlag();

            showNotification(context, title, messageBody, "INTENT_APP_IS_FREE_ENDED");
            PreferenceUtil.getInstance().disableAutoSpeaker();
        }
    }

    /**
     * Each call posts under id 13453454, the id that cancelNotification removes, so only the
     * latest message stays in the shade. The same action string tags the tap intent, which
     * openNotification reads back, and the broadcast sent at the end.
     */
    private void showNotification(final Context context, final String title, final String messageBody, final String intentAction)
    {
        Intent launchIntent = new Intent(context, MainActivity.class);
        launchIntent.setAction(intentAction);
        PendingIntent launchIntentPending = PendingIntent.getActivity(context, 0, launchIntent, 0);


        //Set up the builder
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.notification_speaker);
        builder.setContentTitle(title);
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.bigText(messageBody);
        builder.setStyle(bigStyle);

        builder.setVibrate(VibrationHelper.getVibratePattern());

        // Launch when clicked
        builder.setContentIntent(launchIntentPending);

        //go
        NotificationManagerCompat.from(context).notify(13453454, builder.build());

        //vibrate
        VibrationHelper.vibrateLong(context);

        //broadcast
        Intent i = new Intent(intentAction); //use a custom  broadcast intent operation
        // Receivers registered for the action get the title and body as extras without the
        // notification being opened.
        i.putExtra("BROADCAST_MSG_TITLE", title);
        i.putExtra("BROADCAST_MSG_BODY", messageBody);
        context.sendBroadcast(i);
    }

    /**
     * MainActivity hands over the intent it was started with: a tapped notification opens the promo
     * screen, or shows the stored free-app started/ended message until it is confirmed.
     */
    public void openNotification(final Activity activity, Intent intent)
    {
        // Only the three action strings from showNotification are handled. The promo action opens
        // PromoActivity and leaves storedMessage null, so no dialog follows; any other action does
        // nothing.
        final String action = intent.getAction();
        StartedMessage storedMessage = null;
        if ("INTENT_SHOW_PROMO".equals(action)) {
            activity.startActivity(new Intent(activity, PromoActivity.class));
        } else if ("INTENT_APP_IS_FREE_STARTED".equals(action)) {
            storedMessage = PreferenceUtil.getInstance().getFreePromoMessage();
        } else if ("INTENT_APP_IS_FREE_ENDED".equals(action)) {
            storedMessage = PreferenceUtil.getInstance().getNotFreePromoMessage();
        }
        if (storedMessage != null) {
            ImportantMessageDialog.show(activity, storedMessage.getTitle(), storedMessage.getMessageBody(),
                    new ImportantMessageDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Confirming the dialog removes the notification that led here.
                            cancelNotification(activity);
                        }
                    }, false);
        }
    }

    public void cancelNotification(final Context context)
    {
        // The id below must match the one showNotification posts under, or the cancel finds
        // nothing.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        final int NOTIFICATION_ID = 13453454;
        nm.cancel( NOTIFICATION_ID );
    }


    /**
     * Any exception from the wear send is printed and swallowed, so one failed send does not stop
     * the preference writes that follow it.
     */
    private void sendMessage3(final String path, final String message, final Context context)
    {
        try
        {
            AppLogger.logDebug("GCMHandler", " sendMessage() ");
            new SendMessageHelper().broadcastMessage(context, path, message);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes the unlocked values locally and mirrors three of them to the wear side over the
     * /PREFERENCE, /ABCDefgh and /RANDOM_COLOR_PATH_PURCHASE paths. resetToFreeDefaults runs the
     * same steps with opposite values, except that both set the random colour key to
     * RANDOM_COLOR_OFF and the colour sync flag to false.
     */
    private void unlockPurchasedFeatures(Context context)
    {
        final String loudSpeakerState = "LOUD_SPEAKER_ADV_ASK_FIRST";
        PreferenceUtil.getInstance().setLoudSpeakerState(loudSpeakerState);
        sendMessage3("/PREFERENCE", loudSpeakerState, context);
        PreferenceUtil.getInstance().setSpeakerFlag(true);
        PreferenceUtil.getInstance().setSyncEnabled(true);
        PreferenceUtil.getInstance().setAdvTimeout(0);
        AppLogger.logDebug("GCMHandler", "setHasUserPurchasedUnlocked(true) ");

        // This is the unlock flag that handleMessage branches on and that postRegistrationEvent
        // reports as subscribed.
        PreferenceUtil.getInstance().setRandomColorEnabled(true);
        //send enable flag
        final boolean flag = true;
        String message = Boolean.toString(flag);
        PreferenceUtil.getInstance().setVibrateEnabled(true);
        sendMessage3("/ABCDefgh", message, context);
        //Set the random colour state to off
        final String name = "RANDOM_COLOR_OFF";
        PreferenceUtil.getInstance().setRandomColorKey(name);
        PreferenceUtil.getInstance().setColorSyncFlag(false);
        sendMessage3("/RANDOM_COLOR_PATH_PURCHASE", name, context);



    }

    /**
     * Mirrors the ended handler. It runs only while the auto-speaker flag is clear, unlocks
     * features, stores the message and notifies. Setting the flag last makes repeats do nothing
     * until an ended message arrives.
     */
    private void processFreeAppStartedNotification(final Context context, final String message)
    {
        AppLogger.logDebug("GCMHandler", "processPromoNotification()");

        boolean isCurrentlyEnabled = PreferenceUtil.getInstance().isAutoSpeakerEnabled();

        if (!isCurrentlyEnabled)
        {
            AppLogger.logDebug("GCMHandler", "processPromoNotification() executing");
            //update our purchase state
            unlockPurchasedFeatures(context);


            PreferenceUtil.getInstance().setFreePromoMessage(message);
            // Parsing happens only after the preferences and the raw message are written; title
            // and body come from the parsed StartedMessage.
            StartedMessage freeMessage = new Gson().fromJson(message, StartedMessage.class);
            final String title = freeMessage.getTitle();
            final String messageBody = freeMessage.getMessageBody();
            PreferenceUtil.getInstance().markOpenedOnce();
            PreferenceUtil.getInstance().clearPromoSeen();

            showNotification(context, title, messageBody, "INTENT_APP_IS_FREE_STARTED");
            PreferenceUtil.getInstance().enableAutoSpeaker();
        }
    }

    private void resetToFreeDefaults(Context context)
    {
        final String loudSpeakerState = "LOUD_SPEAKER_ASK_FIRST";
        PreferenceUtil.getInstance().setLoudSpeakerState(loudSpeakerState);
        sendMessage3("/PREFERENCE", loudSpeakerState, context);

        PreferenceUtil.getInstance().setSpeakerFlag(false);
        PreferenceUtil.getInstance().setSyncEnabled(false);
        PreferenceUtil.getInstance().setAdvTimeout(0);
        AppLogger.logDebug("GCMHandler", "setHasUserPurchasedUnlocked(false) ");

        PreferenceUtil.getInstance().setRandomColorEnabled(false);
        //send enable flag
        final boolean flag = false;
        String message = Boolean.toString(flag);
        PreferenceUtil.getInstance().setVibrateEnabled(false);
        sendMessage3("/ABCDefgh", message, context);
        //Set the random colour state to off
        final String name = "RANDOM_COLOR_OFF";
        PreferenceUtil.getInstance().setRandomColorKey(name);
        PreferenceUtil.getInstance().setColorSyncFlag(false);
        sendMessage3("/RANDOM_COLOR_PATH_PURCHASE", name, context);
    }

    /**
     * No flag guards this path, so every promo message posts a notification; afterwards it calls
     * unsubscribeFromPromo on the application.
     */
    private void processPromoNotification(Context context, String promoJson)
    {
        AppLogger.logDebug("GCMHandler", "processPromoNotification()");
        PromoMessage promo = new PromoParser().parse(promoJson);
        final String title = promo.getTitle();
        final String message = promo.getMessageBody();
        PreferenceUtil.getInstance().markPromoJustShown();
        showNotification(context, title, message, "INTENT_SHOW_PROMO");

        WearApplication.getInstance().unsubscribeFromPromo();
    }
}
