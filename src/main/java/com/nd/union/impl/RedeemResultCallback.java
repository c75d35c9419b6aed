/*
 * Handles the redeem endpoint's reply. It reports to the game callback held by
 * RedeemExchangeCallback and closes that request's loading dialog.
 */
package com.nd.union.impl;

import android.os.Bundle;

import com.nd.union.UnionCallback;
import com.nd.union.view.LoadingDialog;
import com.nd.union.view.UnionToast;

class RedeemResultCallback extends UnionCallback<String> {
    final LoadingDialog dialog;
    final RedeemExchangeCallback exchangeCallback;

    RedeemResultCallback(final RedeemExchangeCallback exchangeCallback, final LoadingDialog dialog) {
        this.exchangeCallback = exchangeCallback;
        this.dialog = dialog;
    }

    @Override
    public void callback(int i, String data) {
        if (i == 0) {
            exchangeCallback.callback.callback(0, null);
        } else {
            Bundle errorBundle = new Bundle();
            errorBundle.putString("error",
                    "兑换码验证发奖失败\ncode:" + i + "#msg:" + getMessage());
            errorBundle.putString("category", "");
            errorBundle.putString("userId", exchangeCallback.accountId);
            exchangeCallback.owner.sendMessage(exchangeCallback.context,
                    "onException", errorBundle, null);
            exchangeCallback.callback.setErrorCode(getResultCode(), getUnionErrorCode());
            exchangeCallback.callback.setMessage(getMessage());
            exchangeCallback.callback.callback(-2,
                    getMessage());
        }
        // Both outcomes show the server message as a toast and close the loading dialog.
        UnionToast.showToast(exchangeCallback.context, getMessage());
        dialog.dismiss();
    }
}
