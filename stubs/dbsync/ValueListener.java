package dbsync;

import com.google.firebase.database.DataSnapshot;

/** Listener of a node of the realtime database replacement in stubs/. */
public interface ValueListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(ListenError error);
}
