package tasks;

/** Stand-in for the sign-in service's completion listener (not available here). */
public interface CompletionCallback<T> {
    void onComplete(TaskHandle<T> task);
}
