/*
 * Purchase detail screen for removing ads. It shows a single image and reports success directly
 * when the purchase completes. The layout is set before super.onCreate.
 */
package telrino.com.telrino.purchase;

import android.os.Bundle;

import telrino.com.telrino.R;
import telrino.com.telrino.storage.AppLogger;

public class BuyNoAdsActivity extends BuyActivityBase {

    @Override
    void onPurchased() {
        onPurchaseSuccess();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.buy_detail_no_ads);
        super.onCreate(savedInstanceState);
        loadImage(R.drawable.noads, R.id.no_ads_image_view);
        AppLogger.logDebug("BuyNoAdsActivity", "onCreate()");
    }
}
