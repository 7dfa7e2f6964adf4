package dbsync;

/** Why the realtime database replacement in stubs/ could not deliver a node. */
public class ListenError {
    private final String message;

    public ListenError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
