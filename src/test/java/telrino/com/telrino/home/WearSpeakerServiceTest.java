/*
 * Covers how WearSpeakerService starts. ServiceUtils queues the service's start intent and sets
 * the speaker-wake flag. The service built from that intent runs in the foreground with a stop
 * action and registers CallStateListener with telephony. The boot broadcast starts the service
 * only once the wake flag is set. HomeTestSupport.reset clears the CallStateListener singleton
 * first, so getInstance(app) below returns the instance made during this test.
 */
package telrino.com.telrino.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import telrino.com.telrino.listener.CallStateListener;
import telrino.com.telrino.services.ServiceUtils;
import telrino.com.telrino.services.WearSpeakerService;
import telrino.com.telrino.storage.PreferenceUtil;

/** WearSpeakerService in the foreground, and its start after boot. */
@RunWith(RobolectricTestRunner.class)
public class WearSpeakerServiceTest {
    private Application app;

    @Before
    public void setUp() {
        HomeTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void startingRunsTheServiceInTheForegroundListeningToCalls() {
        ServiceUtils.Companion.startWearSpeaker(app);
        Intent start = shadowOf(app).getNextStartedService();
        assertTrue(PreferenceUtil.getInstance().isSpeakerWakeEnabled());

        // The service is built from the queued intent, created and given one start command; idling
        // the main looper lets posted work run before the checks.
        WearSpeakerService service = Robolectric.buildService(WearSpeakerService.class, start)
                .create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Wear Speaker is on", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's first action sends the stop broadcast that Home listens for.
        assertEquals(WearSpeakerService.Companion.getStopAction(),
                shadowOf(notification.actions[0].actionIntent).getSavedIntent().getAction());
        TelephonyManager telephony = service.getSystemService(TelephonyManager.class);
        // Compared by identity: telephony must hold the singleton listener itself.
        assertTrue(shadowOf(telephony).getListener() == CallStateListener.getInstance(app));
    }

    @Test
    public void bootStartsTheServiceOnlyWhenTheSpeakerWakeFlagIsSet() {
        // The wake flag is not set yet, so boot starts nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        PreferenceUtil.getInstance().enableSpeakerWake();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WearSpeakerService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
