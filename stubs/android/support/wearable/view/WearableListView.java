// Stand-in for WearableListView of the wearable support library
// (com.google.android.support:wearable, not served here): a RecyclerView with its own vertical
// layout manager. A tap on a row goes to the ClickListener; the row the list is scrolled to
// (scrollToPosition, or the row nearest the middle once a drag settles) is told it is central, the
// other rows that they are not.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class WearableListView extends RecyclerView {

    public interface ClickListener {
        void onClick(ViewHolder holder);

        /**
         * This stub never calls this method, unlike the wearable library, which calls it when the
         * empty area above the first row is tapped.
         */
        void onTopEmptyRegionClick();
    }

    public interface OnCenterProximityListener {
        void onCenterPosition(boolean animate);

        void onNonCenterPosition(boolean animate);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract static class Adapter extends RecyclerView.Adapter<ViewHolder> {
    }

    private ClickListener clickListener;
    private int centralPosition;

    public WearableListView(Context context) {
        this(context, null);
    }

    public WearableListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WearableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public void scrollToPosition(int position) {
                centralPosition = position;
                super.scrollToPosition(position);
            }
        });
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(final View view) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onClick((ViewHolder) getChildViewHolder(v));
                        }
                    }
                });
                notifyProximity(view);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        for (int i = 0; i < getChildCount(); i++) {
            notifyProximity(getChildAt(i));
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || getChildCount() == 0) {
            return;
        }
        int middle = getHeight() / 2;
        View nearest = getChildAt(0);
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (Math.abs((child.getTop() + child.getBottom()) / 2 - middle)
                    < Math.abs((nearest.getTop() + nearest.getBottom()) / 2 - middle)) {
                nearest = child;
            }
        }
        centralPosition = getChildAdapterPosition(nearest);
        for (int i = 0; i < getChildCount(); i++) {
            notifyProximity(getChildAt(i));
        }
    }

    private void notifyProximity(View view) {
        if (view instanceof OnCenterProximityListener) {
            if (getChildAdapterPosition(view) == centralPosition) {
                ((OnCenterProximityListener) view).onCenterPosition(false);
            } else {
                ((OnCenterProximityListener) view).onNonCenterPosition(false);
            }
        }
    }
}
