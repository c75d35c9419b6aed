/*
 * Receives the result of one order-status query made by PayManager.queryOrderStatus and turns it
 * into the final payment outcome. Response code 0 with order status 3 is reported to the caller as
 * Success and to PayManager.payNotifyListener as onSuccess. Any other answer either schedules a
 * delayed retry through OrderQueryRetry or, once the shared PayManager.queryOrderStatusCounter has
 * passed the first query, reports the payment state and error code captured when the callback was
 * built. The loading dialog is hidden on every final report but left showing while a retry is
 * pending.
 */
package com.nd.overseas.internal;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdPayInfo;
import com.nd.overseas.util.LanguageUtils;
import com.nd.paysdk.PayCallBack;
import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.PayState;

/**
 * The fields keep the original Pay SDK outcome, so this same object can be handed to
 * OrderQueryRetry and still report that outcome after a later query.
 */
class OrderStatusCallback extends NdCallbackListener<Integer> {
    final PayCallBack callback;
    final ChargeInfo chargeInfo;
    final Context context;
    final NdPayInfo payInfo;
    /**
     * errorCode and payState come from the payment result that triggered the query, not from the
     * query response; they are what the caller receives when the order is never confirmed.
     */
    final int errorCode;
    final PayState payState;

    OrderStatusCallback(PayCallBack callback, ChargeInfo chargeInfo, Context context, NdPayInfo payInfo, int errorCode, PayState payState) {
        this.callback = callback;
        this.chargeInfo = chargeInfo;
        this.context = context;
        this.payInfo = payInfo;
        this.errorCode = errorCode;
        this.payState = payState;
    }

    @Override
    public void callback(int responseCode, Integer orderStatus) {
        Log.d("pay", "responseCode=" + responseCode + ",orderStatus=" + orderStatus);
        // Stays empty when chargeInfo is null, which gives "channel":"" in the notify JSON.
        String channel = "";
        if (responseCode == 0 && orderStatus == 3) {
            callback.onComplete(chargeInfo, PayState.Success, 0, LanguageUtils.getString(context, Res.string.nd_pay_result_success));
            DialogManager.hideLoadingDialog();
            if (PayManager.payNotifyListener != null) {
                if (chargeInfo != null) {
                    channel = chargeInfo.getChannel();
                }
                PayManager.payNotifyListener.onSuccess(PayManager.buildPayInfoJson(channel, payInfo));
            }
        } else {
            // queryOrderStatus has already raised the counter to 1 before this runs. A retry is
            // scheduled only after the first query; otherwise the final state is reported.
            if (PayManager.queryOrderStatusCounter < 2) {
                // Posts to the context's main looper after 5000 ms; the loading dialog stays up
                // during the wait.
                new Handler(context.getMainLooper()).postDelayed(new OrderQueryRetry(this), 1000 * 5);
            } else {
                // A cancelled payment is reported as Cancel with no onFail notification, matching
                // PayManager, which also sends neither onSuccess nor onFail for Cancel.
                if (payState == PayState.Cancel) {
                    callback.onComplete(chargeInfo, PayState.Cancel, errorCode, LanguageUtils.getString(context, Res.string.nd_pay_result_unpay));
                } else {
                    callback.onComplete(chargeInfo, PayState.Unpay, errorCode, LanguageUtils.getString(context, Res.string.nd_pay_result_unpay));
                    if (PayManager.payNotifyListener != null) {
                        if (chargeInfo != null) {
                            channel = chargeInfo.getChannel();
                        }
                        PayManager.payNotifyListener.onFail(PayManager.buildPayInfoJson(channel, payInfo));
                    }
                }
                DialogManager.hideLoadingDialog();
            }
        }
    }
}
