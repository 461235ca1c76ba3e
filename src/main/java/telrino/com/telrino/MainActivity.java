/*
 * Hosts the phone app's tabbed screen and ties store purchases, push messages, permissions and the
 * account picker to one refresh path, refreshShop. onCreate builds the pager and tabs, starts the
 * permission check and push registration, registers the free-users receiver and refreshes once.
 * Later events call refreshShop again: the free-users broadcast, a push while resumed, a chosen
 * account, a returned purchase and onFinished. The push receiver lives from onResume to onPause;
 * the free-users receiver lives from onCreate to onDestroy.
 */
package telrino.com.telrino;

import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import telrino.com.telrino.fragments.WearStoreFragment;
import telrino.com.telrino.helpers.AdMobHelper;
import telrino.com.telrino.helpers.PermissionHelper;
import telrino.com.telrino.listener.ErrorCallback;
import telrino.com.telrino.listener.MessageCallback;
import telrino.com.telrino.listener.SimpleCallback;
import telrino.com.telrino.purchase.BuyActivityBase;
import telrino.com.telrino.services2.GcmMessageHandler;
import telrino.com.telrino.services2.GcmRegistrationManager;
import telrino.com.telrino.services2.ManagerFactory;
import telrino.com.telrino.services2.ProductsManager;
import telrino.com.telrino.storage.AppLogger;
import telrino.com.telrino.storage.PreferenceUtil;
import telrino.com.telrino.tabs.SlidingTabLayout;
import telrino.com.telrino.tabs.WearSpeakerPagerAdapter;
import telrino.com.telrino.wear.messaging.SendMessageHelper;

/**
 * The phone app's launcher: four tabs over a ViewPager, the host the tab fragments call back.
 */
public class MainActivity extends AppCompatActivity implements AppComponent, MessageCallback,
        SimpleCallback, ErrorCallback, PermissionHelper.PermissionCallback {

    /**
     * The two request codes must differ so onActivityResult can tell the account picker's answer
     * from the buy screen's.
     */
    private static final int CHOOSE_ACCOUNT_REQUEST = 1001;
    private static final int BUY_REQUEST = 1002;

    /**
     * Created in onCreate and handed to the pager adapter; refreshShop's callback switches ads on
     * or off through this same instance.
     */
    private AdMobHelper adMobHelper;
    private WearSpeakerPagerAdapter pagerAdapter;
    private PermissionHelper permissionHelper;

    /** The free-users list that WearApplication.loadFreeUsers reads goes to the purchase checks. */
    private final BroadcastReceiver freeUsersReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The tokens are set before refreshShop runs, so the inventory query it starts already
            // has them.
            ManagerFactory.getInstance().getManager(ProductsManager.class)
                    .setKnownTokens(intent.getStringArrayListExtra("dhjgfhjdgvvsvksxosos"));
            refreshShop();
        }
    };

    /** A push that arrives while the app is open: the shop is refreshed and its message shown. */
    private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshShop();
            // openNotification gets the push broadcast itself, as onCreate hands it the launch
            // intent.
            GcmMessageHandler.getInstance().openNotification(MainActivity.this, intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        adMobHelper = new AdMobHelper();
        // Must exist before the pager adapter takes it and before any refreshShop callback uses
        // it.
        adMobHelper.init(this);

        ViewPager viewPager = findViewById(R.id.viewpager);
        pagerAdapter = new WearSpeakerPagerAdapter(getSupportFragmentManager(), this, viewPager,
                adMobHelper);
        SlidingTabLayout tabs = findViewById(R.id.sliding_tabs);
        tabs.setDistributeEvenly(true);
        tabs.setSelectedIndicatorColors(ContextCompat.getColor(this, R.color.accent));
        tabs.setViewPager(viewPager);

        permissionHelper = new PermissionHelper(this, this);
        // The answer comes back through onRequestPermissionsResult, which repeats this check after
        // a full grant.
        permissionHelper.checkContactsPermission();
        GcmRegistrationManager.getInstance().register();
        // The launch intent is passed, so a notification that opened the app is shown at start.
        GcmMessageHandler.getInstance().openNotification(this, getIntent());
        // Registered before loadFreeUsers runs, so a completion broadcast that comes quickly is
        // not missed.
        registerReceiver(freeUsersReceiver, new IntentFilter("BROADCAST_FIRBASE_COMPLETED"));
        WearApplication.getInstance().loadFreeUsers();
        // Refreshes at once without waiting for the free-users list; the receiver refreshes again
        // when it arrives.
        refreshShop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // All three push actions are heard only between onResume and onPause.
        IntentFilter pushFilter = new IntentFilter("INTENT_APP_IS_FREE_STARTED");
        pushFilter.addAction("INTENT_APP_IS_FREE_ENDED");
        pushFilter.addAction("INTENT_SHOW_PROMO");
        registerReceiver(pushReceiver, pushFilter);
    }

    @Override
    protected void onPause() {
        unregisterReceiver(pushReceiver);
        super.onPause();
    }

    /**
     * Asks the store what is owned, then refreshes the shop list; ads stay on unless the no-ads
     * product is owned.
     */
    private void refreshShop() {
        // Final because the anonymous callback below reads it once the store answers.
        final ProductsManager productsManager =
                ManagerFactory.getInstance().getManager(ProductsManager.class);
        productsManager.queryInventory(this, new SimpleCallback() {
            @Override
            public void onDone() {
                // Example: the no_ads_product is owned, so disableAds runs; otherwise enableAds
                // runs on every refresh.
                if (productsManager.getProductById("no_ads_product").isEnabled()) {
                    adMobHelper.disableAds();
                } else {
                    adMobHelper.enableAds();
                }
                // The watch's extended menu (dialler, contacts, favourites) comes with contacts.
                if (productsManager.getProductById("view_contacts_product").isEnabled()) {
                    PreferenceUtil.getInstance().setVibrateEnabled(true);
                    // Sent on every refresh while the product is owned; nothing is sent when it is
                    // not, so an earlier unlock is not withdrawn here.
                    onMessage("/ABCDefgh", Boolean.toString(true));
                }
                // Only store fragments that have a view are refreshed; one not yet created or
                // whose view is gone is skipped.
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof WearStoreFragment && fragment.getView() != null) {
                        ((WearStoreFragment) fragment).refreshStore();
                    }
                }
                // Settings and Home show what is owned now; they listen only while resumed.
                sendBroadcast(new Intent("REFRESH_DATA_INTENT"));
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied or cancelled (empty) request is not asked again; a granted one goes on to the
        // next check.
        if (grantResults.length == 0) {
            return;
        }
        // Example: results {GRANTED, DENIED} return here with no new check; {GRANTED} falls
        // through to checkContactsPermission.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        permissionHelper.checkContactsPermission();
    }

    @Override
    public void onPermissionsReady() {
        // Only logs; nothing waits on this.
        AppLogger.logDebug("MainActivity", "onPermissionsReady()");
    }

    @Override
    public void onMessage(String path, String message) {
        // A new helper per call; refreshShop's watch unlock goes out through here too.
        new SendMessageHelper().broadcastMessage(this, path, message);
    }

    /** Settings' "choose account": the picker's answer comes back in onActivityResult. */
    @Override
    public void onDone() {
        // Only Google accounts are offered; with alwaysPrompt false, a single matching account may
        // be returned without showing the picker.
        startActivityForResult(AccountManager.newChooseAccountIntent(null, null,
                new String[]{"com.google"}, false, null, null, null, null), CHOOSE_ACCOUNT_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chosen account name is kept through setEncryptedToken, which onFailure checks before
        // starting a purchase.
        if (requestCode == CHOOSE_ACCOUNT_REQUEST && resultCode == RESULT_OK && data != null) {
            PreferenceUtil.getInstance().setEncryptedToken(
                    data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
            refreshShop();
        } else if (requestCode == BUY_REQUEST && resultCode == RESULT_OK) {
            refreshShop();
        }
    }

    @Override
    public void onFinished() {
        refreshShop();
    }

    @Override
    public void onFailure(String productKey) {
        // A purchase is verified against the chosen account: none chosen, choose one first.
        if (PreferenceUtil.getInstance().getEncryptedToken() == null) {
            onDone();
            return;
        }
        Intent buyIntent = BuyActivityBase.getBuyIntent(this, productKey);
        // A null buy intent starts nothing, and no result comes back to onActivityResult.
        if (buyIntent != null) {
            startActivityForResult(buyIntent, BUY_REQUEST);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs the registration in onCreate; the adapter is cleaned up before the activity itself
        // is torn down.
        unregisterReceiver(freeUsersReceiver);
        pagerAdapter.cleanUp();
        super.onDestroy();
    }
}
