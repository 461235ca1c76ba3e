/*
 * Draws the colored underline under the selected tab and a border along the bottom of a row of tab
 * views. The owning layout reports scroll progress through setIndicatorPosition. onDraw then moves
 * the underline's edges, and blends its color, between the selected tab and the next one in
 * proportion to that offset. The color comes from a custom colorizer when one is set, otherwise
 * from a default one that cycles through a color array.
 */
package telrino.com.telrino.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Allows complete control over the colors drawn in the tab layout. Set with
 * {@link #setCustomTabColorizer(SlidingTabLayout.TabColorizer)}.
 */
class SlidingTabStrip extends LinearLayout {

    private final int bottomBorderThickness;
    private final Paint bottomBorderPaint;

    private final int selectedIndicatorThickness;
    private final Paint selectedIndicatorPaint;

    private final int bottomBorderColor;

    private final SimpleTabColorizer defaultTabColorizer;
    private SlidingTabLayout.TabColorizer customTabColorizer;

    private int selectedPosition;
    private float selectionOffset;

    SlidingTabStrip(Context context) {
        this(context, null);
    }

    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default. Without this call the underline and border would
        // never be painted.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground,
                outValue, true);
        final int themeForegroundColor = outValue.data;

        // The border is the theme's foreground color at alpha 0x26, keeping its RGB channels.
        bottomBorderColor = withAlpha(themeForegroundColor,
                (byte) 0x26);

        defaultTabColorizer = new SimpleTabColorizer();
        defaultTabColorizer.setColors(0xFF33B5E5);

        // Zero thickness makes the border rectangle in onDraw run from height to height, so it
        // covers no pixels.
        bottomBorderThickness = (int) (0 * density);//bottom border

        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(bottomBorderColor);

        // 3 dp converted to pixels, for example 6 px at density 2.0.
        selectedIndicatorThickness = (int) (3 * density);
        selectedIndicatorPaint = new Paint();
    }

    private static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color),
                Color.blue(color));
    }

    // A ratio of 1.0 gives color1, 0.0 gives color2.
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        // The result is always opaque, because Color.rgb sets full alpha. For example, ratio 0.25
        // with red channels 200 and 0 gives 50.
        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * position is the tab being left, and positionOffset is the fraction of the way toward
     * position + 1. An offset of 0 draws the underline exactly under position.
     */
    void setIndicatorPosition(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        invalidate();
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        this.customTabColorizer = customTabColorizer;
        invalidate();
    }

    void setSelectedIndicatorColors(int... colors) {
        // Make sure that the custom colorizer is removed
        customTabColorizer = null;
        // The default colorizer keeps the varargs array as given. Passing no colors leaves a
        // zero-length array, and then getIndicatorColor divides by zero.
        defaultTabColorizer.setColors(colors);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        final SlidingTabLayout.TabColorizer tabColorizer = customTabColorizer != null
                ? customTabColorizer : defaultTabColorizer;
        // Thick colored underline below the current selection
        if (childCount > 0) {
            // selectedPosition must be a valid child index. Otherwise getChildAt returns null and
            // the next line fails.
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(selectedPosition);

            if (selectionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // nextColor is weighted by the offset, so the color moves fully to the next
                    // tab's color as the offset approaches 1.
                    color = blendColors(nextColor, color, selectionOffset);
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedPosition + 1);
                // Linear interpolation of both edges. With offset 0.25, a current tab at 0–100 and
                // a next tab at 100–200, the underline spans 25–125.
                left = (int) (selectionOffset * nextTitle.getLeft() +
                        (1.0f - selectionOffset) * left);
                right = (int) (selectionOffset * nextTitle.getRight() +
                        (1.0f - selectionOffset) * right);
            }

            selectedIndicatorPaint.setColor(color);

            canvas.drawRect(left, height - selectedIndicatorThickness, right,
                    height, selectedIndicatorPaint);
        }

        // Thin underline along the entire bottom edge
        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);
    }

    private static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
        private int[] colors;

        @Override
        public final int getIndicatorColor(int position) {
            // Colors repeat by position. With three colors, position 4 uses colors[1].
            return colors[position % colors.length];
        }

        void setColors(int... colors) {
            this.colors = colors;
        }
    }
}
