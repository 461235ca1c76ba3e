/*
 * Builds a horizontally scrolling row of tab titles, one TextView per page of a ViewPager's
 * adapter, held inside a SlidingTabStrip child. setViewPager needs a pager that already has its
 * adapter: it clears the strip, registers a PageListener and fills the strip. A tap on a title
 * calls setCurrentItem on the pager, and the pager's scroll and selection callbacks then report
 * positions back. The listener uses them to move the strip's indicator and to scroll this view so
 * the current title's left edge reaches the start.
 */
package telrino.com.telrino.tabs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tab titles over a ViewPager, taken from the adapter's page titles. Tapping a title
 * moves the pager; scrolling the pager moves the strip's indicator.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /** Gives the indicator colour of each tab position. */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    /**
     * The only child of this scroll view, holding the titles in adapter order, so a child's index
     * equals its page position.
     */
    private final SlidingTabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * Read only while populateTabStrip builds the titles, so it must be set before setViewPager to
     * have any effect.
     */
    private boolean distributeEvenly;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setSelectedIndicatorColors(colors);
    }

    /** Binds the pager: one title a page, and the indicator follows the pager. */
    public void setViewPager(ViewPager viewPager) {
        // Clearing first keeps one title per page when a pager is bound again.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new PageListener());
        populateTabStrip();
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        // 12 dp converted to pixels and truncated: a density of 2.0 gives 24 px on every side, and
        // 1.5 gives 18.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each click listener captures its own final copy of the index, so each title moves
            // the pager to its own page.
            final int position = i;
            TextView tabView = new TextView(getContext());
            tabView.setGravity(Gravity.CENTER);
            tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tabView.setTypeface(Typeface.DEFAULT_BOLD);
            tabView.setAllCaps(true);
            tabView.setTextColor(Color.WHITE);
            tabView.setPadding(padding, padding, padding, padding);
            tabView.setText(adapter.getPageTitle(i));
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 splits the strip equally, so four titles on a 400 px strip
            // get 100 px each; otherwise each title keeps its text width and the strip may scroll.
            if (distributeEvenly) {
                tabStrip.addView(tabView,
                        new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            } else {
                tabStrip.addView(tabView);
            }
        }
        // Puts the indicator on the page already shown before any scroll callback arrives.
        tabStrip.setIndicatorPosition(viewPager.getCurrentItem(), 0f);
    }

    private void scrollToTab(int position, int offset) {
        View selectedChild = tabStrip.getChildAt(position);
        if (selectedChild != null) {
            scrollTo(selectedChild.getLeft() + offset, 0);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page on the left of the swipe, and positionOffset is the fraction
            // moved toward the next page, from 0 to below 1.
            View selectedTitle = tabStrip.getChildAt(position);
            if (selectedTitle == null) {
                return;
            }
            tabStrip.setIndicatorPosition(position, positionOffset);
            // The scroll follows the swipe in proportion: half way from page 1 to page 2, with
            // title 1 200 px wide, scrolls to title 1's left edge plus 100 px.
            scrollToTab(position, (int) (positionOffset * selectedTitle.getWidth()));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            // A selection, such as one from a tap, snaps the indicator and the scroll to the exact
            // title with no offset.
            tabStrip.setIndicatorPosition(position, 0f);
            scrollToTab(position, 0);
        }
    }
}
