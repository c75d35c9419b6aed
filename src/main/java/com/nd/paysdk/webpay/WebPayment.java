/*
 * Handles charges paid in a browser. doPay first checks isSupported, then reads the charge's pay
 * params. These are either a plain http(s) URL or a JSON object whose PaymentUrl field holds the
 * URL. On the UI thread the URL is opened in a Custom Tab when the charge's URL type is
 * "CustomTabs" (any case), and otherwise in a WebDialog wired to PayDialogHelper's dismiss prompt.
 * Failures found before launching are reported through InnerPay.onComplete with a negative code,
 * and the lifecycle and extra-action hooks do nothing.
 */
package com.nd.paysdk.webpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.nd.paysdk.IExtraActionCallBack;
import com.nd.paysdk.core.IPayment;
import com.nd.paysdk.core.InnerPay;
import com.nd.paysdk.model.ChargeData;
import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.PayState;
import com.nd.paysdk.r.Res;
import com.nd.paysdk.utils.ThreadUtils;
import com.nd.paysdk.webpay.helper.CustomTabsLauncher;
import com.nd.paysdk.webpay.helper.PayDialogHelper;
import com.nd.paysdk.webpay.mvp.view.WebDialog;

import org.json.JSONObject;

/**
 *类说明 ：web支付逻辑处理
 */

public class WebPayment implements IPayment {

    @Override
    public void extraAction(Context context, Bundle args, IExtraActionCallBack listener) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void setPayEnvironment(int payEnvironment) {

    }

    @Override
    public void doPay(Context context, ChargeData chargeData) {
        final Context finalContext = context;
        final ChargeInfo chargeInfo = chargeData.getChargeInfo();
        // An unsupported channel is reported with code -8, unlike the -1 used for bad params.
        if (!isSupported(context, chargeInfo.getChannel())) {
            InnerPay.onComplete(PayState.Fail, -8,
                    "", context.getApplicationContext().getString(Res.string.nd_pay_not_support_payment));
            return;
        }

        final String payParams = chargeInfo.getPayParams();
        Log.d("ndpaysdk", "payParams=" + payParams);
        if (TextUtils.isEmpty(payParams)) {
            InnerPay.onComplete(PayState.Fail, -1, "",
                    context.getApplicationContext().getString(Res.string.nd_error_pay_params_invalid));
        } else {
            String lowerParams = payParams.toLowerCase();
            if (lowerParams.startsWith("http://") || lowerParams.startsWith("https://")) { //web调起
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both branches below report the final result through InnerPay on their
                        // own, either through the Custom Tab confirmation dialog or through the
                        // dismiss prompt.
                        if("CustomTabs".equalsIgnoreCase(chargeInfo.getUrlType())) {
                            CustomTabsLauncher.launch(finalContext, payParams);
                        } else {
                            WebDialog webDialog = new WebDialog(finalContext);
                            // The listener is bound before show, and it only has an effect for
                            // channels in PayDialogHelper's list.
                            PayDialogHelper.bindVerifyPaidListener(finalContext, webDialog, chargeInfo);
                            webDialog.show();
                            webDialog.loadUrl(payParams);
                        }
                    }
                });
            } else if (payParams.startsWith("{") && payParams.endsWith("}")) {
                try {
                    // Parsing happens before posting, so a JSONException is caught here and
                    // reported as an invalid channel instead of failing later on the UI thread.
                    final JSONObject jsonObject = new JSONObject(payParams);
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A missing PaymentUrl becomes an empty string, and that empty string
                            // is still launched or loaded.
                            final String paymentUrl = jsonObject.optString("PaymentUrl", "");
                            if ("CustomTabs".equalsIgnoreCase(chargeInfo.getUrlType())) {
                                CustomTabsLauncher.launch(finalContext, paymentUrl);
                            } else {
                                WebDialog webDialog = new WebDialog(finalContext);
                                PayDialogHelper.bindVerifyPaidListener(finalContext, webDialog, chargeInfo);
                                webDialog.show();
                                webDialog.loadUrl(paymentUrl);
                            }
                        }
                    });
                } catch (Exception e) {
                    InnerPay.onComplete(PayState.Fail, -1, "",
                            context.getApplicationContext().getString(Res.string.nd_error_channel_invalid));
                    e.printStackTrace();
                }
            } else {
                // Params that are neither an http(s) URL nor brace-wrapped text are rejected with
                // -1.
                InnerPay.onComplete(PayState.Fail, -1, "",
                        context.getApplicationContext().getString(Res.string.nd_error_channel_invalid));
            }
        }
    }

    @Override
    public boolean isSupported(Context context, String channel) {
        // adyen_web 需要安卓 4.3以上
        if (TextUtils.equals("adyen_web", channel)) {
            // API level 18 corresponds to Android 4.3, the minimum noted above for adyen_web.
            return Build.VERSION.SDK_INT >= 18;
        }
        // Every other channel, null included, counts as supported.
        return true;
    }
}
