package com.google.android.gms.tasks;

/** Stand-in for the sign-in service's completion listener (not available here). */
public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
