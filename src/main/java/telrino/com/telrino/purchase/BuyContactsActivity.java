/*
 * Purchase detail screen for the contacts feature. It shows four preview images and reports
 * success as soon as the purchase completes, with no extra step to apply. The layout is set before
 * super.onCreate.
 */
package telrino.com.telrino.purchase;

import android.os.Bundle;

import telrino.com.telrino.R;
import telrino.com.telrino.storage.AppLogger;

public class BuyContactsActivity  extends BuyActivityBase {

    @Override
    void onPurchased() {
        onPurchaseSuccess();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.buy_detail_contacts);
        super.onCreate(savedInstanceState);
        loadImage(R.drawable.contacts, R.id.contacts_img_view);
        loadImage(R.drawable.contact_list, R.id.contact_list_img_view);
        loadImage(R.drawable.dialler_pic, R.id.dialler_image_view);
        loadImage(R.drawable.favorites_screenshots, R.id.fav_img_id);
        AppLogger.logDebug("BuyContactsActivity", "onCreate()");
    }
}
