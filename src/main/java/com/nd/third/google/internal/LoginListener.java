/*
 * Wraps a ThirdLoginCallback and reposts each of its five notifications through runOnUiThread, so
 * the wrapped callback can touch views on whatever thread the login result arrives. With a null
 * callback, every notification does nothing.
 */
package com.nd.third.google.internal;

import android.app.Activity;

import com.nd.overseas.third.login.ThirdLoginCallback;

/**
 * Hands the Google sign-in results to the caller's callback on the activity's UI thread.
 */
class LoginListener implements ThirdLoginCallback {
    private final Activity activity;
    private final ThirdLoginCallback callback;

    LoginListener(Activity activity, ThirdLoginCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * runOnUiThread runs r at once when already on the UI thread and queues it otherwise. The null
     * check means the lambdas never dereference a missing callback.
     */
    private void post(Runnable r) {
        if (callback != null) {
            activity.runOnUiThread(r);
        }
    }

    @Override
    public void onSuccess(final String authorization) {
        post(() -> callback.onSuccess(authorization));
    }

    @Override
    public void onError(final int errorCode, final String openId, final String errorMsg) {
        post(() -> callback.onError(errorCode, openId, errorMsg));
    }

    @Override
    public void onCancel() {
        post(callback::onCancel);
    }

    @Override
    public void onTerminate() {
        post(callback::onTerminate);
    }

    @Override
    public void onCloseLoadingOnly() {
        post(callback::onCloseLoadingOnly);
    }
}
