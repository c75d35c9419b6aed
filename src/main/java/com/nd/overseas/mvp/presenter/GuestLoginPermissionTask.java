package com.nd.overseas.mvp.presenter;

import android.content.Context;

import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;

/**
 * Asks for the storage permission on a later loop pass, then logs in as guest whatever the answer.
 */
class GuestLoginPermissionTask implements Runnable {
    private final LoginPresenter2 presenter;
    private final Context context;
    private final boolean showError;
    private final NdCallbackListener<NdUserInfo> listener;

    GuestLoginPermissionTask(LoginPresenter2 presenter, Context context, boolean showError,
                             NdCallbackListener<NdUserInfo> listener) {
        this.presenter = presenter;
        this.context = context;
        this.showError = showError;
        this.listener = listener;
    }

    @Override
    public void run() {
        presenter.checkPermissionThenLogin(context, showError, listener);
    }
}
