// Stand-in for Firebase Realtime Database (not served by any registry; the database is Google's
// server): an in-memory tree of nested maps. A listener on a path hears that node's value when it
// is added and after each write at, above or below the path; cancel(path) cancels its listeners,
// as the server does when access is denied.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private final Map<String, Object> root = new LinkedHashMap<>();
    private final Map<String, List<ValueEventListener>> listeners = new HashMap<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, normalize(path));
    }

    /** Cancels and removes the listeners on path with a permission-denied error. */
    public void cancel(String path) {
        List<ValueEventListener> cancelled;
        synchronized (this) {
            cancelled = listeners.remove(normalize(path));
        }
        if (cancelled != null) {
            for (ValueEventListener listener : cancelled) {
                listener.onCancelled(DatabaseError.fromCode(DatabaseError.PERMISSION_DENIED));
            }
        }
    }

    void addListener(String path, ValueEventListener listener) {
        synchronized (this) {
            List<ValueEventListener> list = listeners.get(path);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(path, list);
            }
            list.add(listener);
        }
        listener.onDataChange(new DataSnapshot(read(path)));
    }

    synchronized void removeListener(String path, ValueEventListener listener) {
        List<ValueEventListener> list = listeners.get(path);
        if (list != null) {
            list.remove(listener);
        }
    }

    @SuppressWarnings("unchecked")
    void write(String path, Object value) {
        synchronized (this) {
            String[] keys = path.split("/");
            Map<String, Object> node = root;
            for (int i = 0; i < keys.length - 1; i++) {
                Object child = node.get(keys[i]);
                if (!(child instanceof Map)) {
                    child = new LinkedHashMap<String, Object>();
                    node.put(keys[i], child);
                }
                node = (Map<String, Object>) child;
            }
            String last = keys[keys.length - 1];
            if (value == null || (value instanceof Map && ((Map<?, ?>) value).isEmpty())) {
                node.remove(last);
            } else {
                node.put(last, copy(value));
            }
        }
        // tell the listeners whose node is this one, one of its parents or one of its children
        List<Map.Entry<String, ValueEventListener>> toCall = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<String, List<ValueEventListener>> entry : listeners.entrySet()) {
                String p = entry.getKey();
                if (p.equals(path) || path.startsWith(p + "/") || p.startsWith(path + "/")) {
                    for (ValueEventListener listener : entry.getValue()) {
                        toCall.add(new HashMap.SimpleEntry<>(p, listener));
                    }
                }
            }
        }
        for (Map.Entry<String, ValueEventListener> call : toCall) {
            call.getValue().onDataChange(new DataSnapshot(read(call.getKey())));
        }
    }

    private synchronized Object read(String path) {
        Object node = root;
        for (String key : path.split("/")) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    private static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> copy = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                copy.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
            }
            return copy;
        }
        return value;
    }

    private static String normalize(String path) {
        String p = path;
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }
}
