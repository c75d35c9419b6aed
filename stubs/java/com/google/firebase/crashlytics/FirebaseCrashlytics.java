package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Stand-in for Firebase Crashlytics (no crash service here): keys, user id and log lines are kept
 * in the local log only.
 */
public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCustomKey(String key, String value) {
        Log.d("Crashlytics", "key " + key + "=" + value);
    }

    public void log(String message) {
        Log.d("Crashlytics", message);
    }

    public void setUserId(String userId) {
        Log.d("Crashlytics", "user " + userId);
    }
}
