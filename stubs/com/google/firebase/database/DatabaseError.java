/*
 * Stand-in for Firebase Realtime Database's DatabaseError, written from this app's calls (it is only
 * received, in ValueEventListener.onCancelled). Here it tells why the local tree could not be read.
 */
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
