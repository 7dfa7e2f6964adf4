package com.google.firebase.database;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Working replacement for the remote realtime database (not reachable here). Its tree is the JSON
 * file named by the system property "firebase.database.file" (none -> an empty tree), read again
 * at each delivery. Listeners get their node when added while online, and again when the database
 * goes back online.
 */
public class FirebaseDatabase {
    public static final String TREE_FILE_PROPERTY = "firebase.database.file";
    private static FirebaseDatabase instance;
    private final List<DatabaseReference> listening = new ArrayList<>();
    private boolean online = true;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** The reference to the node at a path such as "a/b". */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /** Goes offline. */
    public synchronized void goOffline() {
        online = false;
    }

    /** Goes online and delivers every listened node again. */
    public void goOnline() {
        List<DatabaseReference> references;
        synchronized (this) {
            if (online) {
                return;
            }
            online = true;
            references = new ArrayList<>(listening);
        }
        for (DatabaseReference reference : references) {
            reference.deliver();
        }
    }

    synchronized boolean isOnline() {
        return online;
    }

    synchronized void listen(DatabaseReference reference, boolean listen) {
        listening.remove(reference);
        if (listen) {
            listening.add(reference);
        }
    }

    /** Reads the whole tree from the file. */
    JSONObject readTree() throws Exception {
        String file = System.getProperty(TREE_FILE_PROPERTY);
        if (file == null || file.isEmpty()) {
            return new JSONObject();
        }
        return new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
    }
}
