package com.google.firebase.auth;

/** Stand-in for a signed-in user of the sign-in service (not available here). */
public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    /** The user's id. */
    public String getUid() {
        return uid;
    }
}
