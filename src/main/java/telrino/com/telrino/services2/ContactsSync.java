/*
 * Reads the device's contacts from the Android Contacts provider and broadcasts them as JSON
 * through SendMessageHelper. syncContacts calls loadContacts with a listener that serializes
 * through ContactsJson and sends on "/CONTACTS_PAYLOAD_PATH". loadContacts runs the provider
 * queries on a new thread and hands the list to the listener from that thread. One shared instance
 * is obtained through getInstance.
 */
package telrino.com.telrino.services2;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

import telrino.com.telrino.AppComponent;
import telrino.com.telrino.listener.ItemsListener;
import telrino.com.telrino.products.Contact;
import telrino.com.telrino.products.PhoneNumber;
import telrino.com.telrino.wear.messaging.SendMessageHelper;

public class ContactsSync implements AppComponent {

    private static ContactsSync instance;

    /**
     * Both queries read only the columns in the projections below. The contact query's
     * HAS_PHONE_NUMBER decides whether a contact is kept, and the phone query's CONTACT_ID links
     * numbers to a contact's _ID.
     */
    private static final Uri contactsUri = ContactsContract.Contacts.CONTENT_URI;
    private static final Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

    // Contacts
    private static final String[] contactProjection = new String[]{
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.LOOKUP_KEY,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.HAS_PHONE_NUMBER,
    };

    // Phones
    private static final String[] phoneProjection = new String[]{
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
    };

    private ContactsSync() {
    }

    private void sendPayload(Context context, String path, String data) {
        new SendMessageHelper().broadcastMessage(context, path, data);
    }

    public static ContactsSync getInstance() {
        if (instance == null) {
            instance = new ContactsSync();
        }

        return instance;
    }

    /**
     * The lock covers only starting the load: loadContacts returns once its thread starts, so
     * querying and sending happen later, outside this lock. A failure while serializing or sending
     * is printed, and nothing is sent.
     */
    public synchronized void syncContacts(final Context context) {

        try {
            loadContacts(context, new ItemsListener() {
                @Override
                public void onItemsReceived(List<Contact> contacts) {

                    try {
                        String payload = new ContactsJson().toJson(contacts);
                        sendPayload(context, "/CONTACTS_PAYLOAD_PATH", payload);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once, and onItemsReceived runs on a new background thread, so any work in the
     * listener happens off the caller's thread. If the query throws, the exception is printed and
     * the listener is never called.
     */
    public void loadContacts(final Context context, final ItemsListener listener) {

        Thread runner = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Contact> contacts = queryContacts();
                    listener.onItemsReceived(contacts);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            private List<Contact> queryContacts() {

                List<Contact> contactList = new ArrayList<Contact>();
                Cursor phones = null;

                try {

                    ContentResolver contentResolver = context.getContentResolver();
                    String sortOrder = ContactsContract.Contacts.DISPLAY_NAME;
                    phones = contentResolver.query(contactsUri, contactProjection, null, null, sortOrder);

                    // Rows come sorted by DISPLAY_NAME, so the returned list keeps that order.
                    if (phones.getCount() > 0) {
                        while (phones.moveToNext()) {

                            Contact contact = new Contact();
                            String name = null;
                            String id = null;
                            String lookup_key = null;

                            // Get contact details
                            id = phones.getString(phones.getColumnIndex(ContactsContract.Contacts._ID));
                            // HAS_PHONE_NUMBER, read just below, is text that is parsed to an int.
                            // Contacts with 0 are skipped and never reach the list.
                            lookup_key = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                            name = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                            int hasPhoneNumber = Integer.parseInt(phones.getString(phones.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
                            if (hasPhoneNumber > 0) {

                                // The display-name field receives the provider _ID and the
                                // first-name field receives DISPLAY_NAME. ContactsJson later sends
                                // this _ID as "contact_id".
                                contact.setDisplayName(id);
                                contact.setFirstName(name);
                                contact.setLookupKey(lookup_key);

                                // Get all phone numbers of contact
                                Cursor cursor = contentResolver.query(phoneUri, phoneProjection, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                                // The query above runs once per kept contact and selects phone
                                // rows whose CONTACT_ID equals this contact's _ID, passed as a
                                // bound argument. Numbers are added in provider order with
                                // duplicates kept, and ContactsJson removes exact repeats when
                                // serializing.
                                try {
                                    // Get all numbers for current contact
                                    while (cursor.moveToNext()) {
                                        String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                        PhoneNumber number = new PhoneNumber();
                                        number.setPhoneNumber(phoneNumber);
                                        contact.addPhoneNumber(number);
                                    }
                                } finally {
                                    // Each inner cursor is closed before the next contact's query.
                                    // The outer cursor is closed in the finally below, even when a
                                    // query throws.
                                    cursor.close();
                                }

                                contactList.add(contact);
                            }
                        }
                    }
                } finally {
                    if (phones != null) {
                        phones.close();
                    }
                }

                return contactList;
            }
        });
        runner.start();
    }

}
