/*
 * On creation, builds a SpeakerState from the stored purchase token, the random-colour flag and a
 * fixed true third value, and reports it through ServerRegistrar.sendPromoOpened before showing
 * the promo layout. The report is sent on every creation of this activity.
 */
package telrino.com.telrino;

import android.app.Activity;
import android.os.Bundle;

import telrino.com.telrino.products.SpeakerState;
import telrino.com.telrino.services2.ServerRegistrar;
import telrino.com.telrino.storage.PreferenceUtil;

public class PromoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String purchaseToken = PreferenceUtil.getInstance().getPurchaseToken();
        boolean randomColorEnabled = PreferenceUtil.getInstance().isRandomColorEnabled();
        SpeakerState ss = new SpeakerState(purchaseToken, randomColorEnabled, true);
        ServerRegistrar.getInstance().sendPromoOpened(ss);

        setContentView(R.layout.promo_view);
    }
}
