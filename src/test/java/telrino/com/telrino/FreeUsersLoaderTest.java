/*
 * Tests WearApplication.loadFreeUsers against the FirebaseDatabase instance the tests use. setUp
 * writes two entries under the FreeUsers node and registers a receiver that records every
 * broadcast with the completion action. broadcastUsers runs the main looper, requires exactly one
 * broadcast and reads the user list from its string-list extra. The tests cover a normal read, an
 * empty node and a cancelled read.
 */
package telrino.com.telrino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FreeUsersLoaderTest {
    private final List<Intent> received = new ArrayList<>();
    private final FirebaseDatabase database = FirebaseDatabase.getInstance();

    @Before
    public void setUp() {
        Map<String, Object> users = new HashMap<>();
        // Keys are push-style ids and values are user names; only the values are expected in the
        // broadcast.
        users.put("-k1", "user-1");
        users.put("-k2", "user-2");
        database.getReference("FreeUsers").setValue(users);
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("BROADCAST_FIRBASE_COMPLETED"));
    }

    private ArrayList<String> broadcastUsers() {
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one broadcast is allowed, so a second completion, for example after a later data
        // change, fails here.
        assertEquals(1, received.size());
        return received.get(0).getStringArrayListExtra("dhjgfhjdgvvsvksxosos");
    }

    @Test
    public void loadBroadcastsTheFreeUsersOnce() {
        WearApplication.getInstance().loadFreeUsers();
        assertEquals(new HashSet<>(Arrays.asList("user-1", "user-2")), new HashSet<>(broadcastUsers()));

        // Clearing the node after the first load must send no second broadcast, so the users are
        // read once rather than followed; the first intent still holds its two users.
        database.getReference("FreeUsers").setValue(null);
        assertEquals(2, broadcastUsers().size());
    }

    @Test
    public void emptyNodeGivesAnEmptyList() {
        database.getReference("FreeUsers").setValue(null);
        WearApplication.getInstance().loadFreeUsers();
        assertTrue(broadcastUsers().isEmpty());
    }

    @Test
    public void cancelledReadGivesAnEmptyList() {
        WearApplication.getInstance().loadFreeUsers();
        // The cancel comes after the load call, so the pending read ends as cancelled, and a
        // broadcast must still go out, with an empty list.
        database.cancel("FreeUsers");
        assertTrue(broadcastUsers().isEmpty());
    }
}
