// Stand-in for Google Play services' task type (com.google.android.gms.tasks.Task), which is not
// on Maven Central. Play services are not here: a task is made already finished, with its result
// or its failure, and listeners added to it are called at once.
package com.google.android.gms.tasks;

public class Task<T> {
    private final boolean successful;
    private final T result;
    private final Exception exception;

    private Task(boolean successful, T result, Exception exception) {
        this.successful = successful;
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(true, result, null);
    }

    public static <T> Task<T> forException(Exception e) {
        return new Task<>(false, null, e);
    }

    public boolean isSuccessful() {
        return successful;
    }

    public T getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (successful) {
            listener.onSuccess(result);
        }
        return this;
    }
}
