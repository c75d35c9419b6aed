/*
 * One payment method behind InnerPay. doPay takes no callback, so an implementation has to report
 * its result through the static InnerPay.onComplete, which finds the callback that InnerPay stored
 * when the payment started.
 */
package com.nd.paysdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nd.paysdk.IExtraActionCallBack;
import com.nd.paysdk.model.ChargeData;

/**
 * 一种支付方式；结果经 InnerPay.onComplete 返回
 */
public interface IPayment {
    void extraAction(Context context, Bundle args, IExtraActionCallBack listener);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onResume(Activity activity);

    void onDestroy();

    void setPayEnvironment(int payEnvironment);

    void doPay(Context context, ChargeData chargeData);

    boolean isSupported(Context context, String channel);
}
