/*
 * Tests GcmRegistrationManager.register against a local BackendServer started before and stopped
 * after each test. A new registration id is stored under the purchase token and posted once to the
 * registergcmid call. A repeat under the same app version keeps the id without posting. An
 * unreachable messaging service leaves no id and no post. tearDown restores reachability so that
 * later tests are unaffected.
 */
package telrino.com.telrino.services2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import backend.BackendServer;
import telrino.com.telrino.storage.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class GcmRegistrationManagerTest {
    private final PreferenceUtil prefs = PreferenceUtil.getInstance();
    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start();
    }

    @After
    public void tearDown() {
        backend.stop();
        GoogleCloudMessaging.setServiceReachable(true);
    }

    /** register(), then waits for the registration thread it started and the post that one starts. */
    private void register() throws InterruptedException {
        // Records the threads alive before the call, so only threads started by register are
        // joined.
        Set<Thread> seen = new HashSet<>(Thread.getAllStackTraces().keySet());
        GcmRegistrationManager.getInstance().register();
        // Keeps scanning until a pass finds no new thread, because the registration thread starts
        // the post thread while it runs; each new thread whose name starts with "Thread-" is
        // joined for up to 20 seconds.
        for (boolean joined = true; joined; ) {
            joined = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // add returns true only for a thread not seen before, so each thread is joined
                // once.
                if (seen.add(thread) && thread.getName().startsWith("Thread-")) {
                    thread.join(20000);
                    joined = true;
                }
            }
        }
    }

    private void assertPosted(String id) throws Exception {
        List<BackendServer.Post> posts = backend.received();
        // Exactly one post, and its JSON carries the given id.
        assertEquals(1, posts.size());
        assertEquals("registergcmid", posts.get(0).call);
        assertEquals(id, new JSONObject(posts.get(0).json).getString("gcmRegistrationId"));
    }

    @Test
    public void firstStartRegistersStoresAndPostsTheIdAndLaterStartsKeepIt() throws Exception {
        register();
        String id = prefs.getPurchaseToken();
        assertNotNull(id);
        assertPosted(id);

        // A second register under the same version leaves the id unchanged and posts nothing new.
        register();
        assertEquals(id, prefs.getPurchaseToken());
        assertEquals(1, backend.received().size());
    }

    @Test
    public void newAppVersionRegistersAgain() throws Exception {
        prefs.setPurchaseToken("old-id");
        prefs.setAppVersion(-1); // registered under another version
        register();
        assertNotEquals("old-id", prefs.getPurchaseToken());
        assertPosted(prefs.getPurchaseToken());
    }

    @Test
    public void unreachableServiceStoresNoIdAfterThreeTries() throws Exception {
        GoogleCloudMessaging.setServiceReachable(false);
        prefs.setPurchaseToken("old-id");
        prefs.setAppVersion(-1); // registered under another version
        register();
        // The old id is cleared rather than kept.
        assertNull(prefs.getPurchaseToken());
        assertTrue(backend.received().isEmpty());
    }
}
