/*
 * Robolectric check of the watch's call log, run against the watch manifest. Opening the screen
 * sends an empty sync request and shows the wait indicator until the phone replies with a JSON
 * list of call logs. Each row joins name, type and time on separate lines and is coloured by type.
 * Tapping a row sends its number on the call path, which ContactsActivityTest.calledNumber
 * decodes, and closes the screen.
 */
package telrino.com.telrino.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static telrino.com.telrino.TestSupport.sent;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import telrino.com.telrino.R;
import telrino.com.telrino.calllog.CallLogsActivity;
import telrino.com.telrino.products.CallLog;
import telrino.com.telrino.services2.CallLogsJson;

/** The watch's call log (CallLogsActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = "watch/AndroidManifest.xml")
public class CallLogsActivityTest {

    @Before
    public void setUp() {
        WatchTestSupport.reset();
    }

    @Test
    public void asksThePhoneListsItsCallsColouredByTypeAndCallsATappedOne() {
        CallLogsActivity logs = Robolectric.buildActivity(CallLogsActivity.class).setup().get();
        assertEquals("", sent("/SYNC_CALL_LOGS_PATH"));
        assertEquals(View.VISIBLE, logs.findViewById(R.id.wait_indicator).getVisibility());

        WatchTestSupport.fromPhone("/SYNC_CALL_LOGS_PATH", CallLogsJson.toJson(Arrays.asList(
                new CallLog("111", "Ann", "MISSED", "16 Dec 10:00"),
                new CallLog("222", "Bob", "OUTGOING", "16 Dec 11:00"))));

        assertEquals(View.GONE, logs.findViewById(R.id.wait_indicator).getVisibility());
        TextView missed = WatchTestSupport.row(logs, 0).findViewById(R.id.name);
        // The row text is name, type and time joined with newlines. MISSED is shown in #FF0000 and
        // OUTGOING in #008000.
        assertEquals("Ann\nMISSED\n16 Dec 10:00", missed.getText().toString());
        assertEquals(Color.parseColor("#FF0000"), missed.getCurrentTextColor());
        TextView outgoing = WatchTestSupport.row(logs, 1).findViewById(R.id.name);
        assertEquals(Color.parseColor("#008000"), outgoing.getCurrentTextColor());

        WatchTestSupport.row(logs, 1).performClick();

        // Tapping Bob's row must send 222 as the number to call.
        assertEquals("222", ContactsActivityTest.calledNumber());
        assertTrue(logs.isFinishing());
    }
}
