// Stand-in for Firebase Realtime Database's DataSnapshot (its work is done by Google's server;
// firebase-database is not served here either): the value of one node when it was read; null for
// an empty node.
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
