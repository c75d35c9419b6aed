package com.google.android.gms.tasks;

/** Stand-in for GMS Tasks' OnFailureListener. */
public interface OnFailureListener {
    void onFailure(Exception e);
}
