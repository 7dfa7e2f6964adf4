package com.google.android.gms.tasks;

import android.app.Activity;

/** Stand-in for the sign-in service's task (not available here): it is complete when made. */
public class Task<T> {
    private final Exception error;

    public Task(Exception error) {
        this.error = error;
    }

    public boolean isSuccessful() {
        return error == null;
    }

    public Exception getException() {
        return error;
    }

    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> callback) {
        callback.onComplete(this);
        return this;
    }
}
