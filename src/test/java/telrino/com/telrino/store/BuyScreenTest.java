/*
 * Tests the purchase flow from the shop in MainActivity, whose five rows are reached by index.
 * Each test records a buyer token, starts BackendServer and opens the shop. A Buy click there
 * starts a buy screen for a result, and the test builds that screen from the same intent. Whether
 * the billing service charges the buyer is set per test. A purchase the buyer does not pay for
 * ends with result -99. A paid unlock-all returns OK, sets the ask-first state, messages the
 * watch, posts to the back end and marks every row Purchased with ads off. Paid contacts send
 * "true" to the watch and turn vibrate on. A token changed mid-purchase is refused, and a product
 * owned under an old token can be bought again.
 */
package telrino.com.telrino.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telrino.com.telrino.store.ShopTestSupport.openShop;
import static telrino.com.telrino.store.ShopTestSupport.row;
import static telrino.com.telrino.store.ShopTestSupport.text;
import static telrino.com.telrino.TestSupport.anySent;
import static telrino.com.telrino.TestSupport.sent;
import static telrino.com.telrino.TestSupport.settle;
import static telrino.com.telrino.TestSupport.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.wearable.Wearable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;
import telrino.com.telrino.MainActivity;
import telrino.com.telrino.R;
import telrino.com.telrino.helpers.AdMobHelper;
import telrino.com.telrino.purchase.BuyAdvancedAskActivity;
import telrino.com.telrino.purchase.BuyUnlockWearSpeakerActivity;
import telrino.com.telrino.storage.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class BuyScreenTest {

    /**
     * A new server for each test, stopped in tearDown even when the test fails.
     */
    private BackendServer backend;
    private Intent buyIntent;

    @Before
    public void setUp() throws Exception {
        ShopTestSupport.reset();
        // The buyer token is set before the shop opens, since purchases are checked against it.
        PreferenceUtil.getInstance().setEncryptedToken("buyer@example.com");
        backend = BackendServer.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Clicks Buy on a row of the shop and opens the buy screen the app asked for. */
    @SuppressWarnings("unchecked")
    private Activity openBuyScreen(MainActivity shop, int position) throws Exception {
        row(shop, position).findViewById(R.id.buyBtn).performClick();
        // The intent is kept so the shop can later be handed the buy screen's result for it.
        buyIntent = shadowOf(shop).getNextStartedActivityForResult().intent;
        // The screen class is built by name from the intent, so each row opens whichever screen
        // the app chose, with the intent's extras.
        Class<Activity> screen = (Class<Activity>) Class.forName(buyIntent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, buyIntent).setup().get();
    }

    private BackendServer.Post unlockedPost() {
        // Returns the first post whose call is "updateunlockedpurchased", or null while none has
        // arrived, so callers wait on it.
        for (BackendServer.Post post : backend.received()) {
            if (post.call.equals("updateunlockedpurchased")) {
                return post;
            }
        }
        return null;
    }

    private static Button buyButton(Activity screen) {
        return screen.findViewById(R.id.buy_btn);
    }

    @Test
    public void aBuyTheStoreLeavesUnpaidClosesTheScreenWithTheErrorResult() throws Exception {
        MainActivity shop = openShop().get();
        Activity screen = openBuyScreen(shop, 1);
        assertTrue(screen instanceof BuyAdvancedAskActivity);
        assertEquals("Buy $1.99", buyButton(screen).getText().toString());

        buyButton(screen).performClick();
        waitFor(screen::isFinishing);

        // -99 is the error result, and the ask-first state stays unset.
        assertEquals(-99, shadowOf(screen).getResultCode());
        assertFalse("LOUD_SPEAKER_ADV_ASK_FIRST".equals(PreferenceUtil.getInstance().getLoudSpeakerState()));
    }

    @Test
    public void aBuyTheBuyerPaysIsVerifiedUnlocksEverythingAndShowsPurchased() throws Exception {
        IInAppBillingService.setBuyerPays(true);
        MainActivity shop = openShop().get();
        Activity screen = openBuyScreen(shop, 0);
        assertTrue(screen instanceof BuyUnlockWearSpeakerActivity);
        assertEquals("Buy all $4.99", buyButton(screen).getText().toString());

        buyButton(screen).performClick();
        waitFor(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("LOUD_SPEAKER_ADV_ASK_FIRST", PreferenceUtil.getInstance().getLoudSpeakerState());
        // The first message sent to the watch is the purchase colour path.
        assertEquals("/RANDOM_COLOR_PATH_PURCHASE", Wearable.sentMessages().get(0).getPath());
        waitFor(() -> unlockedPost() != null);
        assertTrue(new JSONObject(unlockedPost().json).getBoolean("unlockedPurchased"));

        // Handing the shop the OK result makes it refresh its rows.
        shadowOf(shop).receiveResult(buyIntent, Activity.RESULT_OK, new Intent());
        // Everything is owned: every row reads purchased and ads are off.
        for (int i = 0; i < 5; i++) {
            // A final copy of the index for the lambda.
            int position = i;
            waitFor(() -> text(row(shop, position), R.id.prodPrice).equals("Purchased"));
        }
        // adsEnabled is a private static field, so it is read by reflection.
        assertFalse(ReflectionHelpers.<Boolean>getStaticField(AdMobHelper.class, "adsEnabled"));
    }

    @Test
    public void paidContactsTurnOnTheWatchsExtendedMenu() throws Exception {
        IInAppBillingService.setBuyerPays(true);
        MainActivity shop = openShop().get();
        // Let pending work finish, then check nothing was sent on this path yet, so the later
        // message can only come from the purchase.
        settle();
        assertFalse(anySent("/ABCDefgh"));
        Activity screen = openBuyScreen(shop, 2);
        buyButton(screen).performClick();
        waitFor(screen::isFinishing);

        shadowOf(shop).receiveResult(buyIntent, Activity.RESULT_OK, new Intent());
        // Only after the shop gets the OK result is "true" sent on that path, with vibrate
        // enabled.
        assertEquals("true", sent("/ABCDefgh"));
        assertTrue(PreferenceUtil.getInstance().isVibrateEnabled());
    }

    @Test
    public void aPurchaseCarryingAnotherUsersTokenIsRefused() throws Exception {
        IInAppBillingService.setBuyerPays(true);
        MainActivity shop = openShop().get();
        Activity screen = openBuyScreen(shop, 4);

        buyButton(screen).performClick();
        // The store's answer is still on its way back when the user's token changes.
        PreferenceUtil.getInstance().setEncryptedToken("someone-else@example.com");
        // The purchase is checked against the new token, so the screen closes with -99.
        waitFor(screen::isFinishing);

        assertEquals(-99, shadowOf(screen).getResultCode());
    }

    @Test
    public void aProductOwnedUnderAnOldTokenIsConsumedAndBoughtOnceMore() throws Exception {
        IInAppBillingService.setBuyerPays(true);
        MainActivity shop = openShop().get();
        Activity first = openBuyScreen(shop, 4);
        buyButton(first).performClick();
        waitFor(first::isFinishing);
        // A new install has a new token: the store still owns the product, but not for this token.
        PreferenceUtil.getInstance().setEncryptedToken("new-install@example.com");
        // After the rerun check, row 4 shows its $0.99 price again, because ownership under the
        // old token does not count.
        shop.onFinished();
        waitFor(() -> text(row(shop, 4), R.id.prodPrice).equals("Buy $0.99"));

        Activity second = openBuyScreen(shop, 4);
        buyButton(second).performClick();
        waitFor(second::isFinishing);

        // The second purchase of the same product returns OK.
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
    }
}
