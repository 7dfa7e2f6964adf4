/*
 * Each listener gets its node by re-reading the whole JSON tree and walking the path's non-empty
 * parts; unlike the real database, delivery runs immediately on the calling thread, not later on
 * the main thread.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;


/** A node of the realtime database replacement in stubs/ (see FirebaseDatabase). */
public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;
    private final List<ValueEventListener> listeners = new ArrayList<>();

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /** Adds a value listener; it gets the node at once when online. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        synchronized (this) {
            listeners.add(listener);
        }
        database.listen(this, true);
        if (database.isOnline()) {
            deliver(listener);
        }
        return listener;
    }

    /** Removes a value listener. */
    public void removeEventListener(ValueEventListener listener) {
        synchronized (this) {
            listeners.remove(listener);
            if (!listeners.isEmpty()) {
                return;
            }
        }
        database.listen(this, false);
    }

    void deliver() {
        List<ValueEventListener> current;
        synchronized (this) {
            current = new ArrayList<>(listeners);
        }
        for (ValueEventListener listener : current) {
            deliver(listener);
        }
    }

    private void deliver(ValueEventListener listener) {
        DataSnapshot node;
        try {
            Object value = database.readTree();
            for (String part : path.split("/")) {
                if (part.isEmpty()) {
                    continue;
                }
                value = value instanceof JSONObject ? ((JSONObject) value).opt(part) : null;
            }
            node = new DataSnapshot(value);
        } catch (Exception e) {
            listener.onCancelled(new DatabaseError(String.valueOf(e.getMessage())));
            return;
        }
        listener.onDataChange(node);
    }
}
