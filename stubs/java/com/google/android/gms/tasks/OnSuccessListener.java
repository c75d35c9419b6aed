package com.google.android.gms.tasks;

/** Stand-in for GMS Tasks' OnSuccessListener. */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
