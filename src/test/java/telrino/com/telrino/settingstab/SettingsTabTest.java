/*
 * Opens MainActivity and moves its ViewPager to page 2, then keeps the root view of the
 * SettingsFragment found there. The tests click rows on that view. General rows start share, mail,
 * rate and About intents. The vibrate row opens a list dialog that checks the stored value and
 * stores and sends the chosen one. Four paid sections stay hidden until "buy_wear_speaker_app" is
 * bought, and after that their dialogs store the chosen options. The account picker's result is
 * stored as the token and shown. openDialog waits for a newer dialog so that one left from an
 * earlier step is not read by mistake.
 */
package telrino.com.telrino.settingstab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telrino.com.telrino.TestSupport.sent;
import static telrino.com.telrino.TestSupport.waitFor;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import telrino.com.telrino.AboutActivity;
import telrino.com.telrino.ColorPickerActivity;
import telrino.com.telrino.MainActivity;
import telrino.com.telrino.R;
import telrino.com.telrino.TestSupport;
import telrino.com.telrino.fragments.SettingsFragment;
import telrino.com.telrino.presentation.view.activity.FavoritesActivity;
import telrino.com.telrino.services2.ManagerFactory;
import telrino.com.telrino.services2.ProductsManager;
import telrino.com.telrino.storage.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {
    private MainActivity activity;
    private ShadowActivity shadow;
    /**
     * Root view of the settings page; every row lookup goes through it.
     */
    private View settings;

    @Before
    public void openSettingsTab() {
        SettingsTestSupport.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadow = shadowOf(activity);
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        waitFor(() -> true);
        // If no SettingsFragment is among the fragments, settings stays null and each test fails
        // at its first lookup.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingsFragment) {
                settings = fragment.getView();
            }
        }
    }

    private String text(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    private AlertDialog openDialog(int rowId) {
        // Remembers the current dialog so the wait ends only when the click has produced a
        // different one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        settings.findViewById(rowId).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void generalRowsShareMailRateAndOpenAbout() {
        settings.findViewById(R.id.tell_a_friend_layout).performClick();
        // Share, rate and About are plain launches, while the mail row below is started for a
        // result.
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String body = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.contains(activity.getString(R.string.tell_a_friend_msg_body)));
        // The share text carries both the message body and the store URL.
        assertTrue(body.contains(activity.getString(R.string.app_play_store_url)));

        settings.findViewById(R.id.contact_developer_layout).performClick();
        ShadowActivity.IntentForResult mail = shadow.getNextStartedActivityForResult();
        Intent email = mail.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // The mail intent targets the developer by a mailto URI and adds device details to the
        // body.
        assertEquals("mailto:developer@example.com", email.getDataString());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Device model:"));

        settings.findViewById(R.id.rate_app_layout).performClick();
        // Rate opens the store details page for the app's own package.
        assertEquals("market://details?id=telrino.com.telrino",
                shadow.getNextStartedActivity().getDataString());

        settings.findViewById(R.id.about_info).performClick();
        assertEquals(AboutActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void vibrateDurationChecksTheStoredOptionAndSendsTheChosenOne() {
        assertEquals("1 Second", text(R.id.chosen_wear_vibrate_duration_setting));
        AlertDialog dialog = openDialog(R.id.wear_vibrate_duration_layout_clickable);
        // Six options, with index 3 ("1 Second") checked; index 4 stores 1500 ms, shows "1.5
        // Seconds" and sends "1500".
        assertEquals(6, dialog.getListView().getCount());
        assertEquals(3, dialog.getListView().getCheckedItemPosition());

        shadowOf(dialog).clickOnItem(4);

        assertEquals("1500", PreferenceUtil.getInstance().getVibrateTime());
        assertEquals("1.5 Seconds", text(R.id.chosen_wear_vibrate_duration_setting));
        assertEquals("1500", sent("VIBRATE_TIME_PREFERENCE_PATH"));
    }

    @Test
    public void paidSectionsShowOnceOwnedAndStoreTheirChoices() throws Exception {
        int[] sections = {R.id.adv_ask_settings_layout, R.id.adv_timeout_layout,
                R.id.adv_colors_settings_layout, R.id.adv_favorite_settings_layout};
        for (int id : sections) {
            // All four sections start hidden, since no product is owned after reset.
            assertEquals(View.GONE, settings.findViewById(id).getVisibility());
        }
        // Bought "Unlock everything" at the store; the app hears the store's answer.
        PreferenceUtil.getInstance().setEncryptedToken("buyer@example.com");
        // The purchase for the buyer's token is recorded and onFinished is called by hand. The
        // waits then last until the ProductsManager marks view_contacts_product enabled and the
        // ask section is on screen, since buying everything enables that product too.
        TestSupport.buy(activity, "buy_wear_speaker_app");
        activity.onFinished();
        ProductsManager products = ManagerFactory.getInstance().getManager(ProductsManager.class);
        waitFor(() -> products.getProductById("view_contacts_product").isEnabled());
        waitFor(() -> settings.findViewById(R.id.adv_ask_settings_layout).isShown());
        for (int id : sections) {
            assertEquals(View.VISIBLE, settings.findViewById(id).getVisibility());
        }
        // After the unlock, the ask option reads basic and the timeout reads Auto Dim.
        assertEquals(activity.getString(R.string.chosen_ask_option_basic), text(R.id.chosen_ask_me_first));
        assertEquals("Auto Dim", text(R.id.adv_wear_timeout_sub_title_id));

        AlertDialog ask = openDialog(R.id.adv_ask_settings_layout_clickable);
        // Basic is checked at index 1; index 0 turns sync on, stores the ADV ask-first state and
        // switches the label to advanced.
        assertEquals(1, ask.getListView().getCheckedItemPosition());
        shadowOf(ask).clickOnItem(0);
        assertTrue(PreferenceUtil.getInstance().isSyncEnabled());
        assertEquals("LOUD_SPEAKER_ADV_ASK_FIRST", PreferenceUtil.getInstance().getLoudSpeakerState());
        assertEquals(activity.getString(R.string.chosen_ask_option_advanced), text(R.id.chosen_ask_me_first));

        AlertDialog timeout = openDialog(R.id.adv_timeout_layout_clickable);
        // Index 0 is Auto Dim; index 1 is stored as 1, shown as "Stay on" and sent as "1".
        assertEquals(0, timeout.getListView().getCheckedItemPosition());
        shadowOf(timeout).clickOnItem(1);
        assertEquals(1, PreferenceUtil.getInstance().getAdvTimeout());
        assertEquals("Stay on", text(R.id.adv_wear_timeout_sub_title_id));
        assertEquals("1", sent("/ADV_TIMEOUT_MESSAGE_PATH"));

        // The colour and favourites rows each start their own screen.
        settings.findViewById(R.id.adv_colors_settings_layout_clickable).performClick();
        assertEquals(ColorPickerActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.adv_favorite_settings_layout_clickable).performClick();
        assertEquals(FavoritesActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chosenAccountIsStoredAndShownAfterTheRefresh() {
        // With no account stored, the row shows the literal text "null".
        assertEquals("null", text(R.id.chosen_account_setting));
        settings.findViewById(R.id.choose_account_layout_clickable).performClick();
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();

        // The picker's result carries the account name under KEY_ACCOUNT_NAME; it is stored as the
        // token and shown once the row refreshes.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann@example.com"));
        waitFor(() -> text(R.id.chosen_account_setting).equals("ann@example.com"));
        assertEquals("ann@example.com", PreferenceUtil.getInstance().getEncryptedToken());
    }
}
