/*
 * Robolectric checks of the phone app's Shop tab, each starting from a store that owns nothing and
 * a connected watch. openShop starts MainActivity, switches the pager to the Shop page and waits
 * until the store list holds five bound rows. The tests then read rows by adapter position with
 * row and text, click their buttons, or push an outside event: an account picker result, a
 * Firebase database value, an FCM message or a remote config value. They wait for the list to
 * reflect each change. Tests that write shared Firebase or remote config state undo it in finally,
 * so later tests see the default again.
 */
package telrino.com.telrino.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static telrino.com.telrino.store.ShopTestSupport.list;
import static telrino.com.telrino.store.ShopTestSupport.openShop;
import static telrino.com.telrino.store.ShopTestSupport.row;
import static telrino.com.telrino.store.ShopTestSupport.text;
import static telrino.com.telrino.TestSupport.waitFor;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import telrino.com.telrino.MainActivity;
import telrino.com.telrino.R;
import telrino.com.telrino.products.WearableConfig;
import telrino.com.telrino.purchase.BuyAdvancedAskActivity;
import telrino.com.telrino.services.MyFcmListenerService;
import telrino.com.telrino.services2.ManagerFactory;
import telrino.com.telrino.services2.ProductsManager;
import telrino.com.telrino.storage.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ShopTest {

    @Before
    public void setUp() {
        ShopTestSupport.reset();
    }

    @Test
    public void shopListsTheFiveProductsWithTheStorePrices() {
        MainActivity activity = openShop().get();

        // The titles and prices are paired by adapter position. Row 0 bundles everything and reads
        // "Buy All $4.99", while each other row reads "Buy " plus its store price.
        String[] titles = {"Unlock everything", "Advanced ask", "Contacts and dialler", "Glowing colours", "No ads"};
        String[] prices = {"Buy All $4.99", "Buy $1.99", "Buy $1.99", "Buy $0.99", "Buy $0.99"};
        for (int i = 0; i < 5; i++) {
            View row = row(activity, i);
            assertEquals(titles[i], text(row, R.id.prodTitle));
            assertEquals(prices[i], text(row, R.id.prodPrice));
            // Every row must have an image set, not just text.
            assertNotNull(((ImageView) row.findViewById(R.id.prodImage)).getDrawable());
        }
        // Only the Advanced ask row is checked for its subtitle and long description. The
        // description is compared against the string resource, so editing that text does not break
        // the test.
        View advancedAsk = row(activity, 1);
        assertEquals("Speaker, mic and hang up from your watch", text(advancedAsk, R.id.subTitle));
        assertEquals(activity.getString(R.string.adv_detailed_desc), text(advancedAsk, R.id.prodDesc));

    }

    @Test
    public void aNewInstallChoosesAnAccountBeforeTheBuyScreenOpens() {
        MainActivity activity = openShop().get();
        ShadowActivity shadow = shadowOf(activity);
        row(activity, 1).findViewById(R.id.moreInfo).performClick();
        // With no account chosen yet, More info starts the system account chooser for result. Only
        // the component is compared with an intent built for Google accounts, not its extras.
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"},
                false, null, null, null, null).getComponent(), picker.intent.getComponent());

        // Returning RESULT_OK with an account name satisfies the account step, so the same row's
        // buy button now opens BuyAdvancedAskActivity for result instead of the chooser.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann@example.com"));
        row(activity, 1).findViewById(R.id.buyBtn).performClick();
        assertEquals(BuyAdvancedAskActivity.class.getName(),
                shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aListedFreeUserOwnsEveryProductAndAnUnlistedOneWhatTheStoreSays() {
        // The stored token is set to the same value written under FreeUsers (key "-k1"), which
        // makes the app treat the user as listed. Row 4 then turns to "Purchased" once the
        // database value arrives.
        PreferenceUtil.getInstance().setEncryptedToken("free@example.com");
        DatabaseReference freeUsers = FirebaseDatabase.getInstance().getReference("FreeUsers");
        freeUsers.setValue(Collections.singletonMap("-k1", "free@example.com"));
        try {
            MainActivity activity = openShop().get();
            waitFor(() -> text(row(activity, 4), R.id.prodPrice).equals("Purchased"));

            PreferenceUtil.getInstance().setEncryptedToken("other@example.com");
            // After the token changes to one absent from FreeUsers, onFinished is called to make
            // the shop re-check. Row 4 must return to its store price.
            activity.onFinished();
            waitFor(() -> text(row(activity, 4), R.id.prodPrice).equals("Buy $0.99"));
        } finally {
            freeUsers.setValue(null);
        }
    }

    @Test
    public void aFreeStartedPushWhileTheShopIsOpenShowsFreeAndItsMessage() {
        MainActivity activity = openShop().get();
        // The service is created through Robolectric and fed a message on the free topic directly.
        // The data value is JSON carrying the title and message_body that the dialog is expected
        // to show.
        Robolectric.setupService(MyFcmListenerService.class).onMessageReceived(
                new RemoteMessage.Builder("/topics/free").addData("wear_speaker_for_free_started_msg",
                        "{\"title\":\"Free today\",\"message_body\":\"All yours\"}").build());

        // Both row 3 and the bundle in row 0 must switch to "Free!", and the newest dialog must
        // carry the pushed title.
        waitFor(() -> text(row(activity, 3), R.id.prodPrice).equals("Free!"));
        assertEquals("Free!", text(row(activity, 0), R.id.prodPrice));
        Dialog message = ShadowDialog.getLatestDialog();
        assertEquals("Free today", ((TextView) message.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void theRemotePromoShowsTheHalfPriceTitle() {
        // With is_promo_on set to "true", onFinished re-runs the shop's check. Only row 0's title
        // changes to "Half price sale!", and row 3 keeps its own title.
        FirebaseRemoteConfig.setConsoleValue("is_promo_on", "true");
        try {
            MainActivity activity = openShop().get();
            activity.onFinished();
            waitFor(() -> text(row(activity, 0), R.id.prodTitle).equals("Half price sale!"));
            assertEquals("Glowing colours", text(row(activity, 3), R.id.prodTitle));
        } finally {
            FirebaseRemoteConfig.setConsoleValue("is_promo_on", null);
        }
    }

    @Test
    public void anEmptyShopShowsRefreshWhichQueriesTheStoreAgain() {
        ActivityController<MainActivity> shop = openShop();
        MainActivity activity = shop.get();
        // Products the store did not list stay hidden.
        for (WearableConfig product : ManagerFactory.getInstance().getManager(ProductsManager.class).getProducts(activity)) {
            // With every product hidden, pausing and resuming the activity makes it re-evaluate
            // the list. It shows the refresh layout and removes the list.
            product.setVisible(false);
        }
        shop.pause().resume();
        View refresh = activity.findViewById(R.id.refreshLayout);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        assertEquals(View.GONE, list(activity).getVisibility());

        // The refresh button must query the store again, bringing back all five rows and hiding
        // the refresh layout.
        activity.findViewById(R.id.refresh_btn).performClick();
        waitFor(() -> list(activity).getVisibility() == View.VISIBLE && list(activity).getAdapter().getItemCount() == 5);
        assertEquals(View.GONE, refresh.getVisibility());
    }
}
