/*
 * Shows full-screen interstitial ads at random and hosts two fragments: a banner ad fragment and a
 * placeholder fragment. init builds the interstitial with its unit id and listener and leaves ads
 * disabled, so enableAds must be called before decideToShowAd does anything. decideToShowAd skips
 * the first call after an ad opened, stops once five ads have opened, and otherwise starts a load
 * half the time. Loading is asynchronous, and the listener shows the ad as soon as it arrives. The
 * static adsEnabled flag is shared with AdFragment, which resumes its banner only while ads are
 * enabled.
 */
package telrino.com.telrino.helpers;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

import telrino.com.telrino.AppComponent;
import telrino.com.telrino.R;
import telrino.com.telrino.storage.AppLogger;

public class AdMobHelper implements AppComponent {

    /**
     * Set when an ad opens and cleared by the next decideToShowAd call, so exactly one decision is
     * skipped after each shown ad.
     */
    private boolean adJustShown;
    /**
     * Counts ads opened since init; once it reaches 5, decideToShowAd requests no more.
     */
    private int adsShownCount;

    /**
     * Static, so every instance and the static nested AdFragment read and write the same value.
     */
    private static boolean adsEnabled;
    private InterstitialAd interstitialAd;

    private class InterstitialListener extends AdListener {

        @Override
        public void onAdClosed() {
            AppLogger.logDebug("AdMobHelper", "[onAdClosed]");
        }

        @Override
        public void onAdLeftApplication() {
            AppLogger.logDebug("AdMobHelper", "[onAdLeftApplication]");
        }

        @Override
        public void onAdLoaded() {
            AppLogger.logDebug("AdMobHelper", "[onAdLoaded]");
            // Loads are started only by decideToShowAd, so a loaded ad is shown at once rather
            // than kept for later.
            showAd();
        }

        @Override
        public void onAdOpened() {
            AppLogger.logDebug("AdMobHelper", "[onAdOpened]");
            adJustShown = true;
            adsShownCount++;
        }

    }

    /**
     * Reseeds from the current time on each call and returns a value from 0 to limit-1; two calls
     * in the same millisecond give the same result.
     */
    private int randomInt(int limit) {
        Random r = new Random();
        r.setSeed(System.currentTimeMillis());
        return r.nextInt(limit);
    }

    private void loadAd() {
        AppLogger.logDebug("AdMobHelper", "loadSomeAd");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

    }

    private void showAd() {
        AppLogger.logDebug("AdMobHelper", "SHOWING AD!");
        // Guards against calling show before init has run or before a load has completed.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        else {
            AppLogger.logDebug("AdMobHelper", "Ad Did NOT load");
        }
    }

    public void enableAds() {
        adsEnabled = true;
    }

    public void disableAds() {
        adsEnabled = false;
    }

    public void init(Context context) {
        AppLogger.logDebug("AdMobHelper", "onCreate");
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(new InterstitialListener());
        // Resets the shared static flag, so ads start disabled after each init even if enableAds
        // was called earlier.
        adsEnabled = false;
        adsShownCount = 0;
        AppLogger.logDebug("START_UP", "STEP 1: AdMobHelper LOADED!");
    }


    public void decideToShowAd() {
        if (adsEnabled) {
            AppLogger.logDebug("AdMobHelper", "decideToDisplayFullScreenAd()");
            // Example: an ad opened after the previous call, so this call only clears the flag and
            // the next call decides again.
            if (adJustShown) {
                AppLogger.logDebug("AdMobHelper", "Ad just shown so NOT loading ad.");
                adJustShown = false;
            } else {
                AppLogger.logDebug("AdMobHelper", "Lets Decide...");
                if(adsShownCount < 5) {
                    // randomInt(2) yields 0 or 1, so about half of the eligible calls start a
                    // load.
                    int rand = randomInt(2);
                    if (rand == 1) {
                        AppLogger.logDebug("AdMobHelper", "OK LETS SHOW AN AD!");
                        loadAd();
                    } else {
                        AppLogger.logDebug("AdMobHelper", "Decided NOT to");
                    }
                } else {
                    AppLogger.logDebug("AdMobHelper", "ad limit reached ! "+adsShownCount);
                }
            }
        }
    }

    public static class AdFragment extends Fragment {

        private AdView adView;

        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_ad, container, false);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // The banner is looked up in the view inflated from fragment_ad and loaded whatever
            // the value of adsEnabled.
            adView = getView().findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        @Override
        public void onDestroy() {
            if (adView != null) {
                adView.destroy();
            }
            super.onDestroy();
        }

        @Override
        public void onPause() {
            if (adView != null) {
                adView.pause();
            }
            super.onPause();
        }

        @Override
        public void onResume() {
            super.onResume();
            // The banner is always paused in onPause but resumed only while ads are enabled, so a
            // banner paused while ads are disabled stays paused.
            if (adView != null && adsEnabled) {
                adView.resume();
            }
        }
    }

    public static class PlaceholderFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_my, container, false);
            return rootView;
        }
    }

}
