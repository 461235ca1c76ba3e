// Stand-in for Firebase Realtime Database's ValueEventListener (its work is done by Google's
// server; firebase-database is not served here either).
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
