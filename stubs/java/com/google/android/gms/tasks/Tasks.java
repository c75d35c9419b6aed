/*
 * Done tasks are already finished when made, and listeners are posted to the main looper rather
 * than run inline.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for GMS Tasks' Tasks: finished tasks whose listeners are posted to the main thread. */
public final class Tasks {
    private Tasks() {
    }

    public static <T> Task<T> forResult(T result) {
        return new Done<>(result, null);
    }

    public static <T> Task<T> forException(Exception e) {
        return new Done<>(null, e);
    }

    private static final class Done<T> extends Task<T> {
        private final T result;
        private final Exception error;
        private final Handler main = new Handler(Looper.getMainLooper());

        Done(T result, Exception error) {
            this.result = result;
            this.error = error;
        }

        @Override
        public boolean isComplete() {
            return true;
        }

        @Override
        public boolean isSuccessful() {
            return error == null;
        }

        @Override
        public T getResult() {
            if (error != null) {
                // A failed task throws IllegalStateException here, whereas the real library throws
                // RuntimeExecutionException.
                throw new IllegalStateException(error);
            }
            return result;
        }

        @Override
        public Exception getException() {
            return error;
        }

        @Override
        public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
            if (error == null) {
                main.post(() -> listener.onSuccess(result));
            }
            return this;
        }

        @Override
        public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
            main.post(() -> listener.onComplete(this));
            return this;
        }
    }
}
