/*
 * Tests FavoritesActivity against a Contacts provider registered under the contacts authority that
 * holds Ann (id 7, key lk7) and Bob (id 8, key lk8). pick clicks the add button, checks that a
 * pick intent was launched, and returns a phone-data URI whose last segment is the contact id. The
 * first test sees the empty layout, adds Ann, checks her row with the no_image placeholder and the
 * lookup key synced to the watch, then adds her again and gets the already-added toast with the
 * list still at one row. The second test seeds both favourites, deletes the first through the
 * action-bar item and its confirmation dialog, and checks that only lk8 is synced. Conditions are
 * awaited with waitFor because the list and toast change after the click returns.
 */
package telrino.com.telrino.settingstab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telrino.com.telrino.TestSupport.sent;
import static telrino.com.telrino.TestSupport.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import telrino.com.telrino.R;
import telrino.com.telrino.database.favorites.Favorite;
import telrino.com.telrino.presentation.view.activity.FavoritesActivity;
import telrino.com.telrino.products.Contact;
import telrino.com.telrino.services2.FavoritesManager;

@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {
    private FavoritesActivity activity;
    private ListView list;

    @Before
    public void start() {
        SettingsTestSupport.reset();
        // Rows are added after reset, which empties them.
        Robolectric.setupContentProvider(SettingsTestSupport.Contacts.class, "com.android.contacts");
        SettingsTestSupport.Contacts.add("7", "lk7", "Ann", "555-0107");
        SettingsTestSupport.Contacts.add("8", "lk8", "Bob", "555-0108");
    }

    private void open() {
        activity = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        list = activity.findViewById(R.id.contact_list_view);
    }

    private void pick(String id) {
        activity.findViewById(R.id.fab).performClick();
        // Takes the launched pick intent off the queue so receiveResult can answer that exact
        // request.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        // With no selection arguments, the provider matches on the URI's last segment, so "7"
        // returns Ann's row, where both _id and contact_id are "7".
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/phones/" + id)));
    }

    @Test
    public void anAddedContactIsListedWithItsPlaceholderAndSentToTheWatchOnce() {
        open();
        waitFor(() -> activity.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());

        pick("7");
        waitFor(() -> list.getCount() == 1 && list.getVisibility() == View.VISIBLE);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Ann", ((TextView) row.findViewById(R.id.contact_item_first_name)).getText());
        ImageView photo = row.findViewById(R.id.contact_item_avatar);
        // Ann has no photo column, so the row shows the drawable built from no_image.
        assertEquals(R.drawable.no_image, shadowOf(photo.getDrawable()).getCreatedFromResId());
        assertTrue(sent("/SYNC_FAVORITES_PATH").contains("\"lookupKey\":\"lk7\""));

        // Picking the same contact a second time must show a toast and leave the list at one row.
        pick("7");
        waitFor(() -> activity.getString(R.string.contact_lready_added)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list.getCount());
    }

    @Test
    public void theSelectedFavouritesGoAfterOkAndTheWatchGetsTheRest() {
        // Seeded before open so the first load lists them, lk7 first at row 0.
        FavoritesManager.getInstance().addFavorite(new Favorite("lk7"));
        FavoritesManager.getInstance().addFavorite(new Favorite("lk8"));
        open();
        waitFor(() -> list.getCount() == 2);

        list.setItemChecked(0, true);
        // The delete item is in the action-bar menu rather than the layout, so find searches the
        // whole window for the menu view carrying item_delete.
        View delete = SettingsTestSupport.find(activity.getWindow().getDecorView(),
                view -> view instanceof ActionMenuItemView
                        && ((ActionMenuItemView) view).getItemData().getItemId() == R.id.item_delete);
        delete.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.remove_favourite), shadowOf(confirm).getMessage());
        // Nothing is removed until the positive button is clicked.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor(() -> list.getCount() == 1);
        assertEquals("Bob", ((Contact) list.getAdapter().getItem(0)).getFirstName());
        // The payload sent after the delete holds only the remaining key.
        String payload = sent("/SYNC_FAVORITES_PATH");
        assertTrue(payload.contains("lk8"));
        assertFalse(payload.contains("lk7"));
    }
}
