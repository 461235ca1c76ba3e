package telrino.com.telrino;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.wearable.Wearable;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import telrino.com.telrino.helpers.PurchaseVerifier;

/** Steps shared by the tests of every screen: waiting for background work and the messages it sent. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper (and its frames) until the condition holds; work on other threads posts to it. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(20);
        }
        fail("condition not reached");
    }

    /** Lets background work finish when a test checks that nothing (more) happened. */
    public static void settle() {
        for (int i = 0; i < 12; i++) {
            sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The last message sent on the path, waiting for it to arrive. */
    public static String sent(String path) {
        String[] found = new String[1];
        waitFor(() -> {
            for (Wearable.Message message : Wearable.sentMessages()) {
                if (message.getPath().equals(path)) {
                    found[0] = new String(message.getData());
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Whether a message was sent on the path (without waiting). */
    public static boolean anySent(String path) {
        for (Wearable.Message message : Wearable.sentMessages()) {
            if (message.getPath().equals(path)) {
                return true;
            }
        }
        return false;
    }

    /** The buyer pays the store for the product under the chosen account; the app hears of it when it next asks. */
    public static void buy(Activity activity, String sku) throws Exception {
        IInAppBillingService.setBuyerPays(true);
        IInAppBillingService store = IInAppBillingService.bind(activity);
        store.startBuyScreen(activity, store.getBuyIntent(3, activity.getPackageName(), sku, "inapp",
                new PurchaseVerifier(activity).getEncodedToken()).getParcelable("BUY_INTENT"), 0);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
