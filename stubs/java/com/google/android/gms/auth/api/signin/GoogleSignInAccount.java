// Stand-in for Google Play services sign-in (GMS auth/common; not served as a jar here): only the
// members the project calls. Play services are not available here, so sign-in never starts,
// unless a test sets the account its sign-in screen hands back (Auth.setStandInAccount).
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private final String id;
    private final String idToken;

    public GoogleSignInAccount(String id, String idToken) {
        this.id = id;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }
}
