/*
 * Application subclass that sets up process-wide services and exposes them through a static
 * instance. onCreate stores the instance, then creates the SQLite helper, creates the
 * ManagerFactory singleton, initializes Firebase, loads remote-config defaults and subscribes to
 * messaging topics, in that order. Other code reaches the database, remote config and helpers
 * through getInstance, which returns null until onCreate has run. loadFreeUsers reads the
 * free-user ids and reports them to receivers with a broadcast.
 */
package telrino.com.telrino;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;

import telrino.com.telrino.database.DatabaseHelper;
import telrino.com.telrino.services2.ManagerFactory;
import telrino.com.telrino.storage.AppLogger;
import telrino.com.telrino.storage.PreferenceUtil;

public class WearApplication extends androidx.multidex.MultiDexApplication implements AppComponent {

    private DatabaseHelper database;
    private static WearApplication instance;
    private FirebaseRemoteConfig remoteConfig;
    private FreeUsersLoader freeUsersLoader;

    public static WearApplication getInstance() {
        return instance;
    }

    private String getManufacturer() {
        return Build.MANUFACTURER;
    }

    private void initDatabase() {
        database = new DatabaseHelper(this);
    }

    private void initManagerFactory() {
        // Called only for its side effect of creating the factory's shared instance during
        // startup.
        ManagerFactory.getInstance();
    }

    private void initThirdPartyLibs() {
        FirebaseApp.initializeApp(this);
    }

    private void initRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // These XML defaults are what the config returns until fetched values are activated.
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
    }

    private void subscribeToTopics() {
        // the new-user promo topic is subscribed to only once
        if (PreferenceUtil.getInstance().isAutoReset()) {
            FirebaseMessaging.getInstance().subscribeToTopic("SHOW_PROMO_ONCE_FOR_NEW_USER");
            PreferenceUtil.getInstance().disableAutoReset();
        }
        FirebaseMessaging.getInstance().subscribeToTopic("ALWAYS_SHOW_PROMO");
        FirebaseMessaging.getInstance().subscribeToTopic("SUB_TO_FREE_APP_STARTED_MSG");
        FirebaseMessaging.getInstance().subscribeToTopic("SUB_TO_FREE_APP_ENDED_MSG");
    }

    public SQLiteDatabase getDatabase() {
        // Throws NullPointerException if called before onCreate has created the helper.
        return database.getDatabase();
    }

    public void startForceLoudSpeakerActivity(String action) {
        Intent intent = new Intent(this, ForceLoudSpeakerActivity.class);
        intent.setAction(action);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // start your next activity
        this.getInstance().startActivity(intent);
    }

    public FirebaseRemoteConfig getRemoteConfig() {
        return this.remoteConfig;
    }

    public void loadFreeUsers() {
        freeUsersLoader = new FreeUsersLoader(new FreeUsersLoader.UsersCallback() {
            @Override
            public void onUsersLoaded(ArrayList<String> users) {
                // Resetting on the first result removes the listener, so later changes to the node
                // send no further broadcasts.
                freeUsersLoader.reset();
                Intent intent = new Intent("BROADCAST_FIRBASE_COMPLETED");
                intent.putExtra("dhjgfhjdgvvsvksxosos", users);
                WearApplication.this.sendBroadcast(intent);
            }

            @Override
            public void onCancelled() {
                freeUsersLoader.reset();
                // A cancelled read still sends the completion broadcast, with an empty list, so
                // receivers get a reply either way.
                Intent intent = new Intent("BROADCAST_FIRBASE_COMPLETED");
                intent.putExtra("dhjgfhjdgvvsvksxosos", new ArrayList<String>());
                WearApplication.this.sendBroadcast(intent);
            }
        });
        freeUsersLoader.load();
    }

    public boolean isHuaweiDevice() {
        String manufacturer = getManufacturer();
        // Matches case-insensitively anywhere in the manufacturer string, lowercasing with the
        // default locale.
        if (manufacturer != null && manufacturer.toLowerCase().contains("HUAWEI".toLowerCase())) {
            return true;
        }
        return false;
    }

    public void unsubscribeFromPromo() {
        FirebaseMessaging.getInstance().unsubscribeFromTopic("SHOW_PROMO_ONCE_FOR_NEW_USER");
    }

    @Override
    public void onCreate() {
        AppLogger.logDebug("WearApplication", "WearApplication! onCreate() called!");
        super.onCreate();
        // Set before the init steps, so anything they trigger can already use getInstance.
        instance = this;
        initDatabase();
        initManagerFactory();
        initThirdPartyLibs();
        initRemoteConfig();
        subscribeToTopics();
    }

}
