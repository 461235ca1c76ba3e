/*
 * Drives the Home tab of a running MainActivity under Robolectric. Each test saves a speaker mode,
 * opens the app, then flips one of the three mode switches or sends the service's stop broadcast.
 * It then checks the saved mode, the value sent to the watch on /PREFERENCE, the title and
 * description, the speaker image colour, the switch states and the started or stopped
 * WearSpeakerService. Native graphics mode is used so that imageColor reads a real pixel from the
 * drawn speaker image. HomeTestSupport.reset runs before each test so singletons from an earlier
 * test do not carry its context into this one.
 */
package telrino.com.telrino.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telrino.com.telrino.TestSupport.anySent;
import static telrino.com.telrino.TestSupport.sent;
import static telrino.com.telrino.TestSupport.settle;
import static telrino.com.telrino.TestSupport.waitFor;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import telrino.com.telrino.MainActivity;
import telrino.com.telrino.R;
import telrino.com.telrino.services.WearSpeakerService;
import telrino.com.telrino.storage.PreferenceUtil;

/** The Home tab's speaker modes, chosen on the running phone app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeSpeakerModeTest {
    /**
     * Set by open; every helper below reads views from it, so open must run first in each test.
     */
    private MainActivity activity;
    private PreferenceUtil prefs;

    @Before
    public void setUp() {
        // Clears the app's singletons and the watch connection before anything reads preferences.
        HomeTestSupport.reset();
        prefs = PreferenceUtil.getInstance();
    }

    /** Opens the app with a saved mode and waits until Home shows it. */
    private void open(String savedMode, String shownTitle) {
        // The mode is saved before the activity is built so Home reads it on its first load.
        prefs.setLoudSpeakerState(savedMode);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home may fill the title after setup returns, so the test polls until the expected title
        // appears instead of reading it once.
        waitFor(() -> shownTitle.equals(title()));
    }

    private String title() {
        TextView view = activity.findViewById(R.id.current_setting_chosen);
        // Returns null while the view is absent, so the waitFor condition stays false instead of
        // throwing.
        return view == null ? null : view.getText().toString();
    }

    private Switch toggle(int id) {
        Switch view = activity.findViewById(id);
        // performClick flips the switch and runs its change listener, as a tap would.
        view.performClick();
        return view;
    }

    private boolean checked(int id) {
        return ((Switch) activity.findViewById(id)).isChecked();
    }

    private int imageColor() {
        ImageView image = activity.findViewById(R.id.the_speaker_image);
        // Reads the top-left pixel of the speaker bitmap; each mode draws the image in its own
        // colour, so the tests compare this one ARGB value.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
    }

    private boolean serviceCall(Intent intent) {
        // The null check is needed because Robolectric returns null once its queue of started or
        // stopped services is empty.
        return intent != null && WearSpeakerService.class.getName().equals(intent.getComponent().getClassName());
    }

    @Test
    public void speakerOnSwitchSavesSendsAndShowsTheOnModeAndStartsTheService() {
        open("LOUD_SPEAKER_OFF", "Speaker off");
        Application app = RuntimeEnvironment.getApplication();
        // Empties the started-service queue so that the final assertion sees only the service
        // started by the switch.
        while (shadowOf(app).getNextStartedService() != null) {
            // drop what opening the app started
        }

        toggle(R.id.enable_speaker_switch);
        waitFor(() -> "Speaker on".equals(title()));

        assertEquals("LOUD_SPEAKER_ON", prefs.getLoudSpeakerState());
        // The same mode string goes both to preferences and to the watch.
        assertEquals("LOUD_SPEAKER_ON", sent("/PREFERENCE"));
        assertEquals("Every call goes to the loudspeaker.",
                ((TextView) activity.findViewById(R.id.current_setting_desc)).getText().toString());
        assertEquals(0xFF43A047, imageColor());
        assertTrue(checked(R.id.enable_speaker_switch));
        assertFalse(checked(R.id.ask_my_wear_switch) || checked(R.id.answer_calls_automatically));
        // Turning the speaker on also sets the speaker-wake flag checked on the next line.
        assertTrue(serviceCall(shadowOf(app).getNextStartedService()));
        assertTrue(prefs.isSpeakerWakeEnabled());
    }

    @Test
    public void askFirstWithSyncOnSavesTheAdvancedAskMode() {
        // With this flag set, ask-first is saved as its advanced variant and the advanced label is
        // shown.
        prefs.setSpeakerFlag(true);
        open("LOUD_SPEAKER_ON", "Speaker on");

        toggle(R.id.ask_my_wear_switch);
        waitFor(() -> "Ask my wear first".equals(title()));

        assertEquals("LOUD_SPEAKER_ADV_ASK_FIRST", prefs.getLoudSpeakerState());
        assertEquals("LOUD_SPEAKER_ADV_ASK_FIRST", sent("/PREFERENCE"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.advanced_textView).getVisibility());
        assertEquals(0xFF8E24AA, imageColor());
        // Ask-first keeps the speaker switch on alongside it.
        assertTrue(checked(R.id.ask_my_wear_switch) && checked(R.id.enable_speaker_switch));
    }

    @Test
    public void answerCallsSwitchTurnsOnAutoAnswerWithTheSpeaker() {
        open("LOUD_SPEAKER_ON", "Speaker on");

        toggle(R.id.answer_calls_automatically);
        waitFor(() -> "Answer calls automatically".equals(title()));

        // Auto-answer is recorded through the advanced-ask flag, and the speaker switch stays on
        // with it.
        assertTrue(prefs.isAdvancedAskEnabled());
        assertTrue(checked(R.id.answer_calls_automatically) && checked(R.id.enable_speaker_switch));
        assertFalse(checked(R.id.ask_my_wear_switch));

        // A second click undoes the first, clears the flag and returns to the plain on mode.
        toggle(R.id.answer_calls_automatically);
        waitFor(() -> "Speaker on".equals(title()));
        assertFalse(prefs.isAdvancedAskEnabled());
    }

    @Test
    public void speakerOffSwitchStopsTheServiceAndGreysTheMode() {
        open("LOUD_SPEAKER_ON", "Speaker on");
        Application app = RuntimeEnvironment.getApplication();

        toggle(R.id.enable_speaker_switch);
        waitFor(() -> "Speaker off".equals(title()));

        assertEquals("LOUD_SPEAKER_OFF", prefs.getLoudSpeakerState());
        assertEquals("LOUD_SPEAKER_OFF", sent("/PREFERENCE"));
        // The off title is drawn in the wl_gray colour resource.
        assertEquals(activity.getResources().getColor(R.color.wl_gray),
                ((TextView) activity.findViewById(R.id.current_setting_chosen)).getCurrentTextColor());
        assertEquals(0xFF9E9E9E, imageColor());
        // Turning the speaker off stops WearSpeakerService and clears the speaker-wake flag.
        assertTrue(serviceCall(shadowOf(app).getNextStoppedService()));
        assertFalse(prefs.isSpeakerWakeEnabled());
    }

    @Test
    public void reopeningShowsTheSavedModeWithoutSavingOrSendingAnything() {
        open("LOUD_SPEAKER_ASK_FIRST", "Ask my wear first");
        // The presenter sets the switches while busy, so their listeners save nothing.
        waitFor(() -> checked(R.id.ask_my_wear_switch));
        // settle lets pending work finish, so a late save or send would show up before the
        // negative checks.
        settle();

        assertTrue(checked(R.id.enable_speaker_switch));
        assertFalse(checked(R.id.answer_calls_automatically));
        assertEquals(0xFF1E88E5, imageColor());
        assertEquals("LOUD_SPEAKER_ASK_FIRST", prefs.getLoudSpeakerState());
        // Opening the app alone must not echo the saved mode back to the watch.
        assertFalse(anySent("/PREFERENCE"));
    }

    @Test
    public void theServiceStopBroadcastTurnsTheModeOff() {
        open("LOUD_SPEAKER_ON", "Speaker on");

        // The broadcast carries WearSpeakerService's stop action, the same one its notification
        // button sends; Home then turns the mode off, saves it and sends it to the watch.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(WearSpeakerService.Companion.getStopAction()));
        waitFor(() -> "Speaker off".equals(title()));

        assertEquals("LOUD_SPEAKER_OFF", prefs.getLoudSpeakerState());
        assertEquals("LOUD_SPEAKER_OFF", sent("/PREFERENCE"));
        assertFalse(checked(R.id.enable_speaker_switch));
    }
}
