// Stand-in for the Play in-app review library (com.google.android.play.core.review and .tasks).
// It contacts no store: every review request fails, so the settings screen takes its local rate fallback.
package com.google.android.play.core.tasks;

// A task that has already finished unsuccessfully.
public class Task<T> {
    private final Exception failure = new Exception("In-app review is not available");

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        listener.onFailure(failure);
        return this;
    }

    public boolean isSuccessful() {
        return false;
    }

    public T getResult() {
        return null;
    }
}
