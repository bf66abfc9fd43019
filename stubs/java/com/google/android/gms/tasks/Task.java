package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' Task, already complete: addOnCompleteListener(listener) calls the listener
 * at once.
 */
public final class Task<T> {
    private final boolean successful;

    public Task(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        // The listener is called on the caller's thread, not posted to the main thread.
        listener.onComplete(this);
        return this;
    }
}
