/*
 * Wraps the system AudioManager for speaker calls and loud notifications. prepareSpeakerMode
 * switches to communication mode, turns the speaker on, saves the voice-call level and raises it
 * to the maximum. restoreCallVolume undoes the mode and speaker and sets whatever level the caller
 * passes. The notification stream has its own pair: turnNotificationVolumeToMax saves the level
 * and then raises it, and resetNotificationVolume writes the saved level back. Most changes catch
 * and print their own exceptions, so those calls return normally when the audio service refuses.
 */
package telrino.com.telrino.services2;

import android.content.Context;
import android.media.AudioManager;

import telrino.com.telrino.storage.AppLogger;

/**
 * Make the call go through loud speaker.
 * Make the call volume max , but store the current call volume first
 */
public class VolumeManager
{
    private static VolumeManager instance;
    private static String TAG = "VolumeManager";

    private AudioManager audioManager;

    /**
     * Stays 0 until turnNotificationVolumeToMax runs, so a reset before that sets the notification
     * stream to 0.
     */
    private int notificationVolumeBeforeOpen;

    /**
     * Reads the live level, not the one saved before raising it.
     */
    public int getCallVolume () {
        return audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
    }

    private int callVolumeBeforeOpen;

    private VolumeManager(final Context context) {

        //Creating audio manager for changing audio stream volume
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        AppLogger.logDebug(TAG, "VolumeManager CREATED!!!!");
    }

    /**
     * Only the first call's context is used to fetch the audio service.
     */
    public static VolumeManager getInstance(final Context context) {
        AppLogger.logDebug(TAG, "VolumeManager. getInstance");

        if (null == instance) {
            instance = new VolumeManager(context);
        }

        return instance;
    }

    private void saveCallVolume() {
        callVolumeBeforeOpen = getCallVolume();

        AppLogger.logDebug(TAG, " mediaVolumeBeforeAppWasOpened " + callVolumeBeforeOpen);

    }

    private void saveNotificationVolume() {
        try {
            notificationVolumeBeforeOpen = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

            AppLogger.logDebug(TAG,  " notificationVolumeBeforeAppWasOpened " + notificationVolumeBeforeOpen);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void enableSpeakerphone () {
        try{
            AppLogger.logDebug(TAG, "setSpeakerphoneOn() ");
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(true);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void turnCallVolumeToMax () {
        try{
            // The level is saved before the raise so the stored value is the one from before;
            // flags 0 means no volume UI is shown.
            saveCallVolume();
            final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            AppLogger.logDebug(TAG, "turnVolumeToMax() " + maxVolume);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxVolume , 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the speaker off and puts the call volume back to the given value.
     */

    public void restoreCallVolume (int volume) {
        // Speaker off and normal mode come before the level write, undoing what enableSpeakerphone
        // did.
        try{
            AppLogger.logDebug(TAG, "resetTheVolumeBackToInitialValue() " + volume);

            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume, 0);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * return the mic mute state
     */
    public boolean setMicMuted(final boolean muted) {
        // Returns the state read back after the change, or false if any call threw.
        boolean isMuted = false;
        try {

            AppLogger.logDebug(TAG, "toggleMic() " +muted);
            AppLogger.logDebug(TAG, "BEFORE isMicrophoneMute() " + audioManager.isMicrophoneMute());
            audioManager.setMicrophoneMute(muted);
            AppLogger.logDebug(TAG, "AFTER isMicrophoneMute() " + audioManager.isMicrophoneMute());

            isMuted = audioManager.isMicrophoneMute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isMuted;
    }

    public int getNotificationVolumeBeforeOpen() {
        return notificationVolumeBeforeOpen;
    }

    public boolean isSpeakerphoneOn() {
        return audioManager.isSpeakerphoneOn();
    }

    public boolean isWiredHeadsetOn() {
        return audioManager.isWiredHeadsetOn();
    }

    public void resetNotificationVolume() {
        try{
            AppLogger.logDebug(TAG, "resetNotificationVolume()");
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, getNotificationVolumeBeforeOpen(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calling this twice before a reset overwrites the saved level. At 3 of 7, the first call
     * saves 3 and sets 7, the second saves 7, and the reset then restores 7.
     */
    public void turnNotificationVolumeToMax() {
        try{
            saveNotificationVolume();
            AppLogger.logDebug(TAG, "turnNotificationVolumeToMax()");
            audioManager.setMode(AudioManager.MODE_NORMAL);
            final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
            audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, maxVolume , 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The speaker is turned on first, then the call volume is saved and raised.
     */
    public void prepareSpeakerMode() {
        enableSpeakerphone();
        turnCallVolumeToMax();
    }

    /**
     * Unlike restoreCallVolume, this leaves mode and volume as they are and lets exceptions
     * through.
     */
    public void disableSpeakerphone() {
        audioManager.setSpeakerphoneOn(false);
    }
}
