/*
 * Receives the outcome of a verification-code send started by RegisterPresenter.sendVerifyCode. On
 * success it toasts, notifies the optional listener, caches the send time and starts the 60-second
 * countdown. On -42 it hands over to the graphics verification dialog with a RetryVerifyCallback,
 * and on other failures it shows the result text or a generic error. The send control stays
 * disabled after a started countdown or on the -42 path, and is re-enabled otherwise.
 */
package com.nd.overseas.mvp.presenter;

import android.text.TextUtils;

import com.nd.overseas.mvp.manager.AccountDialogs;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.util.DeviceUtils2;
import com.nd.overseas.widget.NdToast;

class SendVerifyCallback extends NdCallbackListener<Void> {
    final RegisterPresenter presenter;
    final NdCallbackListener listener;
    final String userName;

    SendVerifyCallback(RegisterPresenter presenter, NdCallbackListener listener, String userName) {
        this.presenter = presenter;
        this.listener = listener;
        this.userName = userName;
    }

    @Override
    public void callback(int result, Void obj) {
        presenter.view.hideLoading();
        if (0 == result) {
            NdToast.showToast(presenter.view.getActivityContext(), Res.string.nd_success_send_verify_code);
            if(listener != null) {
                listener.callback(0, null);
            }
            // A false return skips the countdown and falls through, so sending is enabled again at
            // once.
            boolean canSend = DeviceUtils2.saveVerifySendTime(presenter.view.getActivityContext(), userName, System.currentTimeMillis());
            if (canSend) {
                presenter.startVerifyCountdown(userName, 60);
                return;
            }
        } else if (-42 == result) {
            AccountDialogs.showGraphicsVerifyDialog(presenter.view.getActivityContext(), new RetryVerifyCallback(this));
            return;
        } else {
            if (!TextUtils.isEmpty(this.getResult())) {
                NdToast.showToast(presenter.view.getActivityContext(), this.getResult());
            } else {
                NdToast.httpToast(presenter.view.getActivityContext(), this, Res.string.nd_error_send_verify_code_failed);
            }
        }
        presenter.view.getVerifySendTv().setEnabled(true);
    }
}
