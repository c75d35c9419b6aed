/*
 * A single method carries every outcome; InnerPay.onComplete calls it with the stored ChargeInfo,
 * which may be null.
 */
package com.nd.paysdk;

import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.PayState;

/**
 * 支付结果回调：计费信息（可为空）、支付状态、错误码、描述
 */
public interface PayCallBack {
    void onComplete(ChargeInfo chargeInfo, PayState payState, int errorCode, String errorMsg);
}
