/*
 * Stores favorites in the FAVORITES table through one SQLiteDatabase that is handed in on first
 * use. insert appends a row whose order index is one past the current maximum, and getAll reads
 * the rows back sorted by that index. exists checks a single lookup key, and delete removes a
 * batch of keys with one IN query. Every cursor is closed in a finally block, so an exception
 * during a read does not leave it open.
 */
package telrino.com.telrino.database.favorites;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import telrino.com.telrino.database.SqlPlaceholders;
import telrino.com.telrino.storage.AppLogger;

public class FavoritesDaoImpl implements FavoritesDao {
    private static FavoritesDaoImpl instance;
    private final SQLiteDatabase database;

    private FavoritesDaoImpl(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * The database argument is used only on the first call; later calls return the existing
     * instance and ignore whatever database they pass.
     */
    public static FavoritesDaoImpl getInstance(SQLiteDatabase database) {
        if (instance == null) {
            instance = new FavoritesDaoImpl(database);
        }
        return instance;
    }

    private int nextOrderIndex() {
        Cursor mCursor = null;
        int nextIndex = 1;
        try {
            // An aggregate query returns a single row. If the current maximum is 4, the next index
            // is 5, and if the table is empty the default of 1 is the intended start.
            mCursor = database.rawQuery("SELECT MAX(ORDER_INDEX) max_order_index FROM FAVORITES", null);
            if (mCursor != null && mCursor.getCount() > 0) {
                while (mCursor.moveToNext()) {
                    nextIndex = mCursor.getInt(mCursor.getColumnIndex("max_order_index")) + 1;
                }
            }
        } finally {
            if (mCursor != null)
                mCursor.close();
        }
        return nextIndex;
    }

    /**
     * Keys are copied in list order so that each one lines up with a ? from createPlaceholders for
     * the same list.
     */
    private String[] lookupKeys(List<Favorite> favorites) {
        String[] lookupKeys = new String[favorites.size()];
        for (int i = 0; i < favorites.size(); i++) {
            lookupKeys[i] = favorites.get(i).getLookupKey();
        }
        return lookupKeys;
    }

    @Override
    public List<Favorite> getAll() {
        List<Favorite> favorites = new ArrayList<>();
        Cursor mCursor = null;
        //Get all favorites and store them in arraylist
        try {
            // Sorting by ORDER_INDEX returns favorites in the order they were inserted, because
            // insert always assigns a larger index.
            mCursor = database.query("FAVORITES", null, null, null, null, null, "ORDER_INDEX", null);
            if (mCursor != null && mCursor.getCount() > 0) {
                while (mCursor.moveToNext()) {
                    //Add favorite to arraylist
                    int lookupKeyIndex = mCursor.getColumnIndex("PK_LOOKUP_KEY");
                    int orderIndexIndex = mCursor.getColumnIndex("ORDER_INDEX");
                    String lookupKey = mCursor.getString(lookupKeyIndex);
                    int index = mCursor.getInt(orderIndexIndex);
                    Favorite favorite = new Favorite(index, lookupKey);
                    favorites.add(favorite);
                }
            }
        } finally {
            if (mCursor != null)
                mCursor.close();
        }
        return favorites;
    }


    @Override
    public void delete(List<Favorite> favorites) {
        // An empty list makes createPlaceholders throw, so callers must pass at least one
        // favorite. A duplicate favorite only repeats a key in the IN list.
        String placeholders = SqlPlaceholders.createPlaceholders(favorites.size());
        String[] lookupKeys = lookupKeys(favorites);
        int rowsDeleted = database.delete("FAVORITES", "PK_LOOKUP_KEY IN(" + placeholders + ")", lookupKeys);
        AppLogger.logDebug("FavoritesDAOSQLLiteImpl", "rows deleted " + rowsDeleted);
    }


    @Override
    public boolean exists(Favorite favorite) {
        Cursor mCursor = null;
        try {
            mCursor = database.query(
                    "FAVORITES",
                    new String[]{"PK_LOOKUP_KEY"},
                    "PK_LOOKUP_KEY = ? ",
                    new String[]{favorite.getLookupKey()},
                    null, null, null, null
            );

            if (mCursor != null && mCursor.getCount() > 0) {
                while (mCursor.moveToNext()) {
                    // The first matching row is enough to answer true, so the loop never advances
                    // past it.
                    return true;
                }
            }
        } finally {
            if (mCursor != null)
                mCursor.close();
        }
        return false;
    }

    @Override
    public void insert(Favorite favorite) {
        ContentValues fav = new ContentValues();
        // The order index is computed from the table rather than taken from the Favorite, so each
        // new row sorts after all existing ones.
        fav.put("ORDER_INDEX", nextOrderIndex());
        fav.put("PK_LOOKUP_KEY", favorite.getLookupKey());
        database.insert("FAVORITES", null, fav);
    }
}
