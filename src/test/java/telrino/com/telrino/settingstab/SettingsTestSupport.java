/*
 * Steps the Settings tab tests share. reset clears the shared singletons that carry over between
 * tests: the billing service, the Wearable message record (then one node named "watch" is
 * connected), every manager held by ManagerFactory, the favourites DAO instance and the contact
 * rows. find walks a view tree for the first view that passes a test. Contacts is a
 * ContentProvider that answers queries from a static list of rows and ignores every write.
 */
package telrino.com.telrino.settingstab;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.wearable.Wearable;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import telrino.com.telrino.database.favorites.FavoritesDaoImpl;
import telrino.com.telrino.services2.ManagerFactory;

/** Shared steps of the Settings tab tests. */
final class SettingsTestSupport {
    private SettingsTestSupport() {
    }

    /** Fresh watch link, no product owned, and no database kept from an earlier test. */
    static void reset() {
        IInAppBillingService.reset();
        Wearable.reset();
        Wearable.connectNode("watch");
        ManagerFactory.getInstance().quitAll();
        // Clearing the static instance makes the next use build a new DAO.
        ReflectionHelpers.setStaticField(FavoritesDaoImpl.class, "instance", null);
        // Tests add their contacts only after reset, or these rows would be lost.
        Contacts.ROWS.clear();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View view, Predicate<View> match) {
        // Depth-first and pre-order: a view is tested before its children, the first match in
        // child order wins, and null comes back when nothing matches. A wrong T fails with
        // ClassCastException at the caller.
        if (match.test(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return (T) found;
                }
            }
        }
        return null;
    }

    /**
     * The phone's contacts: each row has these columns; a query returns the rows holding every
     * selection argument (or the uri's last segment when there is none).
     */
    public static class Contacts extends ContentProvider {
        /**
         * The order matches the fields add writes, so a column's index selects the same field of
         * every row.
         */
        static final List<String> COLUMNS = Arrays.asList(
                "_id", "lookup", "display_name", "has_phone_number", "contact_id", "data1");
        static final List<String[]> ROWS = new ArrayList<>();

        static void add(String id, String lookupKey, String name, String number) {
            // has_phone_number is always "1" and contact_id repeats the id.
            ROWS.add(new String[]{id, lookupKey, name, "1", id, number});
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                            String order) {
            // A null projection returns every column.
            String[] columns = projection != null ? projection : COLUMNS.toArray(new String[0]);
            // The selection string is ignored. A row matches when each wanted value equals one of
            // its fields, in any column: the URI ".../phones/7" gives ["7"], which matches Ann's
            // row through _id and contact_id.
            List<String> wanted = Arrays.asList(args != null ? args : new String[]{uri.getLastPathSegment()});
            MatrixCursor cursor = new MatrixCursor(columns);
            for (String[] row : ROWS) {
                if (Arrays.asList(row).containsAll(wanted)) {
                    Object[] values = new Object[columns.length];
                    for (int i = 0; i < columns.length; i++) {
                        // A projected column not in COLUMNS gives index -1, and the row lookup
                        // then throws.
                        values[i] = row[COLUMNS.indexOf(columns[i])];
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider ready.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
