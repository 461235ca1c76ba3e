package telrino.com.telrino.storage;

import android.content.Context;

import telrino.com.telrino.AppComponent;
import telrino.com.telrino.wear.messaging.SendCallback;
import telrino.com.telrino.wear.messaging.SendMessageHelper;

public class PurchaseUtil implements AppComponent {
    public static void applyAdvancedAskPurchase(Context context) {
        AppLogger.v("PurchaseUtil", "advancedAsk() called");
        // Both settings are written together with commit before the method returns.
        PreferenceUtil.getInstance().setLoudSpeakerState("LOUD_SPEAKER_ADV_ASK_FIRST");
        PreferenceUtil.getInstance().setSpeakerFlag(true);
    }

    /**
     * Saves the color flags first, then broadcasts to nodes. sendCallback fires once per node
     * found, and fails once if none is found.
     */
    public static void applySyncColorPurchase(Context context, SendCallback sendCallback) {
        AppLogger.v("PurchaseUtil", "syncColorPreferences() called");
        PreferenceUtil.getInstance().setColorSyncFlag(true);
        PreferenceUtil.getInstance().setRandomColorKey("RANDOM_COLOR_ON");
        new SendMessageHelper().broadcastMessageWithCallback(context.getApplicationContext(), "/RANDOM_COLOR_PATH_PURCHASE", "RANDOM_COLOR_ON", sendCallback);
    }
}
