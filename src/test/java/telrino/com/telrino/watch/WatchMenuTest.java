/*
 * Each test feeds settings to the watch as phone messages through WatchTestSupport.fromPhone,
 * which passes them to the listener service and from there into DataStore. Only then does it build
 * MyActivity with Robolectric, so the menu starts from those values. It then reads the list rows,
 * or taps one and checks where the tap led: what was stored, the message sent back on /PREFERENCE,
 * a toast, a started activity or a finished menu.
 */
package telrino.com.telrino.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telrino.com.telrino.TestSupport.sent;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import telrino.com.telrino.AboutActivity;
import telrino.com.telrino.MyActivity;
import telrino.com.telrino.R;
import telrino.com.telrino.dialler.DiallerActivity;
import telrino.com.telrino.repository.DataStore;

/** The watch's main menu (MyActivity): its rows, the stored mode and where each row leads. */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = "watch/AndroidManifest.xml")
public class WatchMenuTest {

    @Before
    public void setUp() {
        WatchTestSupport.reset();
    }

    @Test
    public void startsWithTheModesAndHighlightsTheStoredOne() {
        // With no unlock message, the list holds the modes and then About. LOUD_SPEAKER_ON is
        // expected at row 1, so that row's name is fully opaque while row 0 is dimmed to 0.4.
        WatchTestSupport.fromPhone("/PREFERENCE", "LOUD_SPEAKER_ON");
        MyActivity menu = Robolectric.buildActivity(MyActivity.class).setup().get();

        assertEquals("Ask me first", WatchTestSupport.rowText(menu, 0));
        assertEquals("About", WatchTestSupport.rowText(menu, 3));
        // A delta of 0 demands exactly 1, the highlighted row.
        assertEquals(1f, WatchTestSupport.row(menu, 1).findViewById(R.id.name).getAlpha(), 0f);
        assertEquals(0.4f, WatchTestSupport.row(menu, 0).findViewById(R.id.name).getAlpha(), 0.001f);
    }

    @Test
    public void unlockedByThePhoneListsDiallerContactsFavoritesFirst() {
        // "/ABCDefgh" set to "true" turns on extended mode, as WatchSettingsTest checks. That adds
        // three rows ahead of the modes, so Speaker Off moves from row 2 in the plain menu to row
        // 5.
        WatchTestSupport.fromPhone("/ABCDefgh", "true");
        WatchTestSupport.fromPhone("/PREFERENCE", "LOUD_SPEAKER_OFF");
        MyActivity menu = Robolectric.buildActivity(MyActivity.class).setup().get();

        assertEquals("* Dialler *", WatchTestSupport.rowText(menu, 0));
        assertEquals("* Favorites *", WatchTestSupport.rowText(menu, 2));
        assertEquals("Speaker Off", WatchTestSupport.rowText(menu, 5));
        assertEquals(1f, WatchTestSupport.row(menu, 5).findViewById(R.id.name).getAlpha(), 0f);
    }

    @Test
    public void choosingAModeStoresItSendsItConfirmsAndCloses() {
        // No messages, so this is the plain menu with the default ask-first mode, and row 2 is
        // Speaker Off.
        MyActivity menu = Robolectric.buildActivity(MyActivity.class).setup().get();

        WatchTestSupport.row(menu, 2).performClick();

        // A single tap must do all four things: store the mode locally, send it to the phone on
        // /PREFERENCE, toast its label and finish the menu.
        assertEquals("LOUD_SPEAKER_OFF", DataStore.getInstance(menu).getLoudSpeakerPreference());
        assertEquals("LOUD_SPEAKER_OFF", sent("/PREFERENCE"));
        assertEquals("Speaker Off", ShadowToast.getTextOfLatestToast());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void aboutOpensAboutActivity() {
        MyActivity menu = Robolectric.buildActivity(MyActivity.class).setup().get();

        // Row 3 is About in the plain menu.
        WatchTestSupport.row(menu, 3).performClick();

        assertEquals(AboutActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void diallerOpensAndItsResultOkClosesTheMenu() {
        // Extended mode is needed here so that row 0 is the dialler.
        WatchTestSupport.fromPhone("/ABCDefgh", "true");
        MyActivity menu = Robolectric.buildActivity(MyActivity.class).setup().get();

        WatchTestSupport.row(menu, 0).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(DiallerActivity.class.getName(), opened.intent.getComponent().getClassName());
        // Handing a RESULT_OK back for the dialler's intent runs the menu's onActivityResult,
        // which must then finish the menu.
        shadowOf(menu).receiveResult(opened.intent, Activity.RESULT_OK, new Intent());

        assertTrue(menu.isFinishing());
    }
}
