package telrino.com.telrino;

import android.app.Activity;
import android.support.wearable.view.WearableListView;
import android.view.View;

/**
 * Base of the watch's list screens: the screen is its list's click listener, and it shows a wait
 * indicator (the layout's wait_indicator) while it waits for the phone.
 */
public abstract class WearableListActivity extends Activity implements AppComponent, WearableListView.ClickListener {

    protected void showWaiting() {
        findViewById(R.id.wait_indicator).setVisibility(View.VISIBLE);
    }

    protected void hideWaiting() {
        findViewById(R.id.wait_indicator).setVisibility(View.GONE);
    }
}
