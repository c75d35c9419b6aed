/*
 * Alert callback for one GuestLoginPermissionTask: confirming logs an analytics event, then starts
 * the presenter's permission request and login; closing is always allowed.
 */
package com.nd.overseas.mvp.presenter;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.mvp.presenter.ipresenter.AlertPresenter;

class PermissionDialogCallback implements AlertPresenter {
    final GuestLoginPermissionTask task;

    PermissionDialogCallback(GuestLoginPermissionTask task) {
        this.task = task;
    }

    @Override
    public void onConfirm() {
        AnalyticsHelper.customEvent(task.context, "ndsdk_guest_permission_confirm", "游客登录申请权限提示确认",
                "", "游客登录权限申请");
        // The task's flag is passed as showError.
        task.presenter.checkPermissionThenLogin(task.context, task.flag, task.listener);
    }

    @Override
    public boolean canClose() {
        return true;
    }
}
