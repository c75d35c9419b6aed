package com.google.firebase.iid;

/**
 * Stand-in for Firebase Instance ID: no Firebase messaging service here, so no push token is
 * issued (null, as before registration completes).
 */
public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
