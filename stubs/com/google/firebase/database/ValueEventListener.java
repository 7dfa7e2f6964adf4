package com.google.firebase.database;

/** Listener of a node of the realtime database replacement in stubs/. */
public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
