/*
 * Callbacks WebPayPresenter uses to get a Context and to report a verified payment result.
 */
package com.nd.paysdk.webpay.mvp.ivew;

import android.content.Context;

import com.nd.paysdk.model.PayState;

public interface PayView {
    Context getContext();
    void onPayResult(PayState state, int errorCode, String errorMsg);
}
