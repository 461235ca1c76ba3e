/*
 * Robolectric checks of the watch's contacts list and number picker, run against the watch
 * manifest. contact and phoneContacts build the phone's JSON payload, which
 * FavoritesListActivityTest also uses. calledNumber decodes the last call-path payload, which
 * CallLogsActivityTest and FavoritesListActivityTest also use. Row 0 of the contacts list is the
 * sync row, so contacts start at row 1: Ann at 1, Bob at 2. A contact with one number is called at
 * once, while one with more opens NumbersActivity for result.
 */
package telrino.com.telrino.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telrino.com.telrino.TestSupport.sent;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import telrino.com.telrino.R;
import telrino.com.telrino.contacts.ContactsActivity;
import telrino.com.telrino.contacts.NumbersActivity;
import telrino.com.telrino.products.Contact;
import telrino.com.telrino.products.PhoneNumber;
import telrino.com.telrino.services2.ContactsJson;

/** The watch's contacts (ContactsActivity, NumbersActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = "watch/AndroidManifest.xml")
public class ContactsActivityTest {

    @Before
    public void setUp() {
        WatchTestSupport.reset();
    }

    static Contact contact(String name, String lookupKey, String... numbers) {
        Contact contact = new Contact();
        contact.setFirstName(name);
        contact.setLookupKey(lookupKey);
        // The display name is derived from the lookup key, e.g. "ann" gives "ann-id". Numbers are
        // added in the order passed.
        contact.setDisplayName(lookupKey + "-id");
        for (String number : numbers) {
            PhoneNumber phoneNumber = new PhoneNumber();
            phoneNumber.setPhoneNumber(number);
            contact.addPhoneNumber(phoneNumber);
        }
        return contact;
    }

    /** The phone's contacts payload: Ann with one number, Bob with two. */
    static String phoneContacts() {
        return new ContactsJson().toJson(Arrays.asList(
                contact("Ann", "ann", "111"), contact("Bob", "bob", "222", "333")));
    }

    static String calledNumber() {
        // The call-path payload is a contact list, and the number to call is taken from its first
        // entry.
        return new ContactsJson().fromJson(sent("/CALL_NUMBER_PATH")).get(0)
                .getNumberToCall().getPhoneNumber();
    }

    @Test
    public void rowZeroSyncsAndTheListWaitsForThePayload() {
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        // Before any payload, row 0 shows the sync label.
        assertEquals("* Sync *", WatchTestSupport.rowText(contacts, 0));

        // Clicking the sync row sends an empty request, hides the list (INVISIBLE, not GONE) and
        // shows the wait indicator until the payload arrives.
        WatchTestSupport.row(contacts, 0).performClick();
        assertEquals("", sent("/SYNC_CONTACTS_PATH"));
        assertEquals(View.INVISIBLE, contacts.findViewById(R.id.wearable_list).getVisibility());
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.wait_indicator).getVisibility());

        WatchTestSupport.fromPhone("/CONTACTS_PAYLOAD_PATH", phoneContacts());

        assertEquals(View.VISIBLE, contacts.findViewById(R.id.wearable_list).getVisibility());
        assertEquals(View.GONE, contacts.findViewById(R.id.wait_indicator).getVisibility());
        assertEquals("Bob", WatchTestSupport.rowText(contacts, 2));
    }

    @Test
    public void aContactWithOneNumberIsCalledAtOnce() {
        // The payload is delivered before the activity is built, so the list is already filled
        // when it opens.
        WatchTestSupport.fromPhone("/CONTACTS_PAYLOAD_PATH", phoneContacts());
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();

        WatchTestSupport.row(contacts, 1).performClick();

        assertEquals("111", calledNumber());
        assertTrue(contacts.isFinishing());
        // Ann has only 111, so the call is sent and the screen finishes with RESULT_OK without a
        // picker.
        assertEquals(Activity.RESULT_OK, shadowOf(contacts).getResultCode());
    }

    @Test
    public void aContactWithSeveralNumbersOpensNumbersToPickOne() {
        WatchTestSupport.fromPhone("/CONTACTS_PAYLOAD_PATH", phoneContacts());
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();

        // Bob has two numbers, so his row opens NumbersActivity for result instead of calling.
        WatchTestSupport.row(contacts, 2).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(contacts).getNextStartedActivityForResult();
        assertEquals(NumbersActivity.class.getName(), opened.intent.getComponent().getClassName());

        NumbersActivity numbers = Robolectric.buildActivity(NumbersActivity.class, opened.intent).setup().get();
        // Row 1 of the picker shows 333, Bob's second number, and tapping it sends that number and
        // sets RESULT_OK.
        assertEquals("333", WatchTestSupport.rowText(numbers, 1));
        WatchTestSupport.row(numbers, 1).performClick();

        assertEquals("333", calledNumber());
        assertEquals(Activity.RESULT_OK, shadowOf(numbers).getResultCode());
        // The contacts screen finishes only once the picker's result is delivered back to it.
        shadowOf(contacts).receiveResult(opened.intent, Activity.RESULT_OK, new Intent());
        assertTrue(contacts.isFinishing());
    }
}
