package com.nd.overseas.mvp.presenter;

import android.app.Activity;
import android.content.Context;

import com.nd.overseas.mvp.manager.AccountDialogs;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;

/**
 * Run a loop pass later: tells why the storage permission is wanted; its confirm
 * (PermissionDialogCallback) asks for it and then logs in as guest.
 */
class GuestLoginPermissionTask implements Runnable {
    final LoginPresenter2 presenter;
    final Context context;
    final boolean flag;
    final NdCallbackListener<NdUserInfo> listener;

    GuestLoginPermissionTask(LoginPresenter2 presenter, Context context, boolean flag,
                             NdCallbackListener<NdUserInfo> listener) {
        this.presenter = presenter;
        this.context = context;
        this.flag = flag;
        this.listener = listener;
    }

    @Override
    public void run() {
        AccountDialogs.showAlertDialog((Activity) context, Res.string.nd_apply_permission,
                Res.string.nd_guest_store_permission_msg, Res.string.nd_confirm, new PermissionDialogCallback(this));
    }
}
