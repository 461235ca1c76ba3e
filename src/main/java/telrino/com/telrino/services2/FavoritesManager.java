/*
 * Keeps the user's favourite contacts in the app's SQLite database and turns them into Contact
 * objects or a JSON payload. Each database step goes through FavoritesDao inside its own
 * transaction, so a failure rolls that step back and the method falls back to false, an empty list
 * or no change. getFavoriteContacts resolves the stored lookup keys against the Android Contacts
 * provider. syncFavoritesToWatch serializes the stored favourites with FavoritesJson and
 * broadcasts them on "/SYNC_FAVORITES_PATH". Every method that touches the database locks on the
 * shared instance, so that work runs one call at a time.
 */
package telrino.com.telrino.services2;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

import telrino.com.telrino.AppComponent;
import telrino.com.telrino.WearApplication;
import telrino.com.telrino.database.favorites.Favorite;
import telrino.com.telrino.database.favorites.FavoritesDao;
import telrino.com.telrino.database.favorites.FavoritesDaoImpl;
import telrino.com.telrino.products.Contact;
import telrino.com.telrino.products.PhoneNumber;
import telrino.com.telrino.wear.messaging.SendMessageHelper;

public class FavoritesManager implements AppComponent {

    private static FavoritesManager instance;

    private static final Uri contactsUri = ContactsContract.Contacts.CONTENT_URI;
    private static final Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

    /**
     * These are the same columns ContactsSync reads, and buildContacts reads all four from each
     * matched row.
     */
    private static final String[] contactProjection = new String[]{
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.LOOKUP_KEY,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.HAS_PHONE_NUMBER,
    };

    private static final String[] phoneProjection = new String[]{
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
    };

    private FavoritesManager() {
    }

    private void sendPayload(Context context, String path, String data) {
        new SendMessageHelper().broadcastMessage(context, path, data);
    }

    /**
     * Runs one provider query per favourite, matching LOOKUP_KEY, on the caller's thread, so the
     * result follows the favourites' order. A key with no match adds nothing, and a key matching
     * two rows adds two contacts.
     */
    private List<Contact> buildContacts(List<Favorite> favorites) {

        List<Contact> contactList = new ArrayList<>();

        for (Favorite favorite : favorites) {
            ContentResolver contentResolver = WearApplication.getInstance().getContentResolver();
            Cursor phones = contentResolver.query(
                    contactsUri,
                    contactProjection,
                    ContactsContract.Contacts.LOOKUP_KEY + " = ? ",
                    new String[]{favorite.getLookupKey()}, ContactsContract.Contacts.DISPLAY_NAME);

            try {
                if (phones.getCount() > 0) {
                    while (phones.moveToNext()) {

                        Contact contact = new Contact();
                        String name = null;
                        String id = null;
                        String lookup_key = null;

                        // Get contact details
                        id = phones.getString(phones.getColumnIndex(ContactsContract.Contacts._ID));
                        lookup_key = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                        name = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                        int hasPhoneNumber = Integer.parseInt(phones.getString(phones.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
                        // Contacts with HAS_PHONE_NUMBER above 0 get their fields and numbers
                        // filled. The add below sits outside this check, so a match with no
                        // numbers is still listed, as a Contact with no fields set.
                        if (hasPhoneNumber > 0) {

                            // As in ContactsSync, the display-name field holds the provider _ID
                            // and the first-name field holds DISPLAY_NAME.
                            contact.setDisplayName(id);
                            contact.setFirstName(name);
                            contact.setLookupKey(lookup_key);

                            // Get all phone numbers of contact
                            Cursor cursor = contentResolver.query(
                                    phoneUri,
                                    phoneProjection,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                    new String[]{id}, null);
                            try {
                                // Get all numbers for current contact
                                while (cursor.moveToNext()) {
                                    String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    PhoneNumber number = new PhoneNumber();
                                    number.setPhoneNumber(phoneNumber);
                                    contact.addPhoneNumber(number);
                                }
                            } finally {
                                cursor.close();
                            }

                        }

                        contactList.add(contact);
                    }
                }
            } finally {
                if (phones != null) {
                    // Closing in the finally releases this favourite's cursor before the next
                    // query, even when reading a row throws.
                    phones.close();
                }
            }
        }

        return contactList;
    }

    /**
     * Wraps the DAO lookup in a transaction. If the check throws, the transaction ends without
     * being marked successful and the method reports false.
     */
    private synchronized boolean isFavorite(Favorite favorite) {

        boolean alreadyExists = false;

        SQLiteDatabase database = WearApplication.getInstance().getDatabase();
        FavoritesDao dao = FavoritesDaoImpl.getInstance(database);

        try {
            database.beginTransaction();
            alreadyExists = dao.exists(favorite);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.endTransaction();
            }
        }

        return alreadyExists;
    }

    /**
     * Returns the DAO's list, or a new empty list when reading throws.
     */
    private synchronized List<Favorite> loadFavorites() {

        List<Favorite> favorites = null;
        SQLiteDatabase database = WearApplication.getInstance().getDatabase();
        FavoritesDao dao = FavoritesDaoImpl.getInstance(database);

        try {
            database.beginTransaction();
            favorites = dao.getAll();
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            favorites = new ArrayList<>();
        } finally {
            if (database != null) {
                database.endTransaction();
            }
        }

        return favorites;
    }

    public static FavoritesManager getInstance() {
        if (instance == null) {
            instance = new FavoritesManager();
        }

        return instance;
    }

    //////////////////////////////////////////////////////
    //                      PUBLIC
    //////////////////////////////////////////////////////

    public synchronized List<Contact> getFavoriteContacts() {
        // Holds the lock through the database read and every provider query, so other favourite
        // operations wait until all contacts are built.
        return buildContacts(loadFavorites());
    }

    public synchronized void deleteFavorites(List<Favorite> favorites) {
        SQLiteDatabase database = WearApplication.getInstance().getDatabase();
        FavoritesDao dao = FavoritesDaoImpl.getInstance(database);

        try {
            database.beginTransaction();
            // All the given favourites are removed in one transaction. If the DAO throws, the
            // transaction is not marked successful and none of the removals are kept.
            dao.delete(favorites);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.endTransaction();
            }
        }
    }


    // Returns true if a new item has been added
    public boolean addFavorite(Favorite favorite) {

        boolean addedNew = false;

        // A favourite that already exists returns false without touching the database again.
        if (!isFavorite(favorite)) {
            insertFavorite(favorite);
            addedNew = true;
        }

        return addedNew;
    }

    /**
     * Runs on the calling thread. The whole stored list is sent each time, not just the changes.
     * An empty table, or a failed read, still sends a payload with an empty "favoritesArray".
     */
    public synchronized void syncFavoritesToWatch() {

        // Load all favorites from the database
        List<Favorite> favorites = loadFavorites();
        // Convert the favorites list to JSON
        String payload = FavoritesJson.getInstance().toJson(favorites);
        // Send data to the watch
        sendPayload(WearApplication.getInstance(), "/SYNC_FAVORITES_PATH", payload);
    }

    public synchronized void insertFavorite(Favorite favorite) {

        SQLiteDatabase database = WearApplication.getInstance().getDatabase();
        FavoritesDao dao = FavoritesDaoImpl.getInstance(database);

        try {
            database.beginTransaction();
            // A failure rolls the insert back, and the error is only printed.
            dao.insert(favorite);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.endTransaction();
            }
        }
    }

    /**
     * Starts a new thread on each call and returns. The lock here covers only starting the thread,
     * which then waits for the lock in syncFavoritesToWatch.
     */
    public synchronized void syncFavoritesInBackground() {
        Thread runner = new Thread(new Runnable() {
            @Override
            public void run() {
                syncFavoritesToWatch();
            }
        });
        runner.start();
    }

}
