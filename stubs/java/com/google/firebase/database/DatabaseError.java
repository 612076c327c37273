// Stand-in for the Firebase Realtime Database client (not served by the registry): error handed to
// ValueEventListener.onCancelled.
package com.google.firebase.database;

public class DatabaseError {

    private final int code;
    private final String message;

    DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public Exception toException() {
        return new RuntimeException("DatabaseError " + code + ": " + message);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
