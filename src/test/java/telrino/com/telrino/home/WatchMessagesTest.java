/*
 * Hands messages from the watch straight to ListenForWearableMessagesService.onMessageReceived,
 * one path per test. It checks how the phone reacts: stored preferences, audio and microphone
 * state, calls ended through the counting telecom shadow, activities started and replies sent back
 * to the watch. CallTestBase supplies a fresh app, AudioManager and preferences, and JUnit runs
 * its @Before ahead of this class's, so the service is built only after the singletons are reset.
 * The contacts, call-log and favourites tests first load rows into the content resolver or the
 * app's database, then decode the JSON the service sends.
 */
package telrino.com.telrino.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telrino.com.telrino.TestSupport.sent;
import static telrino.com.telrino.TestSupport.waitFor;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.widget.TextView;

import com.google.android.gms.wearable.Wearable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import telrino.com.telrino.ForceLoudSpeakerActivity;
import telrino.com.telrino.MainActivity;
import telrino.com.telrino.R;
import telrino.com.telrino.WearApplication;
import telrino.com.telrino.products.CallLog;
import telrino.com.telrino.products.Contact;
import telrino.com.telrino.products.PhoneNumber;
import telrino.com.telrino.services.ListenForWearableMessagesService;
import telrino.com.telrino.services2.CallLogsJson;
import telrino.com.telrino.services2.ContactsJson;

/** What the phone does with each message from the watch, handed to its listener service. */
public class WatchMessagesTest extends CallTestBase {
    /**
     * Built by setUp for each test; deliver calls it directly.
     */
    private ListenForWearableMessagesService service;

    @Before
    public void setUp() {
        service = Robolectric.buildService(ListenForWearableMessagesService.class).create().get();
    }

    private void deliver(String path, String payload) {
        // Every message comes from the node named "watch", which HomeTestSupport.reset connects,
        // and the payload string is sent as its default-charset bytes.
        service.onMessageReceived(new Wearable.Message("watch", path, payload.getBytes()));
    }

    private static RoboCursor rows(String[] columns, Object[]... rows) {
        // Builds a cursor whose column names and row values the shadow content resolver returns
        // for one URI.
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(columns));
        cursor.setResults(rows);
        return cursor;
    }

    @Test
    public void preferenceStoresTheModeConfirmsItAndHomeShowsIt() {
        // Registers a 500 ms clip for the default notification sound so MediaPlayer can load it;
        // the create listener captures the player the app makes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo(500, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        // Notification volume starts at 2 so that both the raise to maximum and the later restore
        // can be seen.
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 2, 0);
        prefs.setLoudSpeakerState("LOUD_SPEAKER_ON");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = home.findViewById(R.id.current_setting_chosen);
        waitFor(() -> "Speaker on".equals(title.getText().toString()));

        deliver("/PREFERENCE", "LOUD_SPEAKER_OFF");

        assertEquals("LOUD_SPEAKER_OFF", prefs.getLoudSpeakerState());
        // A mode set from the watch is confirmed on the phone by a 100 ms vibration, the
        // notification sound and a raise of the notification volume to its maximum.
        assertEquals(100, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION),
                audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        waitFor(() -> "Speaker off".equals(title.getText().toString()));
        // After one second of main-looper time the volume is back at the starting 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
    }

    @Test
    public void askFirstBecomesAdvancedWhenSyncIsOnAndUnknownModesChangeNothing() {
        prefs.setSpeakerFlag(true);
        // With sync on, ask-first is stored as LOUD_SPEAKER_ADV_ASK_FIRST; the next mode is not
        // one the app knows, so the stored value stays as it was.
        deliver("/PREFERENCE", "LOUD_SPEAKER_ASK_FIRST");
        assertEquals("LOUD_SPEAKER_ADV_ASK_FIRST", prefs.getLoudSpeakerState());
        deliver("/PREFERENCE", "LOUD_SPEAKER_LOUDER");
        assertEquals("LOUD_SPEAKER_ADV_ASK_FIRST", prefs.getLoudSpeakerState());
    }

    @Test
    public void answerYesOrNoTurnsTheSpeakerOnOrOffDuringACall() {
        // Marks a call as in progress before the answers arrive.
        prefs.setInCall(true);
        deliver("/TOGGLE_ACTIVE_CALL_VOL", "LOUD_SPEAKER_ON_ANSWER_YES");
        // YES turns the speakerphone on, and NO turns it off again.
        assertTrue(audio.isSpeakerphoneOn());
        deliver("/TOGGLE_ACTIVE_CALL_VOL", "LOUD_SPEAKER_ON_ANSWER_NO");
        assertTrue(!audio.isSpeakerphoneOn());
    }

    @Test
    public void onAHuaweiPhoneAnAnswerTheSpeakerDidNotFollowIsForced() {
        // No call is marked here; with this manufacturer set, the YES answer starts
        // ForceLoudSpeakerActivity, which carries the answer string as its action.
        ShadowBuild.setManufacturer("HUAWEI");
        deliver("/TOGGLE_ACTIVE_CALL_VOL", "LOUD_SPEAKER_ON_ANSWER_YES");
        Intent force = shadowOf(app).getNextStartedActivity();
        assertEquals(ForceLoudSpeakerActivity.class.getName(), force.getComponent().getClassName());
        assertEquals("LOUD_SPEAKER_ON_ANSWER_YES", force.getAction());
    }

    @Test
    public void endCallEndsTheCallNowAndAgainASecondLater() {
        deliver("/END_CALL", "");
        // The first end happens at once; a second, queued on the main looper, follows after one
        // second of looper time.
        assertEquals(1, HomeTestSupport.CountingTelecomManager.ended);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, HomeTestSupport.CountingTelecomManager.ended);
    }

    @Test
    public void callNumberDialsTheContactsNumberAndAnEmptyPayloadDialsNothing() {
        // The contact gets one number, which is also its number to call, and the dialled URI is
        // built from that number.
        Contact contact = new Contact();
        contact.setFirstName("Ann");
        contact.setDisplayName("7");
        contact.setLookupKey("ann-key");
        PhoneNumber number = new PhoneNumber();
        number.setPhoneNumber("5550100");
        contact.addPhoneNumber(number);
        contact.setNumberToCall(number);

        deliver("/CALL_NUMBER_PATH", new ContactsJson().toJson(Collections.singletonList(contact)));
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550100", call.getDataString());

        // An empty contact list leaves the started-activity queue empty, because the earlier call
        // intent was already taken off it.
        deliver("/CALL_NUMBER_PATH", new ContactsJson().toJson(Collections.<Contact>emptyList()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void syncContactsSendsThePhonesContactsWithNumbers() {
        // Two contacts, and only Ann is flagged with a phone number; her number sits in the phone
        // table under contact_id 7, which matches her _id.
        shadowOf(app.getContentResolver()).setCursor(ContactsContract.Contacts.CONTENT_URI, rows(
                new String[]{"_id", "lookup", "display_name", "has_phone_number"},
                new Object[]{"7", "ann-key", "Ann", "1"}, new Object[]{"8", "bob-key", "Bob", "0"}));
        shadowOf(app.getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, rows(
                new String[]{"contact_id", "data1"}, new Object[]{"7", "5550100"}));

        deliver("/SYNC_CONTACTS_PATH", "");

        // Bob, flagged "0", is left out, so exactly one contact comes back.
        List<Contact> contacts = new ContactsJson().fromJson(sent("/CONTACTS_PAYLOAD_PATH"));
        assertEquals(1, contacts.size());
        assertEquals("Ann", contacts.get(0).getFirstName());
        assertEquals("5550100", contacts.get(0).getPhoneNumbers().get(0).getPhoneNumber());
    }

    @Test
    public void syncFavoritesSendsTheStoredFavorites() {
        // Inserts a favourite straight into the app's database; the reply on the same path carries
        // its lookup key as JSON.
        WearApplication.getInstance().getDatabase().execSQL(
                "INSERT INTO FAVORITES (PK_LOOKUP_KEY, ORDER_INDEX) VALUES (?, ?)", new Object[]{"ann-key", 1});
        deliver("/SYNC_FAVORITES_PATH", "");
        assertTrue(sent("/SYNC_FAVORITES_PATH").contains("\"lookupKey\":\"ann-key\""));
    }

    @Test
    public void syncCallLogsSendsThePhonesCallLog() {
        // Three call-log rows, one of each type, the last with no cached name.
        shadowOf(app.getContentResolver()).setCursor(Calls.CONTENT_URI, rows(
                new String[]{Calls.NUMBER, Calls.CACHED_NAME, Calls.TYPE, Calls.DATE},
                new Object[]{"5550100", "Ann", Calls.OUTGOING_TYPE, 1700000000000L},
                new Object[]{"5550101", "Bob", Calls.INCOMING_TYPE, 1690000000000L},
                new Object[]{"5550102", null, Calls.MISSED_TYPE, 1680000000000L}));

        deliver("/SYNC_CALL_LOGS_PATH", "");

        List<CallLog> logs = CallLogsJson.fromJson(sent("/SYNC_CALL_LOGS_PATH"));
        assertEquals(3, logs.size());
        assertEquals("5550100", logs.get(0).getNumber());
        assertEquals("Ann", logs.get(0).getName());
        // Call types arrive as their names, in the order the cursor gave the rows.
        assertEquals("OUTGOING", logs.get(0).getType());
        assertEquals("INCOMING", logs.get(1).getType());
        assertEquals("MISSED", logs.get(2).getType());
        // The formatted date is checked only for containing "23".
        assertTrue(logs.get(0).getDate().contains("23"));
    }

    @Test
    public void toggleMicMutesDuringACallAndReportsTheState() {
        // With a call in progress, a "true" payload mutes the microphone, and the resulting state
        // is echoed back on the same path.
        prefs.setInCall(true);
        deliver("/TOGGLE_PHONE_MIC", "true");
        assertTrue(audio.isMicrophoneMute());
        assertEquals("true", sent("/TOGGLE_PHONE_MIC"));
    }

    @Test
    public void openOnPlayOpensTheStorePage() {
        deliver("/OPEN_WEAR_SPEAKER_ON_PLAY", "");
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link names the app's own package.
        assertEquals("market://details?id=telrino.com.telrino", store.getDataString());
    }

    @Test
    public void checkIfAppIsOnPhoneAnswersYes() {
        deliver("/CHECK_IF_APP_IS_ON_PHONE_PATH", "");
        // The reply goes back on the same path the question came on.
        assertEquals("YES_APP_IS_ON_PHONE", sent("/CHECK_IF_APP_IS_ON_PHONE_PATH"));
    }
}
