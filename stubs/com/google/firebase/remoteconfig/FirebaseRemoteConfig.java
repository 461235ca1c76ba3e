// Stand-in for Firebase Remote Config (the config server is Google's; firebase-config is not
// served here either): one config for each FirebaseApp. It keeps the defaults read from the XML
// resource; the console's values are the ones a test's own call sets (setConsoleValue). A fetch
// completes at once with the console's values, and once activated they answer over the defaults.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final Map<String, String> CONSOLE = new HashMap<>();
    private static FirebaseRemoteConfig instance;
    private final FirebaseApp app;
    private final Map<String, String> values = new HashMap<>();
    private final Map<String, String> fetched = new HashMap<>();
    private final Map<String, String> activated = new HashMap<>();

    private FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
    }

    /** One config for each initialized FirebaseApp. */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null || instance.app != FirebaseApp.getInstance()) {
            instance = new FirebaseRemoteConfig(FirebaseApp.getInstance());
        }
        return instance;
    }

    /** For tests: sets a value on the console, as its user would (null removes it). */
    public static void setConsoleValue(String key, String value) {
        synchronized (CONSOLE) {
            if (value == null) {
                CONSOLE.remove(key);
            } else {
                CONSOLE.put(key, value);
            }
        }
    }

    /** Reads {@code <entry><key>..</key><value>..</value></entry>} pairs from an XML resource. */
    public void setDefaults(int resourceId) {
        XmlResourceParser parser =
                FirebaseApp.getInstance().getApplicationContext().getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                 event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag) && key != null) {
                    values.put(key, parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Unreadable defaults resource " + resourceId, e);
        } finally {
            parser.close();
        }
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        synchronized (CONSOLE) {
            fetched.clear();
            fetched.putAll(CONSOLE);
        }
        return Tasks.forResult(null);
    }

    public boolean activateFetched() {
        activated.clear();
        activated.putAll(fetched);
        return true;
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(activated.containsKey(key) ? activated.get(key) : values.get(key));
    }
}
