/*
 * Holds the process-wide application object and creates the database helper and the DataStore
 * instance when the process starts.
 */
package telrino.com.telrino;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import telrino.com.telrino.repository.DataStore;
import telrino.com.telrino.database.DatabaseHelper;
import telrino.com.telrino.util.DebugLog;

public class WearWatchApplication extends Application {
	private static WearWatchApplication instance;
	private DatabaseHelper database;
	private DataStore preferences;
	public static WearWatchApplication getInstance() {
		return instance;
	}

	private void initDatabase() {
		database = new DatabaseHelper(this);
	}

	public SQLiteDatabase getDatabase() {
		return database.getDatabase();
	}

	public DataStore getPreferences() {
		return preferences;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so that getInstance returns this object; before onCreate getInstance returns
		// null, and getDatabase would throw on the unset helper.
		instance = this;
		initDatabase();

		preferences = DataStore.getInstance(this);
		DebugLog.logVerbose("WearApplication", "WEAR WearApplication CREATED!!!");
	}


}
