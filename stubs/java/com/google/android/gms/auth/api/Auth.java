// Stand-in for Google Play services sign-in (GMS auth/common; not served as a jar here): only the
// members the project calls. Play services are not available here, so sign-in never starts,
// unless a test sets the account its sign-in screen hands back (Auth.setStandInAccount).
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");
    public static final SignInApi GoogleSignInApi = new SignInApi();
    private static GoogleSignInAccount standInAccount;

    /** For tests only: the account the sign-in screen hands back; null (the default) means no Play services. */
    public static void setStandInAccount(GoogleSignInAccount account) {
        standInAccount = account;
    }

    public static boolean hasStandInAccount() {
        return standInAccount != null;
    }

    private Auth() {
    }

    public static final class SignInApi {
        /** Status code Play gives for API_NOT_CONNECTED. */
        private static final int API_NOT_CONNECTED = 17;
        /** Status code Play gives when the user backs out of the sign-in screen. */
        private static final int SIGN_IN_CANCELLED = 12501;

        public PendingResult<Status> signOut(GoogleApiClient client) {
            return new PendingResult<>(new Status(client.isConnected() ? 0 : API_NOT_CONNECTED));
        }

        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        }

        /** The screen's answer: no data is a cancel; otherwise the account, if Play services are here. */
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null) {
                return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
            }
            return standInAccount != null ? new GoogleSignInResult(standInAccount, new Status(0))
                    : new GoogleSignInResult(null, new Status(API_NOT_CONNECTED));
        }
    }
}
