package com.google.firebase.database;

/** Why the realtime database replacement in stubs/ could not deliver a node. */
public class DatabaseError {
    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
