// Stand-in for Firebase Realtime Database's DatabaseError (its work is done by Google's server;
// firebase-database is not served here either): why a listener was cancelled.
package com.google.firebase.database;

public class DatabaseError {
    public static final int PERMISSION_DENIED = -3;

    private final int code;

    private DatabaseError(int code) {
        this.code = code;
    }

    public static DatabaseError fromCode(int code) {
        return new DatabaseError(code);
    }

    public int getCode() {
        return code;
    }
}
