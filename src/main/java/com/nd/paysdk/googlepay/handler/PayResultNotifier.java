/*
 * Hands a finished Google Play payment to InnerPay.onComplete, passing the billing response code
 * as a decimal string alongside the SDK error code.
 */
package com.nd.paysdk.googlepay.handler;

import com.nd.paysdk.core.InnerPay;
import com.nd.paysdk.model.PayState;

/**
 * Google Play 支付结果交给支付调用方；Play 的响应码作为通道错误码
 */
class PayResultNotifier {
    static void notifyResult(PayState payState, int errorCode, int billingResponseCode, String msg) {
        InnerPay.onComplete(payState, errorCode, String.valueOf(billingResponseCode), msg);
    }
}
