/*
 * Robolectric checks of the watch's favourites list, run against the watch manifest. setUp first
 * delivers the phone's contacts payload, because favourites arrive as lookup keys and are shown by
 * joining them with those contacts. Row 0 is the sync row, so favourites start at row 1. Later
 * phone messages add or drop a favourite by lookup key while the list is open, and tapping a
 * favourite with one number calls it at once.
 */
package telrino.com.telrino.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static telrino.com.telrino.TestSupport.sent;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import telrino.com.telrino.R;
import telrino.com.telrino.database.favorites.Favorite;
import telrino.com.telrino.favorites.FavoritesListActivity;
import telrino.com.telrino.services2.FavoritesJson;

/** The watch's favourites (FavoritesListActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = "watch/AndroidManifest.xml")
public class FavoritesListActivityTest {

    @Before
    public void setUp() {
        WatchTestSupport.reset();
        WatchTestSupport.fromPhone("/CONTACTS_PAYLOAD_PATH", ContactsActivityTest.phoneContacts());
    }

    private static String phoneFavorites() {
        // The two favourites carry the lookup keys "bob" and "ann" from phoneContacts, in that
        // order.
        return FavoritesJson.getInstance().toJson(Arrays.asList(new Favorite(0, "bob"), new Favorite(1, "ann")));
    }

    @Test
    public void rowZeroSyncsAndThePhonesFavoritesAreJoinedWithTheContacts() {
        FavoritesListActivity favorites = Robolectric.buildActivity(FavoritesListActivity.class).setup().get();

        WatchTestSupport.row(favorites, 0).performClick();
        assertEquals("", sent("/SYNC_FAVORITES_PATH"));
        // The sync row sends an empty request and hides the list until the phone's favourites
        // arrive.
        assertEquals(View.INVISIBLE, favorites.findViewById(R.id.wearable_list).getVisibility());

        WatchTestSupport.fromPhone("/SYNC_FAVORITES_PATH", phoneFavorites());

        assertEquals(View.VISIBLE, favorites.findViewById(R.id.wearable_list).getVisibility());
        // The favourites keep the payload's order after the sync row: Bob at row 1, Ann at row 2.
        assertEquals("Bob", WatchTestSupport.rowText(favorites, 1));
        assertEquals("Ann", WatchTestSupport.rowText(favorites, 2));
    }

    @Test
    public void thePhoneAddsAndDropsAFavorite() {
        WatchTestSupport.fromPhone("/SYNC_FAVORITES_PATH", phoneFavorites());
        FavoritesListActivity favorites = Robolectric.buildActivity(FavoritesListActivity.class).setup().get();

        // Deleting "bob" moves Ann up to row 1. Adding "bob" back places Bob after her at row 2,
        // not in his old place.
        WatchTestSupport.fromPhone("/FAVORITES_DELETE_FAVORITE", "bob");
        assertEquals("Ann", WatchTestSupport.rowText(favorites, 1));

        WatchTestSupport.fromPhone("/FAVORITES_ADD_FAVORITE", "bob");
        assertEquals("Bob", WatchTestSupport.rowText(favorites, 2));
    }

    @Test
    public void aFavoriteWithOneNumberIsCalled() {
        WatchTestSupport.fromPhone("/SYNC_FAVORITES_PATH", phoneFavorites());
        FavoritesListActivity favorites = Robolectric.buildActivity(FavoritesListActivity.class).setup().get();

        // Row 2 is Ann, whose only number 111 is called without a picker.
        WatchTestSupport.row(favorites, 2).performClick();

        assertEquals("111", ContactsActivityTest.calledNumber());
        assertTrue(favorites.isFinishing());
    }
}
