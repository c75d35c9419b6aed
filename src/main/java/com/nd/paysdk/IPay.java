/*
 * The pay implementation as the host sees it, with InnerPay as one implementation. doPay starts a
 * purchase and later hands its result to the PayCallBack. onResume, onActivityResult and onDestroy
 * are lifecycle hooks, and extraAction runs commands keyed by a string.
 */
package com.nd.paysdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nd.paysdk.model.ChargeData;
import com.nd.paysdk.model.ChargeInfo;

/**
 * 加载后的支付实现：按计费通道分发到具体的支付方式
 */
public interface IPay {
    void onDestroy();

    ChargeInfo getChargeInfo();

    void onResume(Activity activity);

    void extraAction(Context context, Bundle bundle, IExtraActionCallBack callBack);

    void doPay(Context context, ChargeData chargeData, PayCallBack callBack);

    boolean isSupported(Context context, String channel);

    void setPayEnvironment(Context context, String channel, int env);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * InnerPay ignores publicKey and compares an MD5 of str with sign.
     */
    boolean checkSign(String str, String sign, boolean publicKey);

    /**
     * InnerPay always returns false here.
     */
    boolean handleWxResponseIntent(Activity activity);
}
