/*
 * AlertDialog asks canClose before closing on a click, then calls onConfirm.
 */
package com.nd.overseas.mvp.presenter.ipresenter;

public interface AlertPresenter {
    boolean canClose();

    void onConfirm();
}
