package com.nd.overseas.mvp.presenter.ipresenter;

/**
 * Answers of ConfirmDialog: onConfirm for its confirm button, onCancel for its cancel button and
 * for back. Both do nothing unless overridden.
 */
public class AlertCallback2 {
    public void onConfirm() {
    }

    public void onCancel() {
    }
}
