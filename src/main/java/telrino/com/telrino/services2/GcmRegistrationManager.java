/*
 * Obtains a messaging registration id and passes it on to the server. register() starts work only
 * when the app version changed or no token is stored. startRegistration checks Play Services, then
 * registerInBackground runs GcmRegisterTask on a new thread. The task tries up to three times,
 * stores the id as the purchase token, and its callback hands the id with the unlock flag to
 * ServerRegistrar. Failures write null into the token so the next register() call tries again.
 */
package telrino.com.telrino.services2;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import telrino.com.telrino.AppComponent;
import telrino.com.telrino.WearApplication;
import telrino.com.telrino.crypto.DesCipher;
import telrino.com.telrino.products.SpeakerState;
import telrino.com.telrino.storage.AppInfo;
import telrino.com.telrino.storage.AppLogger;
import telrino.com.telrino.storage.PreferenceUtil;

public class GcmRegistrationManager implements AppComponent {
    private static GcmRegistrationManager instance;
    /**
     * Set only by the first getInstance call, which must happen before any instance method can
     * run; doRegister passes it to register.
     */
    public static String senderId ;//GCM sender id, decrypted on first getInstance()

    /**
     * Shared between startRegistration on the caller's thread and the background task, which
     * creates it if it is still null.
     */
    private GoogleCloudMessaging gcm ;


    private interface RegistrationCallback {
        void onRegistered(String purchaseToken);
    }

    private class GcmRegisterTask implements Runnable {
        private final RegistrationCallback callback;

        GcmRegisterTask(RegistrationCallback callback) {
            this.callback = callback;
        }

        /**
         * Each try ends in a stored id, a retry or a stop. A null id counts a try with no pause.
         * An IOException counts a try, clears the stored token and sleeps 2000 ms times the try
         * count, so three failures wait 2, 4 and 6 seconds. Any other exception clears the token
         * and stops at once.
         */
        private void doRegister() {

            String regid = null;
            int tries = 0;
            while (tries < 3) {
                try {

                    if (gcm == null ) {
                        gcm = GoogleCloudMessaging.getInstance(getAppContext());

                    }
                    regid = gcm.register(senderId);

                    AppLogger.logDebug("GCM", "This device has been registered " + regid);

                    if (null == regid) {
                        tries++;
                        continue;
                    }
                    saveRegistrationId(regid);
                    break;
                }
                catch (IOException ex) {
                    tries++;
                    final int delay = 2000 * tries;

                    try {
                        Thread.sleep(delay);
                    }
                    catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    AppLogger.logDebug("GCM", "GCM_REG_ERROR on attempt " + tries);
                    ex.printStackTrace();
                    storeRegistrationId(getAppContext(), null);
                }
                catch (Exception ex) {
                    AppLogger.logDebug("GCM", "Should never get here ");
                    ex.printStackTrace();
                    storeRegistrationId(getAppContext(), null);
                    break;
                }
            }

            // A non-null id was already stored by saveRegistrationId. Here an id that is null,
            // blank, or the text "null" in any case is cleared again, and only a usable id reaches
            // the callback, which runs on this background thread.
            if ((null == regid) || regid.trim().equalsIgnoreCase("null") || regid.trim().length() <= 0) {
                storeRegistrationId(getAppContext(), null);
            }
            else {
                callback.onRegistered(regid);
            }

        }

        @Override
        public void run() {
            doRegister();
        }
    }

    private void startRegistration(Context context) {
        // Check device for Play Services APK.
        if (checkPlayServices()) {

            gcm = GoogleCloudMessaging.getInstance(context);

            registerInBackground();

        }
        else {
            AppLogger.logDebug("GCM", "No valid Google Play Services APK found.");
        }
    }

    /**
     * Failure paths pass null here; register() starts a new registration whenever the stored token
     * reads back null.
     */
    private void storeRegistrationId(Context context, String regId) {
        PreferenceUtil.getInstance().setPurchaseToken(regId);
    }

    private void saveRegistrationId(String regid) {
        storeRegistrationId(getAppContext(), regid);
    }

   /**
     * Reports the registration id together with the current unlock state.
     */
    private void postRegistrationEvent(final String mAndroidToken) {
        // The subscription flag is the unlock flag that GcmMessageHandler sets on a free-started
        // message and clears on a free-ended one.
        final boolean isSubscribed = PreferenceUtil.getInstance().isRandomColorEnabled();
        SpeakerState state = new SpeakerState(mAndroidToken, isSubscribed);
        ServerRegistrar.getInstance().registerGcmId(state);


    }

    /**
     * Check the device to make sure it has the Google Play Services APK.
     * If it doesn't, log the reason.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getAppContext());
        if (resultCode != ConnectionResult.SUCCESS) {
            // A recoverable error is only logged and no dialog is shown; both failure kinds return
            // false.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {

                final String message = "Show GooglePlayServicesUtil.getErrorDialog "+resultCode;
                AppLogger.logDebug("GCM", message);
            }
            else {
                final String message = "This device is not supported.";
                AppLogger.logDebug("GCM", message);
            }
            return false;
        }
        return true;
    }

    /**
     * Also stores the current version, so a change is reported once. With 5 saved and 6 current,
     * it writes 6 and returns true; the next call sees 6 and returns false.
     */
    private boolean isAppVersionChanged(Context context) {

        //check version
        final int savedAppVersionCode = PreferenceUtil.getInstance().getAppVersion();

        final int currentAppVersionCode = AppInfo.getInstance().getVersionCode(context);

        AppLogger.logDebug("GCM", "currentAppVersionCode " + currentAppVersionCode + " savedAppVersionCode " + savedAppVersionCode);

        if (currentAppVersionCode != savedAppVersionCode) {

            //Now update the version
            AppLogger.logDebug("GCM", "Updating App version to: " + currentAppVersionCode);
            PreferenceUtil.getInstance().setAppVersion(currentAppVersionCode);
            return true;
        }
        return false;
    }

    private Context getAppContext() {
        return WearApplication.getInstance();
    }


    public static GcmRegistrationManager getInstance() {

        if (null == instance) {
            instance = new GcmRegistrationManager();
            // The sender id is decrypted once here and then kept in the static field.
            senderId = new DesCipher().decrypt("2tb3o/nC1CMx/5S4Ls3Ycg==");
        }

        return instance;
    }

    /**
     * Register the application for Google Cloud Messaging on a background thread
     */
    private void registerInBackground() {

        // Each call starts a fresh thread; nothing checks for one already running.
        new Thread(new GcmRegisterTask( new RegistrationCallback() {
            @Override
            public void onRegistered(String purchaseToken) {

                postRegistrationEvent(purchaseToken);
            }
        } ) ).start();
    }

    public final void register() {

        // The version check runs before the token is read and saves a changed version even when a
        // token exists. Any exception here clears the token so the next call starts over.
        try {
            final Context context = getAppContext();

            //check version
            boolean appVersionChanged = isAppVersionChanged(context);

            //Get the regId if we have one saved
            String regid = PreferenceUtil.getInstance().getPurchaseToken();

            //check for version change. OR regid invalid
            if ((appVersionChanged) || regid == null) {
                //Do the reg
                startRegistration(context);
            }
            else {
                //we have a valid reg id
                AppLogger.logDebug("GCM", "We already have an up to date GCM regID!");
                AppLogger.logDebug("GCM", regid);
            }

        } catch (Exception e)
        {
            AppLogger.logDebug("GCM", "ISSUE WITH GCM");
            storeRegistrationId(getAppContext(), null);
            e.printStackTrace();
        }


    }



}
