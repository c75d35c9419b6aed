// Stand-in for Firebase Instance ID (not served as a jar here): no Google services register the
// app, so the token is the one the push service last issued (FirebaseMessagingService's new-token
// message), or null before that.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private volatile String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }

    /** Called by the messaging stand-in when a token is issued. */
    public void onTokenIssued(String token) {
        this.token = token;
    }
}
