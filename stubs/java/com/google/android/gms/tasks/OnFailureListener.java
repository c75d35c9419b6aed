package com.google.android.gms.tasks;

/** Stand-in for GMS Tasks' failure listener. */
public interface OnFailureListener {
    void onFailure(Exception e);
}
