/*
 * Reads the ids stored under the "FreeUsers" node of the Firebase Realtime Database and hands them
 * to a callback. load sets the database reference and attaches a value listener; each snapshot's
 * map values become the list given to onUsersLoaded, and a cancelled read calls onCancelled. reset
 * detaches the listener and clears the reference, listener and callback.
 */
package telrino.com.telrino;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Map;

public final class FreeUsersLoader {

    public interface UsersCallback {
        public void onUsersLoaded(ArrayList<String> users);

        public void onCancelled();
    }

    private UsersCallback callback;
    private DatabaseReference dbReference;
    private ValueEventListener listener;

    public FreeUsersLoader(UsersCallback callback) {
        this.callback = callback;
    }

    private void attachListener() {
        listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The node's children arrive as a key-to-string map and only the values are kept,
                // e.g. {a: "x", b: "y"} gives [x, y] in the map's iteration order.
                Map<String, String> map = (Map<String, String>) dataSnapshot.getValue();
                // an empty node has no value
                ArrayList<String> ids = map == null ? new ArrayList<String>() : new ArrayList<String>(map.values());
                callback.onUsersLoaded(ids);
            }

            @Override
            public void onCancelled(DatabaseError de) {
                callback.onCancelled();
            }
        };
        // Once attached, the listener fires for the current data and again on each later change of
        // the node, until it is removed.
        dbReference.addValueEventListener(listener);
    }

    private void detachListener() {
        // Both fields are set only by load, so calling reset before load removes nothing.
        if (dbReference != null && listener != null) {
            dbReference.removeEventListener(listener);
        }
    }

    public void reset() {
        detachListener();
        dbReference = null;
        listener = null;
        callback = null;
    }

    public void load() {
        dbReference = FirebaseDatabase.getInstance().getReference("FreeUsers");
        attachListener();
    }
}
