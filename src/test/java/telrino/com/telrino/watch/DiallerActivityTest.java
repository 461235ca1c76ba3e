/*
 * Robolectric checks of the watch's keypad, run against the watch manifest. tap clicks keys by
 * view id in the given order, and input reads the typed text. Short presses add digits, long
 * presses on some keys add symbols, and the delete key removes one character or clears all. The
 * call key sends the typed number to the phone as a contact and the screen then closes.
 */
package telrino.com.telrino.watch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static telrino.com.telrino.TestSupport.sent;
import static telrino.com.telrino.TestSupport.waitFor;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import telrino.com.telrino.R;
import telrino.com.telrino.dialler.DiallerActivity;
import telrino.com.telrino.products.Contact;
import telrino.com.telrino.services2.ContactsJson;

/** The watch's keypad (DiallerActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = "watch/AndroidManifest.xml")
public class DiallerActivityTest {
    private DiallerActivity dialler;

    @Before
    public void setUp() {
        WatchTestSupport.reset();
        dialler = Robolectric.buildActivity(DiallerActivity.class).setup().get();
    }

    private void tap(int... keys) {
        for (int key : keys) {
            dialler.findViewById(key).performClick();
        }
    }

    private String input() {
        return ((TextView) dialler.findViewById(R.id.user_input)).getText().toString();
    }

    @Test
    public void digitsLongPressesDeleteAndClear() {
        tap(R.id.one, R.id.two);
        // Long presses add symbols instead of digits: seven gives *, nine gives # and zero gives
        // +, so "12" becomes "12*#+".
        dialler.findViewById(R.id.seven).performLongClick();
        dialler.findViewById(R.id.nine).performLongClick();
        dialler.findViewById(R.id.zero).performLongClick();
        assertEquals("12*#+", input());

        // A short delete press removes only the last character; a long press clears everything.
        tap(R.id.del);
        assertEquals("12*#", input());

        dialler.findViewById(R.id.del).performLongClick();
        assertEquals("", input());
    }

    @Test
    public void callSendsTheNumberAsAContactAndClosesOnceSent() {
        tap(R.id.five, R.id.five, R.id.zero, R.id.call);

        // The number is sent as a one-contact list whose first name and number to call are both
        // the typed digits, here "550".
        Contact sent = new ContactsJson().fromJson(sent("/CALL_NUMBER_PATH")).get(0);
        assertEquals("550", sent.getFirstName());
        assertEquals("550", sent.getNumberToCall().getPhoneNumber());
        assertEquals("Call started", ShadowToast.getTextOfLatestToast());
        // The screen may finish after the send completes rather than at once, so the test waits
        // before checking RESULT_OK.
        waitFor(dialler::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(dialler).getResultCode());
    }
}
