// Stand-in for Google Play services sign-in (GMS auth/common; not served as a jar here): only the
// members the project calls. Play services are not available here, so sign-in never starts,
// unless a test sets the account its sign-in screen hands back (Auth.setStandInAccount).
package com.google.android.gms.common;

import android.content.Context;

import com.google.android.gms.auth.api.Auth;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** Play services are not installed here, unless a test set a signed-in account. */
    public int isGooglePlayServicesAvailable(Context context) {
        return Auth.hasStandInAccount() ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }
}
