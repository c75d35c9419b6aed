/*
 * Finds Google's ThirdLoginInfo after Res.init and ThirdPlatformManager.init, then starts
 * loginThirdParty on a Robolectric activity. The first test records every callback as text and
 * expects exactly one error. The second logs in once with no account set in Auth, then sets one
 * with Auth.setStandInAccount and logs in again, expecting Google's sign-in activity to be started
 * for a result.
 */
package com.nd.third.google.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.nd.overseas.r.Res;
import com.nd.overseas.third.login.ThirdLoginCallback;
import com.nd.overseas.third.manager.ThirdPlatformManager;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Google sign-in as a third-party login, reached through ThirdPlatformManager as the account
 * SDK's init sets it up; without Play services it ends in the not-available error.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleLoginTest {

    @Test
    public void googleSignInEndsNotAvailable() {
        // Each test builds its own activity, and google() runs the init again on it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ThirdLoginInfo google = google(activity);
        assertNotNull("Google sign-in registered", google);
        // Every callback adds one entry, so the size shows how many fired.
        List<String> events = new ArrayList<>();
        ThirdPlatformManager.loginThirdParty(activity, google, new ThirdLoginCallback() {
            @Override
            public void onSuccess(String authorization) {
                events.add("success");
            }

            @Override
            public void onCancel() {
                events.add("cancel");
            }

            @Override
            public void onError(int errorCode, String openId, String errorMsg) {
                events.add("error " + errorCode + " " + errorMsg);
            }

            @Override
            public void onTerminate() {
                events.add("terminate");
            }

            @Override
            public void onCloseLoadingOnly() {
                events.add("closeLoading");
            }
        });
        // Runs callbacks the login posted to the main thread before counting them.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());
        // Only the code is pinned; the message after it may be any text.
        assertTrue(events.get(0), events.get(0).startsWith("error 6310988 "));
    }

    /** Play services missing at the first login and turned on afterwards: the next login opens Google's sign-in. */
    @Test
    public void googleSignInRechecksPlayServices() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ThirdLoginInfo google = google(activity);
        // The callbacks are not checked; only the started activity is.
        ThirdLoginCallback ignored = new ThirdLoginCallback() {
            public void onSuccess(String authorization) { }
            public void onCancel() { }
            public void onError(int errorCode, String openId, String errorMsg) { }
            public void onTerminate() { }
            public void onCloseLoadingOnly() { }
        };
        // The first login's outcome is ignored; it only has to come before the account is set.
        ThirdPlatformManager.loginThirdParty(activity, google, ignored);
        Auth.setStandInAccount(new GoogleSignInAccount("104857602", "google-id-token-4"));
        try {
            ThirdPlatformManager.loginThirdParty(activity, google, ignored);
            shadowOf(Looper.getMainLooper()).idle();
            // The second login starts an activity for a result carrying Google's sign-in action.
            Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.getAction());
        } finally {
            // Cleared even on failure, so later tests start without an account.
            Auth.setStandInAccount(null);
        }
    }

    /** Google's entry in ThirdPlatformManager, set up as the account SDK's init does. */
    private static ThirdLoginInfo google(Activity activity) {
        // Res.init runs before ThirdPlatformManager.init. The entry is matched by enum name, and
        // null comes back if Google is not registered.
        Res.init(activity);
        ThirdPlatformManager.init(activity);
        for (ThirdLoginInfo info : ThirdPlatformManager.getThirdLoginInfoSet()) {
            if (info.getPlatform().name().equals("GOOGLE")) {
                return info;
            }
        }
        return null;
    }
}
