/*
 * Purchase detail screen for the advanced-ask feature. It shows its feature images, and when the
 * purchase completes it applies the advanced-ask purchase and then reports success. The layout is
 * set before super.onCreate, so it is already in place while the base class's onCreate runs.
 */
package telrino.com.telrino.purchase;

import android.os.Bundle;

import telrino.com.telrino.R;
import telrino.com.telrino.AppComponent;
import telrino.com.telrino.storage.AppLogger;
import telrino.com.telrino.storage.PurchaseUtil;

public class BuyAdvancedAskActivity extends BuyActivityBase implements AppComponent {

    @Override
    void onPurchased() {
        // The purchase is applied before onPurchaseSuccess so it is in effect when success is
        // reported.
        PurchaseUtil.applyAdvancedAskPurchase(this);
        onPurchaseSuccess();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.buy_detail_adv_ask);
        super.onCreate(savedInstanceState);
        loadImage(R.drawable.icon_settings_watch_lg_advanced, R.id.adv_ask_image_view);
        loadImage(R.drawable.icon_advanced_speaker_only, R.id.adv_spk_image_view);
        loadImage(R.drawable.icon_advanced_phone_only, R.id.adv_hangup_image_view);
        loadImage(R.drawable.ic_mic_on, R.id.adv_mic_image_view);
        AppLogger.logDebug("BuyAdvancedAskActivity", "onCreate()");
    }
}
