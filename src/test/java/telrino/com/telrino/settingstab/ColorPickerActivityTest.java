/*
 * Tests ColorPickerActivity against a list of 139 named colours. Picking a row stores its hex key
 * in PreferenceUtil, shows the colour's name, unchecks Off and sends the key to the watch.
 * Stopping the screen then sends a close message. With the speaker flag and a call in progress,
 * Random goes out on the advanced path and stopping adds no close message. A stored key is shown
 * again when the screen opens. Each test resets shared state first and sets preferences before
 * opening, because the activity reads them as it starts.
 */
package telrino.com.telrino.settingstab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static telrino.com.telrino.TestSupport.sent;
import static telrino.com.telrino.TestSupport.settle;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.wearable.Wearable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import telrino.com.telrino.ColorPickerActivity;
import telrino.com.telrino.R;
import telrino.com.telrino.storage.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerActivityTest {
    /**
     * Kept so tests can drive pause and stop after opening.
     */
    private ActivityController<ColorPickerActivity> controller;
    private ColorPickerActivity activity;

    @Before
    public void start() {
        SettingsTestSupport.reset();
    }

    /**
     * Must be called after a test's preferences are set, since the activity reads them during
     * setup.
     */
    private void open() {
        controller = Robolectric.buildActivity(ColorPickerActivity.class).setup();
        activity = controller.get();
    }

    private String colorName() {
        return ((TextView) activity.findViewById(R.id.color_name)).getText().toString();
    }

    /**
     * Sends a real touch down and up to the RecyclerView so its own item-touch handling sees a
     * tap; the point is 5 px in from the row's left edge and at its vertical centre.
     */
    private void tap(RecyclerView list, int position) {
        // getChildAt counts laid-out child views, which matches the adapter position only while
        // the list is unscrolled.
        View row = list.getChildAt(position);
        float x = row.getLeft() + 5;
        float y = (row.getTop() + row.getBottom()) / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void pickingANamedColourStoresShowsAndSendsItThenLeavingClosesTheDemo() {
        open();
        assertTrue(((RadioButton) activity.findViewById(R.id.color_off)).isChecked());
        RecyclerView list = activity.findViewById(R.id.color_picker_list);
        // Index 0 is AliceBlue and index 2, tapped below, is Aqua.
        assertEquals(139, list.getAdapter().getItemCount());
        assertEquals("AliceBlue", ((TextView) list.getChildAt(0).findViewById(R.id.color_title)).getText());

        tap(list, 2);

        assertEquals("Aqua", colorName());
        assertEquals("#00FFFF", PreferenceUtil.getInstance().getRandomColorKey());
        assertFalse(((RadioButton) activity.findViewById(R.id.color_off)).isChecked());
        // The chosen hex key goes to the watch on the plain demo path because sync is off.
        assertEquals("#00FFFF", sent("/RANDOM_COLOR_DEMO_PATH"));

        controller.pause().stop();
        // Stopping the screen outside a call tells the watch to close its demo.
        assertEquals("MSG_CLOSE_ACTIVITY", sent("/ASK_USER_SPEAKER"));
    }

    @Test
    public void randomWithSyncOnGoesOnTheAdvancedPathAndNoCloseDuringACall() {
        PreferenceUtil.getInstance().setSpeakerFlag(true);
        PreferenceUtil.getInstance().setInCall(true);
        open();

        activity.findViewById(R.id.color_random).performClick();

        assertEquals("RANDOM_COLOR_ON", PreferenceUtil.getInstance().getRandomColorKey());
        assertEquals("", colorName());
        // Random has no colour name, so the label is empty, and the speaker flag sends the key on
        // the ADV path.
        assertEquals("RANDOM_COLOR_ON", sent("/RANDOM_COLOR_DEMO_ADV_PATH"));
        controller.pause().stop();
        // Stopping during a call must leave one message on record; a close message would make it
        // two.
        settle();
        assertEquals(1, Wearable.sentMessages().size());
    }

    @Test
    public void aStoredColourIsShownAgainWhenTheScreenOpens() {
        // Stored before open so the screen restores it; neither Random nor Off is then checked.
        PreferenceUtil.getInstance().setRandomColorKey("#FF0000");
        open();
        assertEquals("Red", colorName());
        assertFalse(((RadioButton) activity.findViewById(R.id.color_random)).isChecked());
        assertFalse(((RadioButton) activity.findViewById(R.id.color_off)).isChecked());
    }
}
