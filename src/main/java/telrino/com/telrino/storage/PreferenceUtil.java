/*
 * Singleton store for the app's settings and flags, all kept in one private SharedPreferences file
 * reached through the application instance. Each setter opens a fresh editor, writes one key and
 * commits; each getter reads one key with a fixed default. Every public instance method is
 * synchronized on the single instance, so calls made through this class never overlap. Promo
 * messages are kept as JSON text and parsed into StartedMessage on read. One token is passed
 * through DesCipher before storage and after reading.
 */
package telrino.com.telrino.storage;

import android.content.Context;
import android.content.SharedPreferences;

import telrino.com.telrino.AppComponent;
import telrino.com.telrino.WearApplication;
import telrino.com.telrino.crypto.DesCipher;
import telrino.com.telrino.settings.message.StartedMessage;

public class PreferenceUtil implements AppComponent {
    /**
     * Key names in the preferences file. Renaming any constant leaves existing values under the
     * old name, and the matching getter then falls back to its default.
     */
    private static final String ADV_TIMEOUT_PREFERENCE = "ADV_TIMEOUT_PREFERENCE_2";
    private static final String APP_FREE_PROMO_MSG_PREFERENCE = "APP_FREE_PROMO_MSG_PREFERENCE";
    private static final String APP_NOT_FREE_PROMO_MSG_PREFERENCE = "APP_NOT_FREE_PROMO_MSG_PREFERENCE";
    private static final String APP_VERSION_PREFERENCE = "APP_VERSION_PREFERADFADENCE";
    private static final String AUTO_RESET_PREFERENCE = "iiop82828xcxcvvzhdns";
    private static final String AUTO_SPEAKER_PREFERENCE = "zbnmcmbcmeiwryuiewdlkasdjklhggfbbhjdbdvccxxxsd";
    private static final String COLOR_SYNC_PREFERENCE = "RRRRRRRRRRRSSSSxxxxxxxx";
    private static final String DESCRIPTION_EN_PREFERENCE = "cvcvcvbvhgkgwwaaczzufhgvssdcasgsfsfsdfsdfsddfcsdf";
    private static final String ENABLE_RANDOM_COLOR_PREFERENCE = "efdsffffffflmzzqqlolol";
    private static final String FORCE_ADV_ON_PREFERENCE = "xcxcxcxcxcxXXXXcxsss";
    private static final String IS_PROMO_OPENED_PREFERENCE = "sdfdfsdsdfsdopopgbvccvnmffffffff";
    private static final String IS_PROMO_SEEN_PREFERENCE = "sdfzadfuthetsdsdfsdopopgbvccvnmffffffff";
    private static final String IS_VOL_SET_PREFERENCE = "IS_VOL_SET_PREFERENCE";
    private static final String LOUD_SPEAKER_PREFERENCE = "LOUD_SPEAKER_PREFERENCE_IS_SPEAKER_ON";
    private static final String PROMO_JUST_SHOWN_PREFERENCE = "PROMO_JUST_SHOWN_PREFERENCESDFSD";
    private static final String PROMO_ON_PREFERENCE = "PROMO_ON_PREFERENCE";
    private static final String PURCHASE_TOKEN_PREF = "gmccgccvdufys";
    private static final String SPEAKER_AUTO_WAKE_PREFERENCE = "iswspeksddnsddnsddddddddddddd";
    private static final String SPEAKER_MODE_PREFERENCE_FIRST_LOAD_2 = "e7vbQ4f0J9bE5sHulin12RvY7kei8NHeluT7xakNlBrMmJvrA9cCutGjc8gc7iVEjLG";
    /**
     * Name of the preferences file rather than a key; getPreferences opens this file for every
     * read and write.
     */
    private static final String SPEAKER_SETTINGS_PREFERENCE = "WEAR_SPEAKER_PREFERENCES";
    private static final String SPEAKER_SYNC_PREFERENCE = "e7vbQ4f0J9bE5sHulin12leathexncksnc";
    private static final String VIBRATE_ON_PREFERENCE = "adfsfaefadfeaadsdsaexx";
    private static final String VIBRATE_TIME_PREFERENCE = "VIBRATE_TIME";
    private static final String VOLUME_BEFORE_CALL_PREFERENCE = "VOLUME_BEFORE_CALL";
    private static final String WAS_FIRST_USAGE_DONE = "xxccddhgktewrrhfgjjfaaaaa";
    private static final String isInCallPref = "IS_IN_CALL_PREFERENCE";
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static PreferenceUtil instance;
    /**
     * One cipher per instance, used only by setEncryptedToken and getEncryptedToken.
     */
    private final DesCipher cipher;

    /**
     * Fallback that loadMessage returns when nothing is stored or reading fails. Its title and
     * body are empty strings rather than null.
     */
    private StartedMessage createEmptyMessage() {
        StartedMessage startedMessage = new StartedMessage();
        startedMessage.setTitle("");
        startedMessage.setMessageBody("");
        return startedMessage;
    }

    /**
     * Each call creates a new editor, and its changes stay pending until commit.
     */
    private synchronized SharedPreferences.Editor getEditor() {
        return getPreferences().edit();
    }

    /**
     * Unlike the instance methods, this is not synchronized. The first call builds the instance
     * and every later call returns that same one.
     */
    public static PreferenceUtil getInstance() {
        if (instance == null) {
            instance = new PreferenceUtil();
        }
        return instance;
    }

    /**
     * Reopened on every call from the application instance in private mode. The framework
     * caches the file per name, so repeated calls do not reread it.
     */
    private synchronized SharedPreferences getPreferences() {
        return WearApplication.getInstance().getSharedPreferences(SPEAKER_SETTINGS_PREFERENCE, Context.MODE_PRIVATE);
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private PreferenceUtil() {
        AppLogger.v("PreferenceUtil", "PreferenceUtil.getInstance().CREATED!!!!!!!");
        this.cipher = new DesCipher();
    }

    /**
     * Delegates to DesCipher, so the result for any input, null included, is whatever the cipher
     * returns.
     */
    private String decrypt(String text) {
        return this.cipher.decrypt(text);
    }

    private String encrypt(String text) {
        return this.cipher.encrypt(text);
    }

    /**
     * Boolean getters return false when their key was never written; isAutoReset is the one
     * exception.
     */
    public synchronized boolean isAdvancedAskEnabled() {
        return getPreferences().getBoolean(FORCE_ADV_ON_PREFERENCE, false);
    }

    public synchronized boolean isAutoSpeakerEnabled() {
        return getPreferences().getBoolean(AUTO_SPEAKER_PREFERENCE, false);
    }

    public synchronized boolean isVibrateEnabled() {
        return getPreferences().getBoolean(VIBRATE_ON_PREFERENCE, false);
    }

    public synchronized boolean isInCall() {
        return getPreferences().getBoolean(isInCallPref, false);
    }

    public synchronized boolean isPromoOn() {
        return getPreferences().getBoolean(PROMO_ON_PREFERENCE, false);
    }

    public synchronized boolean isVolumeSet() {
        return getPreferences().getBoolean(IS_VOL_SET_PREFERENCE, false);
    }

    public synchronized boolean isSpeakerWakeEnabled() {
        return getPreferences().getBoolean(SPEAKER_AUTO_WAKE_PREFERENCE, false);
    }

    /**
     * commit writes to disk before returning and reports success as a boolean. Every setter in
     * this class ignores that result.
     */
    public synchronized void enableAutoSpeaker() {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(AUTO_SPEAKER_PREFERENCE, true);
        editor.commit();
    }

    public synchronized void disableAutoSpeaker() {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(AUTO_SPEAKER_PREFERENCE, false);
        editor.commit();
    }

    public synchronized void disablePromo() {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(PROMO_ON_PREFERENCE, false);
        editor.commit();
    }

    public synchronized void enablePromo() {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(PROMO_ON_PREFERENCE, true);
        editor.commit();
    }

    /**
     * No setter here writes true back to this key, so isAutoReset reads true until this has run
     * once and false from then on.
     */
    public synchronized void disableAutoReset() {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(AUTO_RESET_PREFERENCE, false);
        editor.commit();
    }

    /**
     * Defaults to true, the only boolean in this class with that default.
     */
    public synchronized boolean isAutoReset() {
        return getPreferences().getBoolean(AUTO_RESET_PREFERENCE, true);
    }

    public synchronized void setFirstRunDone() {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(WAS_FIRST_USAGE_DONE, true);
        editor.commit();
    }

    /**
     * Reads any key from the same file and parses it with Gson. A missing key gives the empty
     * message. Any exception while reading or parsing, such as text that is not JSON for
     * StartedMessage, is printed and also yields the empty message.
     */
    public synchronized StartedMessage loadMessage(String key) {
        try {
            // A new Gson parser is created on every call.
            com.google.gson.Gson jsonParser = new com.google.gson.Gson();
            String string = getPreferences().getString(key, null);
            if (string != null) {
                return jsonParser.fromJson(string, StartedMessage.class);
            }
            return createEmptyMessage();
        } catch (Exception e) {
            e.printStackTrace();
            return createEmptyMessage();
        }
    }

    public synchronized void markOpenedOnce() {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(IS_PROMO_OPENED_PREFERENCE, true);
        editor.commit();
    }

    /**
     * Stored as an int; getAdvTimeout returns 0 until this has been called.
     */
    public synchronized void setAdvTimeout(int timeout) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(ADV_TIMEOUT_PREFERENCE, timeout);
        editor.commit();
    }

    public synchronized void setSpeakerFlag(boolean enabled) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(SPEAKER_MODE_PREFERENCE_FIRST_LOAD_2, enabled);
        editor.commit();
    }

    public synchronized void markPromoSeen() {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(IS_PROMO_SEEN_PREFERENCE, true);
        editor.commit();
    }

    /**
     * Stored exactly as given. getFreePromoMessage later parses it as JSON, so text that does not
     * parse comes back as the empty message.
     */
    public synchronized void setFreePromoMessage(String message) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(APP_FREE_PROMO_MSG_PREFERENCE, message);
        editor.commit();
    }

    public synchronized void setColorSyncFlag(boolean enabled) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(COLOR_SYNC_PREFERENCE, enabled);
        editor.commit();
    }

    /**
     * Same effect as going through getEditor: the editor is simply taken from getPreferences
     * directly.
     */
    public synchronized void setAppVersion(int version) {
        SharedPreferences.Editor edit = getPreferences().edit();
        edit.putInt(APP_VERSION_PREFERENCE, version);
        edit.commit();
    }

    public synchronized void markPromoJustShown() {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(PROMO_JUST_SHOWN_PREFERENCE, true);
        editor.commit();
    }

    /**
     * Stored as given and read back through getNotFreePromoMessage with the same JSON parsing and
     * fallback.
     */
    public synchronized void setNotFreePromoMessage(String message) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(APP_NOT_FREE_PROMO_MSG_PREFERENCE, message);
        editor.commit();
    }

    public synchronized void setVibrateEnabled(boolean enabled) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(VIBRATE_ON_PREFERENCE, enabled);
        editor.commit();
    }

    /**
     * getVolumeBeforeCall returns 0 until this has been called.
     */
    public synchronized void setVolumeBeforeCall(int volume) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(VOLUME_BEFORE_CALL_PREFERENCE, volume);
        editor.commit();
    }

    public synchronized void clearAdvancedFlag() {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(FORCE_ADV_ON_PREFERENCE, false);
        editor.commit();
    }

    /**
     * The key is an inline literal rather than a constant. getRandomColorKey reads the same
     * literal and defaults to RANDOM_COLOR_OFF.
     */
    public synchronized void setRandomColorKey(String value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString("RANDOM_COLOR_KEY", value);
        editor.commit();
    }

    public synchronized void setRandomColorEnabled(boolean enabled) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(ENABLE_RANDOM_COLOR_PREFERENCE, enabled);
        editor.commit();
    }

    public synchronized void clearSpeakerWakeFlag() {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(SPEAKER_AUTO_WAKE_PREFERENCE, false);
        editor.commit();
    }

    /**
     * Stored as given without passing through the cipher, unlike setEncryptedToken.
     * getPurchaseToken returns null until this has been called.
     */
    public synchronized void setPurchaseToken(String token) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(PURCHASE_TOKEN_PREF, token);
        editor.commit();
    }

    public synchronized void setInCall(boolean inCall) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(isInCallPref, inCall);
        editor.commit();
    }

    public synchronized void clearOpenedFlag() {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(IS_PROMO_OPENED_PREFERENCE, false);
        editor.commit();
    }

    /**
     * Free-form state string. getLoudSpeakerState returns LOUD_SPEAKER_ASK_FIRST until a value has
     * been stored.
     */
    public synchronized void setLoudSpeakerState(String state) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(LOUD_SPEAKER_PREFERENCE, state);
        editor.commit();
    }

    public synchronized void setVolumeSet(boolean volumeSet) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(IS_VOL_SET_PREFERENCE, volumeSet);
        editor.commit();
    }

    public synchronized void clearPromoSeen() {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(IS_PROMO_SEEN_PREFERENCE, false);
        editor.commit();
    }

    /**
     * Encrypts with DesCipher before storing, so the file holds the cipher output;
     * getEncryptedToken reverses this with decrypt.
     */
    public synchronized void setEncryptedToken(String token) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(DESCRIPTION_EN_PREFERENCE, encrypt(token));
        editor.commit();
    }

    public synchronized void setSyncEnabled(boolean enabled) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(SPEAKER_SYNC_PREFERENCE, enabled);
        editor.commit();
    }

    public synchronized void clearPromoJustShown() {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(PROMO_JUST_SHOWN_PREFERENCE, false);
        editor.commit();
    }

    /**
     * Kept as a string, so callers parse it themselves. getVibrateTime returns "1000" until this
     * has been called.
     */
    public synchronized void setVibrateTime(String time) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(VIBRATE_TIME_PREFERENCE, time);
        editor.commit();
    }

    public synchronized void enableAdvancedAsk() {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(FORCE_ADV_ON_PREFERENCE, true);
        editor.commit();
    }

    public synchronized void enableSpeakerWake() {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(SPEAKER_AUTO_WAKE_PREFERENCE, true);
        editor.commit();
    }

    /**
     * Returns 0 when no timeout has been stored.
     */
    public synchronized int getAdvTimeout() {
        return getPreferences().getInt(ADV_TIMEOUT_PREFERENCE, 0);
    }

    /**
     * Delegates to loadMessage, so the same empty-message fallback applies.
     */
    public synchronized StartedMessage getFreePromoMessage() {
        return loadMessage(APP_FREE_PROMO_MSG_PREFERENCE);
    }

    public synchronized StartedMessage getNotFreePromoMessage() {
        return loadMessage(APP_NOT_FREE_PROMO_MSG_PREFERENCE);
    }

    /**
     * Returns 0 when no version has been stored.
     */
    public synchronized int getAppVersion() {
        return getPreferences().getInt(APP_VERSION_PREFERENCE, 0);
    }

    public synchronized String getRandomColorKey() {
        return getPreferences().getString("RANDOM_COLOR_KEY", "RANDOM_COLOR_OFF");
    }

    /**
     * Returns null when no token has been stored.
     */
    public synchronized String getPurchaseToken() {
        return getPreferences().getString(PURCHASE_TOKEN_PREF, null);
    }

    public synchronized boolean isRandomColorEnabled() {
        return getPreferences().getBoolean(ENABLE_RANDOM_COLOR_PREFERENCE, false);
    }

    public synchronized boolean isPromoOpened() {
        return getPreferences().getBoolean(IS_PROMO_OPENED_PREFERENCE, false);
    }

    public synchronized boolean isPromoSeen() {
        return getPreferences().getBoolean(IS_PROMO_SEEN_PREFERENCE, false);
    }

    public synchronized boolean isPromoJustShown() {
        return getPreferences().getBoolean(PROMO_JUST_SHOWN_PREFERENCE, false);
    }

    /**
     * When the key is absent, null is passed to decrypt, and the result then depends on DesCipher.
     */
    public synchronized String getEncryptedToken() {
        return decrypt(getPreferences().getString(DESCRIPTION_EN_PREFERENCE, null));
    }

    public synchronized String getLoudSpeakerState() {
        return getPreferences().getString(LOUD_SPEAKER_PREFERENCE, "LOUD_SPEAKER_ASK_FIRST");
    }

    public synchronized String getVibrateTime() {
        return getPreferences().getString(VIBRATE_TIME_PREFERENCE, "1000");
    }

    public synchronized int getVolumeBeforeCall() {
        return getPreferences().getInt(VOLUME_BEFORE_CALL_PREFERENCE, 0);
    }

    public synchronized boolean isFirstRunDone() {
        return getPreferences().getBoolean(WAS_FIRST_USAGE_DONE, false);
    }

    /**
     * Reads the key that setSpeakerFlag writes, SPEAKER_MODE_PREFERENCE_FIRST_LOAD_2.
     */
    public synchronized boolean isSyncEnabled() {
        return getPreferences().getBoolean(SPEAKER_MODE_PREFERENCE_FIRST_LOAD_2, false);
    }
}
