// Stand-in for WatchViewStub of the wearable support library (com.google.android.support:wearable,
// not served here): a frame that inflates the layout named by its rectLayout attribute (this host
// has a square screen) and then tells the OnLayoutInflatedListener. It inflates when the listener
// is set or when it is attached to a window, whichever comes first; a listener set later is told
// at once.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class WatchViewStub extends FrameLayout {

    public interface OnLayoutInflatedListener {
        void onLayoutInflated(WatchViewStub stub);
    }

    private final int rectLayout;
    private boolean inflated;
    private OnLayoutInflatedListener listener;

    public WatchViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
        int layout = 0;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("rectLayout".equals(attrs.getAttributeName(i))) {
                layout = attrs.getAttributeResourceValue(i, 0);
            }
        }
        rectLayout = layout;
    }

    public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        this.listener = listener;
        if (inflated) {
            listener.onLayoutInflated(this);
        }
        inflateLayout();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        inflateLayout();
    }

    private void inflateLayout() {
        if (inflated) {
            return;
        }
        inflated = true;
        LayoutInflater.from(getContext()).inflate(rectLayout, this, true);
        if (listener != null) {
            listener.onLayoutInflated(this);
        }
    }
}
