package com.google.android.gms.tasks;

/** Stand-in for GMS Tasks' OnCompleteListener. */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
