/*
 * Sets call states through the TelephonyManager shadow and checks how the speaker service reacts,
 * using the audio manager, preferences and app from CallTestBase. startService sets the speaker
 * mode, starts the service the way Home does and takes the telephony manager from it. call sets a
 * state and runs the main looper, so the listener acts at once. The tests cover saving and
 * restoring volume, the ask modes' watch messages, a headset and the off mode, auto-answer timing,
 * forcing the speaker through ForceLoudSpeakerActivity, and calls heard by the phone-state
 * receiver.
 */
package telrino.com.telrino.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telrino.com.telrino.TestSupport.sent;
import static telrino.com.telrino.TestSupport.waitFor;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;

import telrino.com.telrino.ForceLoudSpeakerActivity;
import telrino.com.telrino.services.ServiceUtils;
import telrino.com.telrino.services.WearSpeakerService;

/** Call states as the running speaker service (or the phone-state receiver) hears them. */
public class CallHandlingTest extends CallTestBase {
    private TelephonyManager telephony;

    @Before
    public void setUp() {
        // Each test starts at call volume 2, the value the assertions expect to be saved and
        // restored.
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 2, 0);
    }

    /** Starts the speaker service as Home does; it registers the call listener. */
    private void startService(String mode) {
        prefs.setLoudSpeakerState(mode);
        // startWearSpeaker only asks for the service and Robolectric does not run it, so the
        // started intent is taken and the service is built by hand with create and startCommand.
        ServiceUtils.Companion.startWearSpeaker(app);
        WearSpeakerService service = Robolectric.buildService(WearSpeakerService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        telephony = service.getSystemService(TelephonyManager.class);
    }

    private void call(int state) {
        shadowOf(telephony).setCallState(state, "5550100");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void speakerOnModeRaisesTheCallVolumeOnceAndRestoresItWhenTheCallEnds() {
        startService("LOUD_SPEAKER_ON");

        call(TelephonyManager.CALL_STATE_RINGING);
        // Ringing saves the volume that was set before the call.
        assertEquals(2, prefs.getVolumeBeforeCall());
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(audio.isSpeakerphoneOn());
        // Going off hook in speaker mode turns the speakerphone on and raises the call volume to
        // its maximum.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        // A second off-hook must keep the saved 2 rather than store the raised maximum, or hanging
        // up would leave the volume at maximum.
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(2, prefs.getVolumeBeforeCall());

        // Going idle turns the speaker off, restores volume 2 and clears the in-call flag.
        call(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        assertFalse(prefs.isInCall());
    }

    @Test
    public void askModesOpenAndCloseTheQuestionOnTheWatch() {
        startService("LOUD_SPEAKER_ASK_FIRST");
        // In the ask mode an off-hook sends an open message on the ask path instead of turning the
        // speaker on; idle then sends a close on the same path, which is waited for because sent
        // returns the last message on that path.
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals("MSG_OPEN_ACTIVITY", sent("/ASK_USER_SPEAKER"));
        assertFalse(audio.isSpeakerphoneOn());
        call(TelephonyManager.CALL_STATE_IDLE);
        waitFor(() -> "MSG_CLOSE_ACTIVITY".equals(sent("/ASK_USER_SPEAKER")));

        // The new mode takes effect at the next call without restarting the service.
        prefs.setLoudSpeakerState("LOUD_SPEAKER_ADV_ASK_FIRST");
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals("MSG_OPEN_ACTIVITY", sent("/ADV_ASK_USER_SPEAKER"));
    }

    @Test
    public void aMissedCallLetsTheNextCallSaveItsOwnVolume() {
        startService("LOUD_SPEAKER_ON");
        // A call that rings and ends unanswered must clear what it saved, so the next call saves 4
        // and restores 4, not the 2 from the missed call.
        call(TelephonyManager.CALL_STATE_RINGING);
        call(TelephonyManager.CALL_STATE_IDLE);

        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 4, 0);
        call(TelephonyManager.CALL_STATE_RINGING);
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        call(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
    }

    @Test
    public void aWiredHeadsetOrTheOffModeLeaveTheCallAlone() {
        startService("LOUD_SPEAKER_ON");
        // With a wired headset, or with the mode off, an answered call leaves the speaker off and
        // is not marked as in call.
        audio.setWiredHeadsetOn(true);
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(audio.isSpeakerphoneOn() || prefs.isInCall());

        audio.setWiredHeadsetOn(false);
        prefs.setLoudSpeakerState("LOUD_SPEAKER_OFF");
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(audio.isSpeakerphoneOn() || prefs.isInCall());
    }

    @Test
    public void autoAnswerIsTriedThreeSecondsAfterRingingWhenTheOptionIsOn() {
        prefs.enableAdvancedAsk();
        startService("LOUD_SPEAKER_ON");
        call(TelephonyManager.CALL_STATE_RINGING);

        // At 2900 ms nothing is accepted; the next 100 ms reaches 3000 ms, and the counting
        // TelecomManager records one accept.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(0, HomeTestSupport.CountingTelecomManager.accepted);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, HomeTestSupport.CountingTelecomManager.accepted);
    }

    @Test
    public void onAHuaweiPhoneTheSpeakerIsForcedUntilItIsOn() {
        // With this manufacturer the service does not turn the speaker on itself and instead
        // starts ForceLoudSpeakerActivity with the yes action.
        ShadowBuild.setManufacturer("HUAWEI");
        startService("LOUD_SPEAKER_ON");
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(audio.isSpeakerphoneOn());

        Intent force = shadowOf(app).getNextStartedActivity();
        assertEquals(ForceLoudSpeakerActivity.class.getName(), force.getComponent().getClassName());
        assertEquals("LOUD_SPEAKER_ON_ANSWER_YES", force.getAction());
        // Within 100 ms the activity turns the speaker on and finishes.
        ForceLoudSpeakerActivity activity = Robolectric.buildActivity(ForceLoudSpeakerActivity.class, force).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(audio.isSpeakerphoneOn());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theForcingActivityRetriesUntilTheSpeakerMatchesAndClosesAfterThreeSeconds() {
        Intent yes = new Intent(app, ForceLoudSpeakerActivity.class).setAction("LOUD_SPEAKER_ON_ANSWER_YES");
        ForceLoudSpeakerActivity retrying = Robolectric.buildActivity(ForceLoudSpeakerActivity.class, yes).setup().get();
        // Outside a call the speaker cannot be turned on yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // For 500 ms outside a call it keeps trying without finishing; once the call flag is set,
        // the next 100 ms turns the speaker on and finishes it.
        assertFalse(audio.isSpeakerphoneOn() || retrying.isFinishing());
        prefs.setInCall(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(audio.isSpeakerphoneOn() && retrying.isFinishing());

        prefs.setInCall(false);
        // With the no action the activity stays open at 2900 ms and has finished at 3000 ms.
        Intent no = new Intent(app, ForceLoudSpeakerActivity.class).setAction("LOUD_SPEAKER_ON_ANSWER_NO");
        ForceLoudSpeakerActivity never = Robolectric.buildActivity(ForceLoudSpeakerActivity.class, no).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(never.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(never.isFinishing());
        // Once closed, it tries no more: a call now would let a retry turn the speaker off.
        prefs.setInCall(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(audio.isSpeakerphoneOn());
    }

    @Test
    public void aCallHeardThroughThePhoneStateReceiverGetsTheSpeaker() {
        prefs.setLoudSpeakerState("LOUD_SPEAKER_ON");
        // With no service running, the broadcast reaches the phone-state receiver, which must
        // start listening, as the later states show; the telephony manager is then taken from the
        // app.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        telephony = app.getSystemService(TelephonyManager.class);

        call(TelephonyManager.CALL_STATE_RINGING);
        // Through the receiver a call saves the volume and turns the speaker on, just as the
        // service does.
        assertEquals(2, prefs.getVolumeBeforeCall());
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(audio.isSpeakerphoneOn());
    }
}
