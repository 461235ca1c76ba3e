/*
 * Listens for phone call state changes and applies the stored loudspeaker preference, acting only
 * for LOUD_SPEAKER_ON, LOUD_SPEAKER_ASK_FIRST and LOUD_SPEAKER_ADV_ASK_FIRST. RINGING and OFFHOOK
 * save the pre-call volume once per call. OFFHOOK also marks the call active and either broadcasts
 * a message that opens a speaker prompt or switches to speaker mode. IDLE restores the volume,
 * clears the flags and closes the prompt. The in-call and volume-saved flags live in
 * PreferenceUtil, and the public speaker and mic methods act only while the in-call flag is set.
 */
package telrino.com.telrino.listener;

import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

import telrino.com.telrino.AppComponent;
import telrino.com.telrino.WearApplication;
import telrino.com.telrino.services2.VolumeManager;
import telrino.com.telrino.storage.AppLogger;
import telrino.com.telrino.storage.PreferenceUtil;
import telrino.com.telrino.wear.messaging.SendMessageHelper;

public class CallStateListener extends PhoneStateListener implements AppComponent {

    /**
     * Created lazily by getInstance, and the context from later calls is ignored, so the first
     * caller's context is the one kept.
     */
    private static CallStateListener instance = null;

    private Context context;
    private VolumeManager audioHelper;

    public static CallStateListener getInstance(Context context) {
        if (instance == null) {
            instance = new CallStateListener(context);
        }
        return instance;
    }

    private CallStateListener(Context context) {
        super();
        audioHelper = VolumeManager.getInstance(context);
        this.context = context;
        AppLogger.logDebug("MyPhoneStateListener", "MyPhoneStateListener CREATED!!!!!!!");
    }

    /**
     * Call state is kept in PreferenceUtil rather than in fields, so these accessors and setters
     * read and write preference values.
     */
    private int getVolumeBeforeCall() {
        return PreferenceUtil.getInstance().getVolumeBeforeCall();
    }

    private boolean isInCall() {
        return PreferenceUtil.getInstance().isInCall();
    }

    private boolean isVolumeSaved() {
        return PreferenceUtil.getInstance().isVolumeSet();
    }

    /**
     * The volume-set flag makes only the first RINGING or OFFHOOK of a call record the call
     * volume. A second save would overwrite the pre-call value with one taken during the call.
     */
    private void saveVolumeBeforeCall() {
        // call this only once at the beginning of call
        if (!isVolumeSaved()) {
            PreferenceUtil.getInstance().setVolumeBeforeCall(audioHelper.getCallVolume());
            setVolumeSaved(true);
            AppLogger.logDebug("MyPhoneStateListener", " setCurrentVolume() " + getVolumeBeforeCall());
        }
    }

    private void setInCall(boolean inCall) {
        PreferenceUtil.getInstance().setInCall(inCall);
    }

    private void setVolumeSaved(boolean saved) {
        PreferenceUtil.getInstance().setVolumeSet(saved);
    }

    /**
     * Answers automatically 3000 ms later, and only when the preference is LOUD_SPEAKER_ON and
     * advanced ask is enabled; RINGING under LOUD_SPEAKER_ASK_FIRST, for example, schedules
     * nothing.
     */
    private void answerCallIfNeeded(String loudSpeakerState, boolean advancedAskEnabled) {
        if (loudSpeakerState.equals("LOUD_SPEAKER_ON") && advancedAskEnabled) {
            // The no-argument Handler binds to the calling thread's Looper, so this needs a thread
            // that has one.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    answerRingingCall();
                }
            }, 3000);
        }
    }

    /**
     * Speaker routing and volume are set inside VolumeManager.prepareSpeakerMode, and the log
     * shows the saved pre-call volume, not the new one.
     */
    private void speakerOnMaxVolume() {
        audioHelper.prepareSpeakerMode();
        AppLogger.logDebug("MyPhoneStateListener", "speakerOnMaxVolume() " + getVolumeBeforeCall());
    }

    private void sendMessage(String path, String message) {
        AppLogger.logDebug("MyPhoneStateListener", " sendMessage() ");
        new SendMessageHelper().broadcastMessage(context, path, message);
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);

        // Both preferences are read again on every state change, so a setting changed mid-call
        // applies from the next event.
        String loudSpeakerState = PreferenceUtil.getInstance().getLoudSpeakerState();
        boolean advancedAskEnabled = PreferenceUtil.getInstance().isAdvancedAskEnabled();
        AppLogger.logDebug("MyPhoneStateListener", "Preference " + loudSpeakerState);
        AppLogger.logDebug("MyPhoneStateListener", "state " + state);

        // A null or any other value skips every state, IDLE included, so flags set earlier in a
        // call stay set if the preference changes before the call ends.
        if (loudSpeakerState == null || (!loudSpeakerState.equals("LOUD_SPEAKER_ON") && !loudSpeakerState.equals("LOUD_SPEAKER_ASK_FIRST") && !loudSpeakerState.equals("LOUD_SPEAKER_ADV_ASK_FIRST"))) {
            return;
        }
        // With a wired headset every state but IDLE is ignored, so a call's end still restores the
        // volume and clears its flags.
        if (audioHelper.isWiredHeadsetOn() && state != TelephonyManager.CALL_STATE_IDLE) {
            return;
        }
        switch (state) {

            case TelephonyManager.CALL_STATE_IDLE:
                AppLogger.logDebug("MyPhoneStateListener", "IDLE......");
                // IDLE can arrive without a call handled here. Without this check, a stale saved
                // volume would be restored. A call that only rang clears the volume-saved flag, so
                // the next call saves its own volume.
                if (!isInCall()) {
                    setVolumeSaved(false);
                    return;
                }
                // The volume is restored before the flags are cleared, using the value saved at
                // the call's first RINGING or OFFHOOK.
                audioHelper.restoreCallVolume(getVolumeBeforeCall());
                setVolumeSaved(false);
                setInCall(false);
                // Closes the prompt on the same path OFFHOOK opened it on; LOUD_SPEAKER_ON sends
                // nothing.
                if (loudSpeakerState.equals("LOUD_SPEAKER_ASK_FIRST")) {
                    sendMessage("/ASK_USER_SPEAKER", "MSG_CLOSE_ACTIVITY");
                } else if(loudSpeakerState.equals("LOUD_SPEAKER_ADV_ASK_FIRST")) {
                    sendMessage("/ADV_ASK_USER_SPEAKER", "MSG_CLOSE_ACTIVITY");
                }
                break;

            case TelephonyManager.CALL_STATE_OFFHOOK:
                AppLogger.logDebug("MyPhoneStateListener", "OFFHOOK......");
                // Outgoing calls go straight to OFFHOOK, so the volume is saved here too; after
                // RINGING the flag keeps the earlier value.
                saveVolumeBeforeCall();
                setInCall(true);
                // The earlier filter leaves only three values, so the final else handles
                // LOUD_SPEAKER_ON.
                if (loudSpeakerState.equals("LOUD_SPEAKER_ASK_FIRST")) {
                    sendMessage("/ASK_USER_SPEAKER", "MSG_OPEN_ACTIVITY");
                } else if (loudSpeakerState.equals("LOUD_SPEAKER_ADV_ASK_FIRST")) {
                    sendMessage("/ADV_ASK_USER_SPEAKER", "MSG_OPEN_ACTIVITY");
                } else {
                    // On Huawei devices the speaker is forced through an activity instead of
                    // through VolumeManager.
                    if (WearApplication.getInstance().isHuaweiDevice()) {
                        WearApplication.getInstance().startForceLoudSpeakerActivity("LOUD_SPEAKER_ON_ANSWER_YES");
                    } else {
                        speakerOnMaxVolume();
                    }
                }
                break;

            case TelephonyManager.CALL_STATE_RINGING:
                AppLogger.logDebug("MyPhoneStateListener", "RINGING.....");
                // RINGING leaves the in-call flag unset, because OFFHOOK is what marks the call as
                // active.
                saveVolumeBeforeCall();
                answerCallIfNeeded(loudSpeakerState, advancedAskEnabled);
                break;
        }
    }

    /**
     * From API 26 the telecom service answers the call; before that the hidden getITelephony and
     * answerRingingCall are called through reflection. Any failure is caught and only printed, so
     * the call just keeps ringing.
     */
    private void answerRingingCall() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).acceptRingingCall();
                return;
            }

            TelephonyManager telephony =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            Class<?> telephonyClass = Class.forName(telephony.getClass().getName());

            // getDeclaredMethod searches only the exact runtime class, and setAccessible allows
            // invoking the method even when it is not public.
            Method getITelephonyMethod = telephonyClass.getDeclaredMethod("getITelephony");

            getITelephonyMethod.setAccessible(true);

            Object iTelephony = getITelephonyMethod.invoke(telephony);

            // answerRingingCall is looked up on the runtime class of the object that getITelephony
            // returned.
            telephonyClass = Class.forName(iTelephony.getClass().getName());

            Method answerCall = telephonyClass.getDeclaredMethod("answerRingingCall");

            answerCall.invoke(iTelephony);

        } catch (Exception ex) {

            ex.printStackTrace();

        }
    }

    /**
     * Outside a call this returns false and sends nothing. In a call, the argument is replaced by
     * setMicMuted's result, which is both returned and broadcast as "true" or "false" on
     * /TOGGLE_PHONE_MIC.
     */
    public boolean toggleMicIfInCall(boolean mute) {
        AppLogger.logDebug("MyPhoneStateListener", "turnMicOnDuringCall()");

        if (isInCall()) {
            AppLogger.logDebug("MyPhoneStateListener", "toggleMicIfInCall() has been called");
            mute = audioHelper.setMicMuted(mute);
            sendMessage("/TOGGLE_PHONE_MIC", Boolean.toString(mute));
            return mute;
        }
        return false;
    }

    /**
     * Acts only while the in-call flag is set, and the first log line runs either way.
     */
    public void turnSpeakerOnDuringCall() {
        AppLogger.logDebug("MyPhoneStateListener", "turnSpeakerOnDuringCall()");

        if (isInCall()) {
            AppLogger.logDebug("MyPhoneStateListener", "toggleSpeakerIfInCall() has been called");

            speakerOnMaxVolume();
        }
    }

    /**
     * Unlike the other speaker methods, this starts the force-speaker activity without checking
     * the in-call flag.
     */
    public void notifyAnswerYes() {
        WearApplication.getInstance().startForceLoudSpeakerActivity("LOUD_SPEAKER_ON_ANSWER_YES");
    }

    /**
     * getMethod finds only a public endCall, inherited ones included. A null manager is thrown so
     * it lands in the same catch, and every failure is only printed.
     */
    public void endCallOnTelephonyManager(Context mContext) {
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                throw new NullPointerException("tm == null");
            }
            tm.getClass().getMethod("endCall").invoke(tm);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing below API 28, and any exception, including a null TelecomManager, is caught and
     * printed.
     */
    public void endCallViaTelecom(Context ctx)
    {
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                TelecomManager tm = (TelecomManager)ctx.getSystemService(Context.TELECOM_SERVICE);
                tm.endCall();
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same getITelephony reflection chain as answerRingingCall but invokes endCall on the
     * returned object.
     */
    private void endCallReflectively(Context context)
    {
        try
        {
            TelephonyManager telephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

            Class<?> telephonyClass = Class.forName(telephony.getClass().getName()); // Get the TelephonyManager implementation class
            Method getITelephonyMethod = telephonyClass.getDeclaredMethod("getITelephony");    // Get the "getITelephony()" method
            getITelephonyMethod.setAccessible(true); // Ignore that the method is supposed to be private

            Object telephonyInterface = getITelephonyMethod.invoke(telephony);   // Invoke "getITelephony()" to get the ITelephony interface

            telephonyClass = Class.forName(telephonyInterface.getClass().getName());  // Get the interface's class
            Method endCallMethod = telephonyClass.getDeclaredMethod("endCall");   // Get the "endCall()" method
            endCallMethod.invoke(telephonyInterface);  // Invoke it on the interface
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds the phone interface by hand: ServiceManagerNative.asInterface wraps a local Binder,
     * getService("phone") is called on the result, and the stub's asInterface turns the returned
     * binder into the object whose endCall is invoked.
     */
    private void endCallViaServiceManager()
    {
        try
        {
            // The class 'ITelephony' itself and its nested stub class for 'asInterface'
            Class<?> getITelephonyClass = Class.forName("com.android.internal.telephony.ITelephony");
            // Takes the first public nested class as the stub, and if there is none, the index
            // exception is caught below like any other failure.
            Class<?> getStubClass = getITelephonyClass.getClasses()[0];

            // Get the service manager
            Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
            Class<?> serviceManagerNativeClass = Class.forName("android.os.ServiceManagerNative");
            Method getServiceMethod = serviceManagerClass.getMethod("getService", String.class);
            Method getITelephony = serviceManagerNativeClass.getMethod("asInterface", IBinder.class);

            Binder fakeBinder = new Binder();
            fakeBinder.attachInterface(null, "fake");

            // Get the phone service
            IBinder phoneServiceBinder = (IBinder)getServiceMethod.invoke(getITelephony.invoke(null, fakeBinder), "phone");

            // Create the ITelephony interface from the phone service binder
            Object phoneInterface = getStubClass.getMethod("asInterface", IBinder.class).invoke(null, phoneServiceBinder);

            getITelephonyClass.getMethod("endCall").invoke(phoneInterface);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Each method catches its own exceptions, so a failure never stops the next one. All four run
     * in turn and no result is checked, even after one has ended the call.
     */
    public void endAllCalls(Context mContext) {
        // Try every known way of ending the call in turn
        endCallViaServiceManager();
        endCallReflectively(mContext);
        endCallOnTelephonyManager(mContext);
        endCallViaTelecom(mContext);
    }

    /**
     * Reports VolumeManager's speakerphone state without checking the in-call flag.
     */
    public boolean isLoudSpeakerOn() {
        return audioHelper.isSpeakerphoneOn();
    }

    /**
     * Disables the speakerphone only while the in-call flag is set, and the first log line runs
     * either way.
     */
    public void turnSpeakerOffDuringCall() {
        AppLogger.logDebug("MyPhoneStateListener", "turnSpeakerOffDuringCall()");

        if (isInCall()) {
            AppLogger.logDebug("MyPhoneStateListener", "turnSpeakerOffDuringCall() has been called");
            audioHelper.disableSpeakerphone();
        }

    }

}
