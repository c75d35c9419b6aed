/*
 * Alert handler used after a successful unbind: confirming it calls rebindThirdPlatform on the
 * presenter reached through the parent chain, for the same platform and the original unbind
 * callback.
 */
package com.nd.overseas.mvp.presenter;

import com.nd.overseas.mvp.presenter.ipresenter.AlertPresenter;

class BindAgainListener implements AlertPresenter {
    
    final UnbindResultCallback parent;

    BindAgainListener(UnbindResultCallback parent) {
        this.parent = parent;
    }

    @Override
    public boolean canClose() {
        return true;
    }

    @Override
    public void onConfirm() {
        parent.parent.presenter.rebindThirdPlatform(parent.parent.presenter.view, parent.parent.thirdPlatform, null,
                parent.parent.callback);
    }
}
