package telrino.com.telrino.repository;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

import telrino.com.telrino.R;
import telrino.com.telrino.database.favorites.Favorite;
import telrino.com.telrino.products.Contact;
import telrino.com.telrino.services2.ContactsJson;
import telrino.com.telrino.services2.FavoritesJson;

/**
 * The watch's store: the settings the phone sends (defaults as the phone's PreferenceUtil has
 * them), the contacts payload and the favourites as lookup keys in order.
 */
public class DataStore {
    private static DataStore instance;
    private final Context context;
    private final SharedPreferences preferences;

    private DataStore(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("WATCH_STORE", Context.MODE_PRIVATE);
    }

    /**
     * One store per application object; a new application gets a new store.
     */
    public static synchronized DataStore getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new DataStore(app);
        }
        return instance;
    }

    public String getLoudSpeakerPreference() {
        return preferences.getString("LOUD_SPEAKER", "LOUD_SPEAKER_ASK_FIRST");
    }

    public void setLoudSpeakerPreference(String preference) {
        preferences.edit().putString("LOUD_SPEAKER", preference).apply();
    }

    /** True once the phone has unlocked the dialler, contacts and favourites. */
    public boolean isExtendedMode() {
        return preferences.getBoolean("EXTENDED_MODE", false);
    }

    public void setExtendedMode(boolean extended) {
        preferences.edit().putBoolean("EXTENDED_MODE", extended).apply();
    }

    /** Milliseconds, as the decimal text the phone sends. */
    public String getVibrateTime() {
        return preferences.getString("VIBRATE_TIME", "1000");
    }

    public void setVibrateTime(String time) {
        preferences.edit().putString("VIBRATE_TIME", time).apply();
    }

    /** The advanced prompt's timeout setting; 0 dims the screen after 30 s. */
    public String getAdvTimeout() {
        return preferences.getString("ADV_TIMEOUT", "0");
    }

    public void setAdvTimeout(String timeout) {
        preferences.edit().putString("ADV_TIMEOUT", timeout).apply();
    }

    /** A colour such as "#FF0000", RANDOM_COLOR_ON or RANDOM_COLOR_OFF. */
    public String getColor() {
        return preferences.getString("COLOR", "RANDOM_COLOR_OFF");
    }

    public void setColor(String color) {
        preferences.edit().putString("COLOR", color).apply();
    }

    public void saveFeedback(String feedback) {
        preferences.edit().putString("FEEDBACK", feedback).apply();
    }

    public void setContacts(String contactsJson) {
        preferences.edit().putString("CONTACTS", contactsJson).apply();
    }

    /**
     * The stored contacts after a first sync row, which the list screens show as row 0.
     */
    public List<Contact> getContacts() {
        List<Contact> contacts = new ArrayList<>();
        contacts.add(syncRow());
        contacts.addAll(storedContacts());
        return contacts;
    }

    /**
     * Keeps the lookup keys of the phone's FavoritesJson payload, in its order.
     */
    public void setFavorites(String favoritesJson) {
        JSONArray keys = new JSONArray();
        for (Favorite favorite : FavoritesJson.getInstance().fromJson(favoritesJson)) {
            keys.put(favorite.getLookupKey());
        }
        saveFavoriteKeys(keys);
    }

    /**
     * The favourites joined with the stored contacts by lookup key, after a first sync row. A key
     * with no stored contact is left out.
     */
    public List<Contact> getFavorites() {
        List<Contact> favorites = new ArrayList<>();
        favorites.add(syncRow());
        List<Contact> contacts = storedContacts();
        JSONArray keys = favoriteKeys();
        for (int i = 0; i < keys.length(); i++) {
            for (Contact contact : contacts) {
                if (keys.optString(i).equals(contact.getLookupKey())) {
                    favorites.add(contact);
                    break;
                }
            }
        }
        return favorites;
    }

    public void addFavorite(String lookupKey) {
        JSONArray keys = favoriteKeys();
        for (int i = 0; i < keys.length(); i++) {
            if (keys.optString(i).equals(lookupKey)) {
                return;
            }
        }
        saveFavoriteKeys(keys.put(lookupKey));
    }

    public void deleteFavorite(String lookupKey) {
        JSONArray keys = favoriteKeys();
        JSONArray kept = new JSONArray();
        for (int i = 0; i < keys.length(); i++) {
            if (!keys.optString(i).equals(lookupKey)) {
                kept.put(keys.optString(i));
            }
        }
        saveFavoriteKeys(kept);
    }

    private List<Contact> storedContacts() {
        return new ContactsJson().fromJson(preferences.getString("CONTACTS", "{\"contactsArray\":[]}"));
    }

    private Contact syncRow() {
        Contact sync = new Contact();
        sync.setFirstName(context.getString(R.string.watch_sync_row));
        return sync;
    }

    private JSONArray favoriteKeys() {
        try {
            return new JSONArray(preferences.getString("FAVORITES", "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    private void saveFavoriteKeys(JSONArray keys) {
        preferences.edit().putString("FAVORITES", keys.toString()).apply();
    }
}
