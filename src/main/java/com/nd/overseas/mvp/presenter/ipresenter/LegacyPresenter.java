/*
 * Deprecated contract for an older account screen, covering its lifecycle, an enabled and checked
 * state, account selection and removal, and a go action.
 */
package com.nd.overseas.mvp.presenter.ipresenter;

import com.nd.overseas.third.login.entity.ThirdLoginInfo;

@Deprecated
public interface LegacyPresenter {
    void onStart();

    boolean isShowing();

    void setEnabled(boolean check);

    void onAccountSelected(ThirdLoginInfo info);

    void onAccountRemoved(ThirdLoginInfo info);

    void onGo();

    boolean isChecked();

    boolean isValid();

    void onStop();

    void onDestroy();
}
