/*
 * Each test sends one or more phone messages through WatchTestSupport.fromPhone, which builds the
 * listener service, delivers the message and idles the main looper. It then checks where the
 * setting ended up: DataStore getters, the raw WATCH_STORE preferences, the shadow vibrator or the
 * application's broadcast log.
 */
package telrino.com.telrino.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import telrino.com.telrino.repository.DataStore;

/** The settings the phone sends to the watch's listener service. */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = "watch/AndroidManifest.xml")
public class WatchSettingsTest {
    private Application app;

    @Before
    public void setUp() {
        WatchTestSupport.reset();
        // The one application context, used for DataStore, the preferences file and system
        // services.
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void storesTheSettingsWithThePhonesDefaultsUntilSent() {
        // Before any message arrives, the store returns defaults: ask first, 1000 ms vibration,
        // timeout "0", random colour off and extended mode off.
        DataStore store = DataStore.getInstance(app);
        assertEquals("LOUD_SPEAKER_ASK_FIRST", store.getLoudSpeakerPreference());
        assertEquals("1000", store.getVibrateTime());
        assertEquals("0", store.getAdvTimeout());
        assertEquals("RANDOM_COLOR_OFF", store.getColor());
        assertFalse(store.isExtendedMode());

        WatchTestSupport.fromPhone("/PREFERENCE", "LOUD_SPEAKER_OFF");
        WatchTestSupport.fromPhone("/ABCDefgh", "true");
        WatchTestSupport.fromPhone("/ADV_TIMEOUT_MESSAGE_PATH", "2");
        WatchTestSupport.fromPhone("/RANDOM_COLOR_PATH_PURCHASE", "RANDOM_COLOR_ON");
        WatchTestSupport.fromPhone("/FEED_BACK_PREFERENCE_PATH", "FEEDBACK_ON");

        assertEquals("LOUD_SPEAKER_OFF", store.getLoudSpeakerPreference());
        assertTrue(store.isExtendedMode());
        assertEquals("2", store.getAdvTimeout());
        assertEquals("RANDOM_COLOR_ON", store.getColor());
        // Feedback is read directly from the WATCH_STORE preferences file under the key FEEDBACK,
        // not through a DataStore getter.
        assertEquals("FEEDBACK_ON", app.getSharedPreferences("WATCH_STORE", Context.MODE_PRIVATE)
                .getString("FEEDBACK", null));
    }

    @Test
    public void theAdvancedAskModeIsStoredAsThePlainOne() {
        // The advanced ask-first mode is expected to be stored as plain LOUD_SPEAKER_ASK_FIRST.
        WatchTestSupport.fromPhone("/PREFERENCE", "LOUD_SPEAKER_ADV_ASK_FIRST");

        assertEquals("LOUD_SPEAKER_ASK_FIRST", DataStore.getInstance(app).getLoudSpeakerPreference());
    }

    @Test
    public void vibrateTimeIsStoredThenVibratedThatLong() {
        // One message does two things: it stores "300" as a string and vibrates for 300 ms.
        WatchTestSupport.fromPhone("VIBRATE_TIME_PREFERENCE_PATH", "300");

        assertEquals("300", DataStore.getInstance(app).getVibrateTime());
        // The shadow vibrator records the length of the last vibration in milliseconds.
        assertEquals(300, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void micStatusAndAppOnPhoneAreBroadcastInsideTheApp() {
        WatchTestSupport.fromPhone("/TOGGLE_PHONE_MIC", "true");
        WatchTestSupport.fromPhone("/CHECK_IF_APP_IS_ON_PHONE_PATH", "YES_APP_IS_ON_PHONE");

        // Broadcasts are logged in the order they were sent, so index 0 comes from the mic message
        // and index 1 from the app-on-phone message.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("BROADCAST_MIC_STATUS", sent.get(0).getAction());
        assertTrue(sent.get(0).getBooleanExtra("MIC_STATUS", false));
        // The broadcast names the app's own package, which keeps it inside the app.
        assertEquals(app.getPackageName(), sent.get(0).getPackage());
        assertEquals("BROADCAST_IS_APP_ON_PHONE", sent.get(1).getAction());
        assertEquals("YES_APP_IS_ON_PHONE", sent.get(1).getStringExtra("IS_APP_ON_PHONE"));
    }
}
