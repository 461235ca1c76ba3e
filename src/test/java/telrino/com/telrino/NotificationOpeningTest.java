/*
 * Starts MainActivity with the actions that notifications use and checks what each one opens.
 * startFromNotification builds the activity from an intent that carries only the action, and
 * assertDialogShows reads the title and message views of the latest dialog. The promo action leads
 * to PromoActivity, whose start posts a useropenedpromo call to a local BackendServer. The two
 * free-app actions show messages stored in preferences as JSON with title and message_body fields.
 */
package telrino.com.telrino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import backend.BackendServer;
import telrino.com.telrino.storage.AppInfo;
import telrino.com.telrino.storage.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class NotificationOpeningTest {

    private MainActivity startFromNotification(String action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setAction(action);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Returns the dialog so that a caller can go on to press its buttons.
     */
    private Dialog assertDialogShows(String title, String body) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals(body, ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void promoNotificationOpensThePromoScreenWhichReportsTheOpening() throws Exception {
        // This id is the one the backend must receive as gcmRegistrationId.
        PreferenceUtil.getInstance().setPurchaseToken("reg-1");
        // Registered for this version already, so the start registers nothing anew.
        PreferenceUtil.getInstance().setAppVersion(
                AppInfo.getInstance().getVersionCode(RuntimeEnvironment.getApplication()));
        ShadowActivity main = shadowOf(startFromNotification("INTENT_SHOW_PROMO"));
        Intent next;
        // Started intents are taken in order, skipping those with no component, until the first
        // explicit one, which must name PromoActivity.
        do {
            next = main.getNextStartedActivity();
        } while (next.getComponent() == null); // the permission request
        assertEquals(PromoActivity.class.getName(), next.getComponent().getClassName());

        // The backend runs only around PromoActivity and is stopped in finally, even when an
        // assertion fails.
        BackendServer backend = BackendServer.start();
        try {
            // Threads alive before PromoActivity is built are recorded, so afterwards each new
            // thread with the default Thread- name is joined for up to 20 s.
            Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
            Robolectric.buildActivity(PromoActivity.class, next).setup();
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                    thread.join(20000); // the post
                }
            }
            List<BackendServer.Post> posts = backend.received();
            // Only the first post is checked, and its body is parsed as a JSON user object.
            assertEquals("useropenedpromo", posts.get(0).call);
            JSONObject user = new JSONObject(posts.get(0).json);
            assertEquals("reg-1", user.getString("gcmRegistrationId"));
            assertTrue(user.getBoolean("userOpenedPromo"));
        } finally {
            backend.stop();
        }
    }

    @Test
    public void freeStartedNotificationShowsTheStoredMessageUntilConfirmed() {
        // The dialog's title and message views must show these two JSON fields.
        PreferenceUtil.getInstance().setFreePromoMessage("{\"title\":\"Free today\",\"message_body\":\"All yours\"}");
        startFromNotification("INTENT_APP_IS_FREE_STARTED");
        Dialog dialog = assertDialogShows("Free today", "All yours");
        // The OK button closes the dialog; until then it stays open.
        dialog.findViewById(R.id.custom_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void freeEndedNotificationShowsTheEndedMessage() {
        // Both messages are stored, so the ended action is shown to pick the not-free one.
        PreferenceUtil.getInstance().setFreePromoMessage("{\"title\":\"Free today\",\"message_body\":\"All yours\"}");
        PreferenceUtil.getInstance().setNotFreePromoMessage("{\"title\":\"Free is over\",\"message_body\":\"Thanks\"}");
        startFromNotification("INTENT_APP_IS_FREE_ENDED");
        assertDialogShows("Free is over", "Thanks");
    }
}
