/*
 * Signs a user in with Google through a GoogleApiClient and reports the outcome to a
 * ThirdLoginCallback wrapped in a LoginListener. init reads the app id and OAuth client id from
 * manifest meta-data; both are later used in the sign-in options and in the success token. Each
 * login starts a 20-second timer, checks Play services, and builds the client once, then connects.
 * onConnected signs out and launches the sign-in intent. The host must forward onActivityResult,
 * where handleSignInResult reports success, cancel or a mapped error and then disconnects.
 * mActivity and mListener are replaced on each login and read by every later callback.
 */
package com.nd.third.google.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.nd.overseas.r.Res;
import com.nd.overseas.third.login.IThirdLogin;
import com.nd.overseas.third.login.ThirdLoginCallback;
import com.nd.overseas.util.LanguageUtils;
import com.nd.overseas.util.LogDebug;
import com.nd.overseas.util.SdkUtil;

/**
 * Acts as the login implementation and also as the client's connection callback and failure
 * listener, so connection events come back into this instance.
 */
public class GoogleLogin implements IThirdLogin,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Activity of the latest login call; used for sign-in, for logging, and for loading localized
     * error text.
     */
    private Activity mActivity;
    private GoogleApiClient apiClient;
    /**
     * Request code used both to start the sign-in activity and to recognise its result in
     * onActivityResult.
     */
    private static int REQUEST_CODE_SIGN_IN = 10001;
    /**
     * Becomes true once Play services were available and apiClient was built; after that,
     * checkPlayServices does nothing.
     */
    private boolean mBuiltClient;
    /**
     * Last ConnectionResult code from the Play services check; login connects only when it equals
     * SUCCESS.
     */
    private int mGoogleClientResult;

    private String appId;
    private CountDownTimer timeoutTimer;
    private String clientId;

    /**
     * Listener for the current login attempt; a new one replaces it on each login call.
     */
    private LoginListener mListener;

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void init(Context context) {
        // Throws at init when the value is missing or empty, so a misconfigured manifest fails
        // early instead of at sign-in.
        appId = SdkUtil.getMetaDataFromApp(context, "com.google.android.gms.ApplicationId");
        if (TextUtils.isEmpty(appId)) {
            throw new RuntimeException("Google appId is not configured in the AndroidManifest.xml file");
        }

        clientId = SdkUtil.getMetaDataFromApp(context, "com.google.android.gms.auth_client_id");
        if (TextUtils.isEmpty(clientId)) {
            throw new RuntimeException("Google authId is not configured in the AndroidManifest.xml file");
        }
    }

    @Override
    public void login(Activity activity, ThirdLoginCallback callback) {
        mActivity = activity;
        mListener = new LoginListener(activity, callback);
        // The timer is started before the Play services check, so it runs even when login fails at
        // once below.
        startTimeout(mListener);
        checkPlayServices(activity);
        if (mGoogleClientResult == ConnectionResult.SUCCESS) {
            LogDebug.d("GoogleLogin", "connect connect connect...", activity);
            // The rest of the flow is asynchronous: onConnected or onConnectionFailed follows,
            // then onActivityResult.
            connect();
        } else {
            LogDebug.e("GoogleLogin", "connect google play server error...", activity);
            mListener.onError(6310988, null, getUnknownErrorText());
        }
    }

    @Override
    public void logout() {
        // Does nothing when the client was never built or is not connected at the moment.
        if (null != apiClient && apiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(apiClient);
        }
    }


    @Override
    public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored, so the host may forward every result here.
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
            // Leaves the client disconnected, so the connect() of the next login opens a new
            // connection whose onConnected starts sign-in again.
            disconnect();
        }
    }

    private void signIn(final Activity activity) {
        try {
            // Null when Play services were never found available; reported with the generic code
            // 6310988.
            if (apiClient == null) {
                if (mListener != null) {
                    LogDebug.d("GoogleLogin", "mGoogleSignInClient is null", activity);
                    mListener.onError(6310988, null, getUnknownErrorText());
                }
                return;
            }

            if (apiClient.getContext() == null) {
                if (mListener != null) {
                    LogDebug.d("GoogleLogin", "mGoogleSignInClient.getContext is null", activity);
                    mListener.onError(6310988, null, getUnknownErrorText());
                }
                return;
            }

            // Sign out first so the account chooser is shown again
            Auth.GoogleSignInApi.signOut(apiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
                    activity.startActivityForResult(signInIntent, REQUEST_CODE_SIGN_IN);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (mListener != null) {
                LogDebug.d("GoogleLogin", "signIn exception", activity);
                mListener.onError(6310988, null,  getUnknownErrorText());
            }
        }
    }

    private void disconnect() {
        if (null != apiClient && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        LogDebug.d("GoogleLogin", "onConnected onConnected onConnected", mActivity);
        signIn(mActivity);
    }

    @Override
    public void onConnectionSuspended(int i) {
        LogDebug.d("GoogleLogin", "onConnectionSuspended fail i=" + i, mActivity);
        mListener.onError(6310988, null, getUnknownErrorText());
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        LogDebug.d("GoogleLogin", "onConnectionFailed fail " + ((connectionResult != null) ? ("code:" + connectionResult.getErrorCode() + "msg:" + connectionResult.getErrorMessage()) : ""), mActivity);
        mListener.onError(6310988, null, getUnknownErrorText());
    }

    private void startTimeout(final LoginListener loginListener) {
        if (null != timeoutTimer) {
            timeoutTimer.cancel();
        }
        // Fires once after 20 s (20 × 1000 ms); the 1 s ticks do nothing.
        timeoutTimer = new CountDownTimer(20*1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // On expiry it only calls onCloseLoadingOnly on the listener it captured; it
                // reports no error and does not stop the sign-in.
                if (null != loginListener) {
                    loginListener.onCloseLoadingOnly();
                }
            }
        };

        timeoutTimer.start();
    }


    /**
     * Runs its body until the client has been built. Once built, the availability result and the
     * client are kept; while Play services are unavailable, each later login checks again.
     */
    private synchronized void checkPlayServices(Activity activity) {
        if (!mBuiltClient) {
            GoogleApiAvailability api = GoogleApiAvailability.getInstance();
            mGoogleClientResult = api.isGooglePlayServicesAvailable(activity);
            LogDebug.d("GoogleLogin", "GoogleApiAvailability gpResultCode=" + mGoogleClientResult, activity);
            // Configure sign-in to request the user's ID, email address, and basic
            // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
            if (mGoogleClientResult == ConnectionResult.SUCCESS) {
                // requestIdToken(clientId) makes the account carry the id token that
                // handleSignInResult places in the token JSON.
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestServerAuthCode(clientId)
                        .requestIdToken(clientId)
                        .requestEmail()
                        .build();

                apiClient = new GoogleApiClient.Builder(activity)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build();
            }
            mBuiltClient = mGoogleClientResult == ConnectionResult.SUCCESS;
        }
    }


    private void connect() {
        if (null != apiClient) {
            apiClient.connect();
        }
    }




/**
 * Turns the sign-in result into exactly one listener call: onSuccess, onCancel or onError.
 */
private void handleSignInResult(GoogleSignInResult googleSignInResult) {
        String msg = null;
        int statusCode = 0;
        if (googleSignInResult != null) {
            LogDebug.d("GoogleLogin", "google isSuccess=" + googleSignInResult.isSuccess(), mActivity);
        }
        if (googleSignInResult != null && googleSignInResult.isSuccess()) {
            GoogleSignInAccount account = googleSignInResult.getSignInAccount();
            if (null != account) {
                // With appId "A", id token "T" and account id "123" this yields
                // {"appId":"A","idToken":"T","openId":"123"}.
                String token = String.format("{\"appId\":\"%1$s\",\"idToken\":\"%2$s\",\"openId\":\"%3$s\"}",
                        appId,
                        account.getIdToken(),
                        account.getId());
                if (null != mListener) {
                    mListener.onSuccess(token);
                }
            } else {
                if (mListener != null) {
                    LogDebug.d("GoogleLogin", "googleSignInResult is success, but account is null", mActivity);
                    mListener.onError(6310988, null, getUnknownErrorText());
                }
            }
        } else {
            if (googleSignInResult != null) {
                Status status = googleSignInResult.getStatus();
                if (status != null) {
                    statusCode = status.getStatusCode();
                    // Cancel is checked before any mapping, so status 16 leads to onCancel and
                    // never to its 6311220 mapping here.
                    if (isCanceledStatus(statusCode)) {
                        if (mListener != null) {
                            mListener.onCancel();
                        }
                        return;
                    } else {
                        msg = getStatusErrorMessage(statusCode);
                    }
                }
            }

            if (mListener != null) {
                LogDebug.d("GoogleLogin", "statusMsg=" + msg, mActivity);
                // statusCode stays 0 when the result or its status is null, which gives the
                // generic error. Otherwise, for example, status 7 yields onError(6311227, "7",
                // network-error text plus the code text for 6311227).
                if (statusCode != 0) {
                    int unified = mapErrorCode(statusCode);
                    mListener.onError(unified, String.valueOf(statusCode), msg);
                } else {
                    mListener.onError(6310988, null, getUnknownErrorText());
                }
            }
        }
    }

    /**
     * Builds a localized message followed by the error-code text, which is formatted with the
     * mapped code. Codes 4 and 7 share the network message. Mapped codes without a case here, such
     * as 13, get the unknown-error text with their own code (6311223).
     */
    private String getStatusErrorMessage(int statusCode) {
        int errorCode = mapErrorCode(statusCode);
        String errorCodeText = LanguageUtils.getString(mActivity, Res.string.nd_error_code, errorCode);
        switch (statusCode) {
            case 2:
                return LanguageUtils.getString(mActivity, Res.string.nd_author_google_update_required) + errorCodeText;
            case 3:
                return LanguageUtils.getString(mActivity, Res.string.nd_author_google_service_disabled) + errorCodeText;
            case 4:
            case 7:
                return LanguageUtils.getString(mActivity, Res.string.nd_author_google_network_error) + errorCodeText;
            case 5: return LanguageUtils.getString(mActivity, Res.string.nd_author_google_invalid_account) + errorCodeText;
            case 8:
                return LanguageUtils.getString(mActivity, Res.string.nd_author_google_internal_error) + errorCodeText;
            case 10:
                return LanguageUtils.getString(mActivity, Res.string.nd_author_google_developer_error) + errorCodeText;
            case 14:
                return LanguageUtils.getString(mActivity, Res.string.nd_author_google_interrupted) + errorCodeText;
            case 15:
                return LanguageUtils.getString(mActivity, Res.string.nd_author_google_timeout) + errorCodeText;
            case 17:
                return LanguageUtils.getString(mActivity, Res.string.nd_author_google_api_not_connected) + errorCodeText;
        }
        return LanguageUtils.getString(mActivity, Res.string.nd_sdk_unknown_error_msg) + errorCodeText;
    }

    /**
     * google 公共错误码映射成统一错误码
     */
    private int mapErrorCode(int statusCode) {
        // Any value without a case, including 0 and 12501, falls through to the generic 6310988.
        switch (statusCode) {
            case -1: return 6311235;
            case 2: return 6311233;
            case 3: return 6311232;
            case 4: return 6311234;
            case 5: return 6311226;
            case 6: return 6311231;
            case 7: return 6311227;
            case 8: return 6311224;
            case 10: return 6311222;
            case 13: return 6311223;
            case 14: return 6311225;
            case 15: return 6311236;
            case 16: return 6311220;
            case 17: return 6311219;
            case 19: return 6311230;
            case 20: return 6311221;
            case 21: return 6311229;
            case 22: return 6311228;
        }
        return 6310988;
    }

    /**
     * Only 16 and 12501 count as the user cancelling sign-in.
     */
    private boolean isCanceledStatus(int statusCode) {
        if (16 != statusCode && 12501 != statusCode) {
            return false;
        }

        return true;
    }

    private String getUnknownErrorText() {
        // Before the first login mActivity is null, and the error text is then the empty string.
        if (mActivity == null) {
            return "";
        }
        String errorCodeText = LanguageUtils.getString(mActivity, Res.string.nd_error_code, 6310988);
        return LanguageUtils.getString(mActivity, Res.string.nd_sdk_unknown_error_msg) + errorCodeText;
    }

}
