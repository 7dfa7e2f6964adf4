package tasks;

import android.app.Activity;

/** Stand-in for the sign-in service's task (not available here): it is complete when made. */
public class TaskHandle<T> {
    private final Exception error;

    public TaskHandle(Exception error) {
        this.error = error;
    }

    public boolean isSuccessful() {
        return error == null;
    }

    public Exception getError() {
        return error;
    }

    public TaskHandle<T> addCompletionCallback(Activity activity, CompletionCallback<T> callback) {
        callback.onComplete(this);
        return this;
    }
}
