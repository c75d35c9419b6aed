/*
 * Confirm action of the unbind success alert: it refreshes account info with no bind listener and
 * the unbind listener, leading to onUnbound, and always lets the alert close.
 */
package com.nd.overseas.mvp.manager;

import com.nd.overseas.mvp.presenter.ipresenter.AlertPresenter;

class UnbindRetryCallback implements AlertPresenter {
    final UnbindResultCallback outer;

    UnbindRetryCallback(UnbindResultCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onConfirm() {
        ThirdBindManager.refreshUserInfoAndBind(outer.outer.activity,
                outer.outer.info, null, outer.outer.listener);
    }

    @Override
    public boolean canClose() {
        return true;
    }
}
