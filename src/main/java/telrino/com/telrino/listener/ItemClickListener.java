/*
 * Reports a tap on a RecyclerView row with the row's view and adapter position.
 * onInterceptTouchEvent finds the child under each touch, feeds the event to a GestureDetector
 * that answers true only at the end of a single tap, and then calls OnItemClickListener and
 * consumes the event; every other event passes on to the list.
 */
package telrino.com.telrino.listener;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Touch listener for a RecyclerView that reports a tap on a row with the row's adapter position.
 */
public class ItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;

    public ItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            // Returning true only here means scrolls and long presses never count as clicks.
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // Because of &&, events over empty space are never fed to the detector.
        if (child != null && gestureDetector.onTouchEvent(e)) {
            int position = recyclerView.getChildAdapterPosition(child);
            // A row with no adapter position, such as one being removed, is not reported and the
            // event is not consumed.
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemClick(child, position);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
