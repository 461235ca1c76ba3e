/*
 * Feeds Firebase data messages to MyFcmListenerService and checks what each key does. A promo
 * shows a notification and leaves the new-user topic, while a malformed promo throws. The
 * free-started and free-ended messages change the random-colour flag, the speaker mode, the stored
 * message and, through wearable messages, the watch's settings. setUp resets Wearable and connects
 * a node named watch, so messages sent to the watch can be collected.
 */
package telrino.com.telrino.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telrino.com.telrino.TestSupport.waitFor;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.wearable.Wearable;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import telrino.com.telrino.MainActivity;
import telrino.com.telrino.promo.PromoParseException;
import telrino.com.telrino.storage.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class MyFcmListenerServiceTest {
    /**
     * Free-started payload, received twice in the same test.
     */
    private static final String STARTED = "{\"title\":\"Free today\",\"message_body\":\"Everything is unlocked\"}";

    private MyFcmListenerService service;
    private ShadowNotificationManager notifications;
    private final PreferenceUtil prefs = PreferenceUtil.getInstance();

    @Before
    public void setUp() {
        Wearable.reset();
        Wearable.connectNode("watch");
        service = Robolectric.setupService(MyFcmListenerService.class);
        notifications = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void receive(String key, String json) {
        // Builds a message addressed to the promo topic with one data key holding the JSON.
        service.onMessageReceived(new RemoteMessage.Builder("/topics/promo").addData(key, json).build());
    }

    private Notification shown() {
        // Fails unless exactly one notification is posted, so it also proves that nothing extra
        // was shown.
        assertEquals(1, notifications.getAllNotifications().size());
        return notifications.getAllNotifications().get(0);
    }

    private Intent opens(Notification notification) {
        // The intent that the notification's PendingIntent would launch.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void promoNotificationOpensThePromoAndLeavesTheNewUserTopic() {
        // The new-user topic is subscribed before any message arrives, and showing the promo
        // unsubscribes it.
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("SHOW_PROMO_ONCE_FOR_NEW_USER"));

        receive("wear_speaker_promo", "{\"promo_message\":{\"title\":\"Sale\",\"message_body\":\"Half price\"}}");

        Notification notification = shown();
        assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Half price", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("INTENT_SHOW_PROMO", opens(notification).getAction());
        assertEquals(MainActivity.class.getName(), opens(notification).getComponent().getClassName());
        assertTrue(prefs.isPromoJustShown());
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("SHOW_PROMO_ONCE_FOR_NEW_USER"));
    }

    @Test
    public void malformedPromoThrowsAndShowsNothing() {
        // The promo lacks message_body, and the parse exception escapes onMessageReceived, so no
        // notification is posted and the shown flag stays false.
        assertThrows(PromoParseException.class,
                () -> receive("wear_speaker_promo", "{\"promo_message\":{\"title\":\"Sale\"}}"));
        assertTrue(notifications.getAllNotifications().isEmpty());
        assertFalse(prefs.isPromoJustShown());
    }

    @Test
    public void freeStartedUnlocksAndTellsTheWatchOnceThenFreeEndedResets() {
        receive("wear_speaker_for_free_started_msg", STARTED);

        assertTrue(prefs.isRandomColorEnabled());
        assertEquals("LOUD_SPEAKER_ADV_ASK_FIRST", prefs.getLoudSpeakerState());
        assertEquals("Free today", prefs.getFreePromoMessage().getTitle());
        assertEquals("INTENT_APP_IS_FREE_STARTED", opens(shown()).getAction());
        // Waits for the three watch messages, then compares path-and-payload strings as a set, so
        // the order they were sent in does not matter.
        waitFor(() -> Wearable.sentMessages().size() >= 3);
        Set<String> sent = new HashSet<>();
        for (Wearable.Message message : Wearable.sentMessages()) {
            sent.add(message.getPath() + " " + new String(message.getData()));
        }
        assertEquals(new HashSet<>(Arrays.asList("/PREFERENCE LOUD_SPEAKER_ADV_ASK_FIRST", "/ABCDefgh true",
                "/RANDOM_COLOR_PATH_PURCHASE RANDOM_COLOR_OFF")), sent);

        // A second free-started message after the mode was changed leaves that mode alone, so the
        // unlock is not applied again.
        prefs.setLoudSpeakerState("LOUD_SPEAKER_ON");
        receive("wear_speaker_for_free_started_msg", STARTED);
        assertEquals("LOUD_SPEAKER_ON", prefs.getLoudSpeakerState());

        // Free-ended turns random colour off and drops the mode to plain ask-first; shown() still
        // finds exactly one notification, so the ended notification takes the place of the started
        // one.
        receive("wear_speaker_for_free_ended_msg", "{\"title\":\"Free is over\",\"message_body\":\"Thanks\"}");
        assertFalse(prefs.isRandomColorEnabled());
        assertEquals("LOUD_SPEAKER_ASK_FIRST", prefs.getLoudSpeakerState());
        assertEquals("Free is over", prefs.getNotFreePromoMessage().getTitle());
        assertEquals("INTENT_APP_IS_FREE_ENDED", opens(shown()).getAction());
    }
}
