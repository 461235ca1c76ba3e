/*
 * Supplies four fragment pages to a ViewPager and listens to that same pager's page changes,
 * asking the ad helper to decide on an ad whenever the first page is selected. The constructor
 * wires the adapter into the pager. cleanUp detaches the listener and drops every reference, after
 * which selectPage and getCurrentPosition would throw NullPointerException because viewPager is
 * null.
 */
package telrino.com.telrino.tabs;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import telrino.com.telrino.fragments.RecommendedAppsFragment;
import telrino.com.telrino.fragments.SettingsFragment;
import telrino.com.telrino.fragments.WearSpeakerFragment;
import telrino.com.telrino.fragments.WearStoreFragment;
import telrino.com.telrino.helpers.AdMobHelper;
import telrino.com.telrino.storage.AppLogger;

/**
 * Four pages. getCount(), getPageTitle() and getItem() must all cover the same positions, 0 to 3.
 */
public class WearSpeakerPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    private AdMobHelper adMobHelper;
    private ViewPager viewPager;
    private Context context;

    /**
     * The constructor attaches this adapter to viewPager and passes it to viewPager.addOnPageChangeListener.
     * cleanUp later passes it to viewPager.removeOnPageChangeListener.
     */
    public WearSpeakerPagerAdapter(FragmentManager fm, Context context,
                                   ViewPager viewPager, AdMobHelper adMobHelper) {
        super(fm);
        this.context = context;
        this.adMobHelper = adMobHelper;
        this.viewPager = viewPager;
        this.viewPager.setAdapter(this);
        this.viewPager.addOnPageChangeListener(this);
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "Home";
            case 1:
                return "Shop";
            case 2:
                return "Settings";
            case 3:
                return "News";
        }
        // Positions outside 0 to 3 throw here, while getItem returns null for them.
        throw new IllegalArgumentException();
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // Fragment.instantiate builds a fresh fragment by class name through its public
                // no-argument constructor, so these fragments must have one.
                return Fragment.instantiate(context, WearSpeakerFragment.class.getName());
            case 1:
                return Fragment.instantiate(context, WearStoreFragment.class.getName());
            case 2:
                return Fragment.instantiate(context, SettingsFragment.class.getName());
            case 3:
                return Fragment.instantiate(context, RecommendedAppsFragment.class.getName());
        }
        return null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int index) {
        loadAdsForPage(index);
    }

    /**
     * Only page 0 reaches the ad helper; selecting any other page does nothing.
     */
    private void loadAdsForPage(int index) {
        if (index == 0) {
            adMobHelper.decideToShowAd();
        }
    }

    public void cleanUp() {
        // A second call finds viewPager null, throws NullPointerException on the first line, and
        // the catch only prints it.
        try {
            viewPager.removeOnPageChangeListener(this);
            context = null;
            adMobHelper = null;
            viewPager = null;
            AppLogger.logDebug("WearSpeakerPagerAdapter", "cleanUp()");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void selectPage(int index) {
        // If index differs from the current page, ViewPager reports the change to onPageSelected,
        // so selecting page 0 this way can also trigger the ad decision.
        viewPager.setCurrentItem(index);
    }

    public int getCurrentPosition() {
        return viewPager.getCurrentItem();
    }

}
