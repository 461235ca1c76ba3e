/*
 * Robolectric checks of the watch prompt the phone opens for an incoming call, run against the
 * watch manifest. openedByThePhone delivers a phone message, asserts that it started AskActivity,
 * and builds the activity from that intent. Other tests build the activity directly and then send
 * messages or advance the main looper. Colour is read from the root layout's background, and the
 * stored colour setting is shared by every open prompt.
 */
package telrino.com.telrino.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telrino.com.telrino.TestSupport.sent;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import telrino.com.telrino.AskActivity;
import telrino.com.telrino.R;
import telrino.com.telrino.repository.DataStore;

/** The prompt the phone opens when a call comes in (AskActivity), and its colours. */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = "watch/AndroidManifest.xml")
public class AskActivityTest {
    private Application app;

    @Before
    public void setUp() {
        WatchTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private AskActivity openedByThePhone(String path, String data) {
        WatchTestSupport.fromPhone(path, data);
        Intent opened = shadowOf(app).getNextStartedActivity();
        // Guards that the phone message starts AskActivity and not another screen before the
        // intent is used to build it.
        assertEquals(AskActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(AskActivity.class, opened).setup().get();
    }

    private static int background(AskActivity ask) {
        // The cast assumes a plain colour background; any other drawable fails the test with a
        // ClassCastException rather than a wrong colour.
        return ((ColorDrawable) ask.findViewById(R.id.ask_activity_layout).getBackground()).getColor();
    }

    @Test
    public void opensKeepsTheScreenOnAndTheSpeakerButtonSendsYes() {
        // The vibrate time is stored as a string. The prompt must vibrate for exactly that many
        // milliseconds, here 700.
        DataStore.getInstance(app).setVibrateTime("700");
        AskActivity ask = openedByThePhone("/ASK_USER_SPEAKER", "MSG_OPEN_ACTIVITY");

        // The keep-screen-on bit must be set in the window flags.
        assertTrue((ask.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(700, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        ask.findViewById(R.id.loud_speaker_button).performClick();

        // One speaker tap sends the YES payload, shows "Speaker On" and closes the prompt.
        assertEquals("LOUD_SPEAKER_ON_ANSWER_YES", sent("/TOGGLE_ACTIVE_CALL_VOL"));
        assertEquals("Speaker On", ShadowToast.getTextOfLatestToast());
        assertTrue(ask.isFinishing());
    }

    @Test
    public void theCloseMessageClosesIt() {
        AskActivity ask = Robolectric.buildActivity(AskActivity.class).setup().get();

        // The prompt is already open when the close message arrives, so it must react to phone
        // messages while it is showing.
        WatchTestSupport.fromPhone("/ASK_USER_SPEAKER", "MSG_CLOSE_ACTIVITY");

        assertTrue(ask.isFinishing());
    }

    @Test
    public void closesAfterThirtySeconds() {
        AskActivity ask = Robolectric.buildActivity(AskActivity.class).setup().get();

        // Idling the main looper for 30 seconds must be enough for the prompt to close itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

        assertTrue(ask.isFinishing());
    }

    @Test
    public void aDemoColourIsStoredAndShownOnTheOpenPrompt() {
        AskActivity ask = Robolectric.buildActivity(AskActivity.class).setup().get();

        // One prompt is open before the demo message and a second is opened by it. The string
        // "#FF0000" is stored as given, and both prompts must show it, since it parses to
        // Color.RED.
        AskActivity opened = openedByThePhone("/RANDOM_COLOR_DEMO_PATH", "#FF0000");

        assertEquals("#FF0000", DataStore.getInstance(app).getColor());
        assertEquals(Color.RED, background(ask));
        assertEquals(Color.RED, background(opened));
    }

    @Test
    public void randomColoursChangeEvery1200msAndStopWithTheScreen() {
        // With RANDOM_COLOR_ON stored, the colour must change within one 1200 ms period. After
        // destroy, two more periods must leave the last colour in place, showing the timer stopped
        // with the screen.
        DataStore.getInstance(app).setColor("RANDOM_COLOR_ON");
        ActivityController<AskActivity> controller = Robolectric.buildActivity(AskActivity.class).setup();
        AskActivity ask = controller.get();
        int first = background(ask);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        int second = background(ask);
        assertNotEquals(first, second);

        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertEquals(second, background(ask));
    }

    @Test
    public void colourOffShowsNone() {
        AskActivity ask = Robolectric.buildActivity(AskActivity.class).setup().get();

        // With no colour stored after reset, the background is transparent.
        assertEquals(Color.TRANSPARENT, background(ask));
    }
}
