/*
 * Purchase screen for the bundle that unlocks the wear speaker. On open it scrolls to the bottom
 * of its content. On purchase it applies the advanced-ask and color-sync purchases and sends an
 * unlocked speaker state carrying the stored purchase token to the server registrar. Success is
 * reported only through the SendCallback that color sync is given, with both outcomes finishing on
 * the UI thread.
 */
package telrino.com.telrino.purchase;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import telrino.com.telrino.R;
import telrino.com.telrino.products.SpeakerState;
import telrino.com.telrino.services2.ServerRegistrar;
import telrino.com.telrino.storage.AppLogger;
import telrino.com.telrino.storage.PreferenceUtil;
import telrino.com.telrino.storage.PurchaseUtil;
import telrino.com.telrino.wear.messaging.SendCallback;

public class BuyUnlockWearSpeakerActivity extends BuyActivityBase implements SendCallback {

    private ScrollView scrollView;

    private void launchPurchase() {
        // post defers the scroll until after the view has been laid out, so fullScroll can reach
        // the real bottom of the content.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    @Override
    public void onSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onPurchaseSuccess();
            }
        });
    }

    @Override
    public void onFailure() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A failure also ends in onPurchaseSuccess, matching onSuccess.
                onPurchaseSuccess();
            }
        });
    }

    @Override
    void onPurchased() {
        PurchaseUtil.applyAdvancedAskPurchase(this);
        // This activity is the callback, so onSuccess or onFailure finishes the screen once the
        // sync send reports back.
        PurchaseUtil.applySyncColorPurchase(this, this);
        String token = PreferenceUtil.getInstance().getPurchaseToken();
        // The second argument marks the speaker as unlocked.
        SpeakerState speakerState = new SpeakerState(token, true);
        ServerRegistrar.getInstance().sendUnlocked(speakerState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.wear_speaker_premium);
        super.onCreate(savedInstanceState);

        loadImage(R.drawable.icon_premium_purchase, R.id.buy_wear_speaker_image_view);
        loadImage(R.drawable.icon_settings_watch_lg_advanced, R.id.buy_all_adv_ask_img);
        loadImage(R.drawable.icon_purchase_call_dial, R.id.buy_all_contacts_img);
        loadImage(R.drawable.icon_purchase_glowing_colors, R.id.buy_all_colours_img);
        loadImage(R.drawable.noads, R.id.buy_all_no_ads_img);
        scrollView = (ScrollView)findViewById(R.id.buy_scroll_view);
        // Called after scrollView is looked up, because the runnable dereferences it.
        launchPurchase();

        AppLogger.logDebug("BuyUnlock", "onCreate()");
    }
}
