/*
 * Purchase detail screen for color sync. On purchase it passes itself as the send callback to
 * applySyncColorPurchase and reports success only when that callback fires. runOnUiThread moves
 * the completion onto the UI thread whichever thread calls back.
 */
package telrino.com.telrino.purchase;

import android.os.Bundle;

import telrino.com.telrino.R;
import telrino.com.telrino.wear.messaging.SendCallback;
import telrino.com.telrino.storage.AppLogger;
import telrino.com.telrino.storage.PurchaseUtil;

public class BuyColorsActivity extends BuyActivityBase implements SendCallback {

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
                // A failure also ends in onPurchaseSuccess, so the screen completes the same way
                // either way.
                onPurchaseSuccess();
            }
        });
    }

    @Override
    void onPurchased() {
        // Completion is left to onSuccess or onFailure rather than done here.
        PurchaseUtil.applySyncColorPurchase(this, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.buy_detail_colors);
        super.onCreate(savedInstanceState);
        loadImage(R.drawable.color_picker, R.id.color_picker_screen);
        loadImage(R.drawable.spk_color_1, R.id.spk_color_1_image_view);
        loadImage(R.drawable.adv_spk_color_2, R.id.adv_spk_color_2_image_view);
        AppLogger.logDebug("BuyColorsActivity", "onCreate()");

    }
}
