// Stand-in for Google Play services sign-in (GMS auth/common; not served as a jar here): only the
// members the project calls. Play services are not available here, so sign-in never starts.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");
    public static final SignInApi GoogleSignInApi = new SignInApi();

    private Auth() {
    }

    public static final class SignInApi {
        /** Status code Play gives for API_NOT_CONNECTED. */
        private static final int API_NOT_CONNECTED = 17;

        public PendingResult<Status> signOut(GoogleApiClient client) {
            return new PendingResult<>(new Status(API_NOT_CONNECTED));
        }

        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        }

        /** No sign-in screen ever ran here, so every result is "not connected". */
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return new GoogleSignInResult(null, new Status(API_NOT_CONNECTED));
        }
    }
}
