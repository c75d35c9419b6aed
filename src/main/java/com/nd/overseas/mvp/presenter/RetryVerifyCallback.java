/*
 * Handles the graphics verification dialog after a code send: it re-enables the send control,
 * without which sendVerifyCode would not send, and resends on result 0.
 */
package com.nd.overseas.mvp.presenter;

import com.nd.overseas.sdk.NdCallbackListener;

/**
 * 获取图形验证码后重试
 */
 class RetryVerifyCallback extends NdCallbackListener<Void> {
    final SendVerifyCallback sendCallback;

    RetryVerifyCallback(SendVerifyCallback sendCallback) {
        this.sendCallback = sendCallback;
    }

    @Override
    public void callback(int i, Void aVoid) {
        sendCallback.presenter.view.getVerifySendTv().setEnabled(true);
        if(i == 0) {
            sendCallback.presenter.sendVerifyCode(sendCallback.listener);
        }
    }
}
