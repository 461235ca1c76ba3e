/*
 * Robolectric checks of the watch's advanced call prompt, run against the watch manifest. setUp
 * resets the watch fakes and delivers the phone's open message on the advanced-ask path. It then
 * builds the activity from the intent that message started, so each test works on the prompt the
 * phone opened. Tests click the speaker, mic and hang-up buttons and read the last payload sent on
 * a path with sent. They advance the main looper to drive the dimming timer and identify button
 * icons by the drawable resource they were created from.
 */
package telrino.com.telrino.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telrino.com.telrino.TestSupport.sent;
import static telrino.com.telrino.TestSupport.waitFor;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import telrino.com.telrino.AdvancedAskActivity;
import telrino.com.telrino.R;
import telrino.com.telrino.repository.DataStore;

/** The advanced call prompt: speaker, mic and hang-up, and the dimming. */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = "watch/AndroidManifest.xml")
public class AdvancedAskActivityTest {
    private AdvancedAskActivity prompt;

    @Before
    public void setUp() {
        WatchTestSupport.reset();
        WatchTestSupport.fromPhone("/ADV_ASK_USER_SPEAKER", "MSG_OPEN_ACTIVITY");
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        prompt = Robolectric.buildActivity(AdvancedAskActivity.class, opened).setup().get();
    }

    private int icon(int id) {
        // getCreatedFromResId gives the R.drawable id the button's current drawable was inflated
        // from, so icons can be compared against resource ids.
        return shadowOf(((ImageView) prompt.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theSpeakerButtonTogglesYesAndNoWithItsIcon() {
        // The first click sends the YES payload and shows the on icon; a second click must send a
        // payload ending in NO and switch to the off icon.
        prompt.findViewById(R.id.loud_speaker_button).performClick();
        assertEquals("LOUD_SPEAKER_ON_ANSWER_YES", sent("/TOGGLE_ACTIVE_CALL_VOL"));
        assertEquals(R.drawable.speaker_button_image, icon(R.id.loud_speaker_button));

        prompt.findViewById(R.id.loud_speaker_button).performClick();
        waitFor(() -> sent("/TOGGLE_ACTIVE_CALL_VOL").endsWith("NO"));
        assertEquals(R.drawable.speaker_button_image_off, icon(R.id.loud_speaker_button));
    }

    @Test
    public void theMicShowsTheSpinnerUntilThePhoneSendsItsStatus() {
        // A mic click sends "true" and swaps the button for a spinner. The spinner stays until the
        // phone answers on the same path, and the answer "true" brings back the button with the
        // mic-off icon.
        prompt.findViewById(R.id.mic).performClick();

        assertEquals("true", sent("/TOGGLE_PHONE_MIC"));
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.mic_spinner).getVisibility());
        assertEquals(View.GONE, prompt.findViewById(R.id.mic).getVisibility());

        WatchTestSupport.fromPhone("/TOGGLE_PHONE_MIC", "true");

        assertEquals(View.GONE, prompt.findViewById(R.id.mic_spinner).getVisibility());
        assertEquals(R.drawable.ic_mic_off, icon(R.id.mic));
    }

    @Test
    public void hangUpEndsTheCallAndCloses() {
        prompt.findViewById(R.id.hangup_button).performClick();

        // The payload sent on the end-call path is the path string itself.
        assertEquals("/END_CALL", sent("/END_CALL"));
        assertTrue(prompt.isFinishing());
    }

    @Test
    public void withTimeoutZeroTheScreenDimsAfter30sAndATapRestoresIt() {
        // With no timeout stored after reset, 30 seconds of idle main looper must drop window
        // brightness to 0. Any button click must raise it back to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(0f, prompt.getWindow().getAttributes().screenBrightness, 0f);

        prompt.findViewById(R.id.loud_speaker_button).performClick();
        assertEquals(1f, prompt.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void anotherTimeoutKeepsTheScreenBright() {
        // A timeout of "1" is stored before a second prompt is built without an intent. A
        // brightness below zero means the window uses the system default, so the screen stays
        // undimmed after the same 30 seconds.
        DataStore.getInstance(prompt).setAdvTimeout("1");
        AdvancedAskActivity bright = Robolectric.buildActivity(AdvancedAskActivity.class).setup().get();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

        assertTrue(bright.getWindow().getAttributes().screenBrightness < 0f);
    }
}
