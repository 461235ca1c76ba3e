// Stand-in for Firebase Realtime Database (the database is Google's server; firebase-database is
// not served here either): an in-memory tree of nested maps. As with the real client, events reach
// listeners on the main thread: a listener on a path hears that node's value after it is added
// and after each write at, above or below the path, while it stays added. cancel(path) cancels the
// listeners on a path, as the server does when it denies the read.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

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

    /** Removes the listeners on path and tells them the read was denied. */
    public void cancel(String path) {
        final List<ValueEventListener> cancelled;
        synchronized (this) {
            cancelled = listeners.remove(normalize(path));
        }
        if (cancelled != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (ValueEventListener listener : cancelled) {
                        listener.onCancelled(DatabaseError.fromCode(DatabaseError.PERMISSION_DENIED));
                    }
                }
            });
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
        deliver(path, listener);
    }

    synchronized void removeListener(String path, ValueEventListener listener) {
        List<ValueEventListener> list = listeners.get(path);
        if (list != null) {
            list.remove(listener);
        }
    }

    @SuppressWarnings("unchecked")
    synchronized void write(String path, Object value) {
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
        // the listeners whose node is this one, one of its parents or one of its children
        for (Map.Entry<String, List<ValueEventListener>> entry : listeners.entrySet()) {
            String p = entry.getKey();
            if (p.equals(path) || path.startsWith(p + "/") || p.startsWith(path + "/")) {
                for (ValueEventListener listener : entry.getValue()) {
                    deliver(p, listener);
                }
            }
        }
    }

    /** Posts the node's value to the main thread; a listener removed by then hears nothing. */
    private void deliver(final String path, final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Object value;
                synchronized (FirebaseDatabase.this) {
                    List<ValueEventListener> list = listeners.get(path);
                    if (list == null || !list.contains(listener)) {
                        return;
                    }
                    value = read(path);
                }
                listener.onDataChange(new DataSnapshot(value));
            }
        });
    }

    private Object read(String path) {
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
