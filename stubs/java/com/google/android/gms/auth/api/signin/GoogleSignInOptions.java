// Stand-in for Google Play services sign-in (GMS auth/common; not served as a jar here): only the
// members the project calls. Play services are not available here, so sign-in never starts,
// unless a test sets the account its sign-in screen hands back (Auth.setStandInAccount).
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static final class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestServerAuthCode(String clientId) {
            return this;
        }

        public Builder requestIdToken(String clientId) {
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
