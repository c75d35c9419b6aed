package com.facebook;

/** Stand-in for the Facebook SDK's AccessToken: sign-in is not available, so there is none. */
public final class AccessToken {

    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public boolean isExpired() {
        return true;
    }
}
