/*
 * Implements a list row that tints its circle and fades its label depending on whether
 * WearableListView reports it at the centre. The child views are looked up once inflation
 * finishes, and the proximity callbacks then recolor them.
 */
package telrino.com.telrino;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.wearable.view.WearableListView;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WearableListItemLayout extends LinearLayout implements WearableListView.OnCenterProximityListener {

    private ImageView circle;
    private TextView label;
    /**
     * The resource holds a percentage, so for example 40 becomes an alpha of 0.4.
     */
    private final float fadedAlpha = getResources().getInteger(R.integer.action_text_faded_alpha) / 100f;
    private final int greyColor = getResources().getColor(R.color.grey);
    private final int activeColor = getResources().getColor(R.color.dark_blue);

    public WearableListItemLayout(Context context) {
        this(context, null);
    }

    public WearableListItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WearableListItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    public void onCenterPosition(boolean animate) {
        label.setAlpha(1f);
        // The circle's drawable has to be a GradientDrawable, otherwise this cast throws
        // ClassCastException.
        GradientDrawable bgShape = (GradientDrawable) circle.getDrawable();
        bgShape.setColor(activeColor);
    }

    @Override
    public void onNonCenterPosition(boolean animate) {
        GradientDrawable bgShape = (GradientDrawable)circle.getDrawable();
        bgShape.setColor(greyColor);
        label.setAlpha(fadedAlpha);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation, so the proximity callbacks rely on these lookups
        // having already run.
        circle = findViewById(R.id.circle);
        label = findViewById(R.id.name);
    }
}
