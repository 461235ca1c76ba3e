/*
 * Starts MainActivity under Robolectric after resetting Wearable and IInAppBillingService, then
 * checks what a start does. The checks cover topic subscriptions and remote config, the four tab
 * titles, keeping tabs and pager in step, how often an interstitial shows on Home visits, the News
 * page's graphics and store links, ads stopping after the no-ads purchase, and the order of
 * permission requests. Background work is awaited through TestSupport.waitFor, and the main looper
 * is run with idle or idleFor after each step.
 */
package telrino.com.telrino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telrino.com.telrino.TestSupport.waitFor;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.wearable.Wearable;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import telrino.com.telrino.helpers.AdMobHelper;
import telrino.com.telrino.storage.PreferenceUtil;
import telrino.com.telrino.tabs.WearSpeakerPagerAdapter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private ViewPager pager;

    @Before
    public void startApp() {
        // Their static state outlives a single test, so it is reset before the activity is built.
        Wearable.reset();
        IInAppBillingService.reset();
        // setup takes the activity through create, start, resume and visible, so the tabs are
        // bound and start-up work is queued.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pager = activity.findViewById(R.id.viewpager);
    }

    /**
     * The sliding tab layout's first child is the strip of title views, one per page.
     */
    private ViewGroup tabStrip() {
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(0);
    }

    @Test
    public void startShowsFourTabsOverThePagerAfterTheApplicationStarted() {
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("ALWAYS_SHOW_PROMO"));
        assertFalse(WearApplication.getInstance().getRemoteConfig().getBoolean("is_promo_on"));
        assertTrue(pager.getAdapter() instanceof WearSpeakerPagerAdapter);
        String[] titles = {"Home", "Shop", "Settings", "News"};
        assertEquals(titles.length, tabStrip().getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) tabStrip().getChildAt(i)).getText().toString());
        }
    }

    @Test
    public void newUserPromoTopicIsSubscribedOnTheFirstStartOnly() {
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        // The first start subscribed to the new-user topic; after an unsubscribe and a second run
        // of the application's onCreate it must not return, while the free-app-started topic is
        // subscribed.
        assertTrue(messaging.getTopics().contains("SHOW_PROMO_ONCE_FOR_NEW_USER"));
        messaging.unsubscribeFromTopic("SHOW_PROMO_ONCE_FOR_NEW_USER");

        ((WearApplication) RuntimeEnvironment.getApplication()).onCreate();

        assertFalse(messaging.getTopics().contains("SHOW_PROMO_ONCE_FOR_NEW_USER"));
        assertTrue(messaging.getTopics().contains("SUB_TO_FREE_APP_STARTED_MSG"));
    }

    @Test
    public void tappingATitleOrSwipingMovesThePagerAndTheIndicator() {
        // Child 2 is the Settings title; its click moves the pager to page 2, and the page
        // callbacks update the strip's selectedPosition, read by reflection.
        tabStrip().getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, (int) ReflectionHelpers.getField(tabStrip(), "selectedPosition"));

        // Moving the pager directly must update the strip as well.
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, (int) ReflectionHelpers.getField(tabStrip(), "selectedPosition"));
    }

    @Test
    // The helper seeds its Random with the clock: instrumented, it reads Robolectric's clock, which
    // each visit's idleFor moves on (close wall-clock seeds give the same first draw).
    @Config(instrumentedPackages = "telrino.com.telrino.helpers")
    public void selectingHomeShowsAnAdAtMostFiveTimesAndNeverRightAfterOne() {
        // The store's answer, on another thread, turns ads on (no-ads is not owned).
        waitFor(() -> ReflectionHelpers.<Boolean>getStaticField(AdMobHelper.class, "adsEnabled"));
        // Each round leaves Home and comes back, then runs 700 ms of looper time; an ad counts as
        // shown when the InterstitialAd log tag gained entries. No two rounds in a row may both
        // show one, and over 40 rounds between 1 and 5 ads must appear.
        boolean shownLastTime = false;
        int shown = 0;
        for (int i = 0; i < 40; i++) {
            pager.setCurrentItem(1);
            pager.setCurrentItem(0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
            int now = ShadowLog.getLogsForTag("InterstitialAd").size();
            boolean shownNow = now > shown;
            assertFalse(shownLastTime && shownNow);
            shownLastTime = shownNow;
            shown = now;
        }
        assertTrue(shown > 0);
        assertTrue(shown <= 5);
    }

    @Test
    public void newsShowsBothGraphicsAndOpensEachStorePage() {
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        // Both screenshots share a parent, which is taken as the News page's layout.
        View news = (View) activity.findViewById(R.id.wear_screen_shots_id).getParent();
        ImageView shake = news.findViewById(R.id.wear_screen_shots_id);
        ImageView crypto = news.findViewById(R.id.wear_screen_shots_id_2);
        // A loaded graphic shows as a bitmap drawable whose bitmap is not null.
        assertNotNull(((BitmapDrawable) shake.getDrawable()).getBitmap());
        assertNotNull(((BitmapDrawable) crypto.getDrawable()).getBitmap());

        // Each click should start one view intent, and getNextStartedActivity returns them in
        // order, so the first intent belongs to the first link.
        ShadowActivity shadow = shadowOf(activity);
        news.findViewById(R.id.moreInfo).performClick();
        Intent shakePage = shadow.getNextStartedActivity();
        news.findViewById(R.id.moreInfo2).performClick();
        Intent cryptoPage = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shakePage.getAction());
        assertTrue(shakePage.getData().toString().startsWith("market://details?id="));
        assertEquals(Intent.ACTION_VIEW, cryptoPage.getAction());
        assertFalse(shakePage.getData().equals(cryptoPage.getData()));
    }

    @Test
    public void adsAreOnUntilNoAdsIsBoughtThenHomeVisitsLoadNoInterstitial() throws Exception {
        // Ads must be on first, so the later check shows the purchase turning them off rather than
        // ads never starting.
        waitFor(() -> ReflectionHelpers.<Boolean>getStaticField(AdMobHelper.class, "adsEnabled"));
        PreferenceUtil.getInstance().setEncryptedToken("buyer@example.com");
        TestSupport.buy(activity, "no_ads_product");
        // onFinished lets the activity ask the store again, and that is when TestSupport.buy has
        // the app learn of the purchase.
        activity.onFinished();
        waitFor(() -> !ReflectionHelpers.<Boolean>getStaticField(AdMobHelper.class, "adsEnabled"));

        // The count so far is the baseline, and twenty Home visits after the purchase must add no
        // interstitial.
        int shown = ShadowLog.getLogsForTag("InterstitialAd").size();
        for (int i = 0; i < 20; i++) {
            pager.setCurrentItem(1);
            pager.setCurrentItem(0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
            Thread.sleep(3);
        }
        assertEquals(shown, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    @Test
    public void startAsksForContactsThenPhonePermissionsOnceGranted() {
        // On start the activity asks for contacts first.
        ShadowActivity.PermissionsRequest contacts = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, contacts.requestedPermissions[0]);

        // Granting contacts and reporting the result leads to the next request, for phone calls,
        // with request code 2.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        activity.onRequestPermissionsResult(contacts.requestCode, contacts.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        ShadowActivity.PermissionsRequest phone = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, phone.requestCode);
        assertEquals(Manifest.permission.CALL_PHONE, phone.requestedPermissions[0]);
    }
}
