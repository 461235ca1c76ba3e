/*
 * Owns the app's SQLite database, which holds one FAVORITES table keyed by lookup key with an
 * integer sort order. The constructor opens a writable connection at once, so onCreate or
 * onUpgrade runs inside it on first use or after a version change. getDatabase then hands that
 * same connection to callers.
 */
package telrino.com.telrino.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static String databaseName = "WEAR_SPEAKER_DATABASE";
    private static int databaseVersion = 1;
    private SQLiteDatabase database;

    public DatabaseHelper(Context context) {
        super(context, DatabaseHelper.databaseName, null, DatabaseHelper.databaseVersion);
        openDatabase(); //Open the database when this constructor is called.
    }

    private void createTables(SQLiteDatabase db) {
        String sql_favorites = "CREATE TABLE IF NOT EXISTS FAVORITES (PK_LOOKUP_KEY TEXT PRIMARY KEY, "
                + "ORDER_INDEX INTEGER)";
        db.execSQL(sql_favorites);
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    /* Convenience methods follow here */
    public synchronized void openDatabase() {
        // getWritableDatabase creates or upgrades the schema when needed, and throws if the
        // database cannot be opened for writing.
        database = this.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //Drops the favorites table and recreates it; stored favorites are lost.
        db.execSQL("DROP TABLE IF EXISTS FAVORITES");
        onCreate(db);
    }
}
