/*
 * Bridges a WebView page to the payment SDK: the page calls callPay with a Base64 charge string,
 * which is decoded as UTF-8, checked against the subclass's sign key, and then passed to Pay.doPay
 * together with payCallback. Every outcome, including the early failures in callPay, is reported
 * through payCallback. payCallback posts to the main looper, builds a javascript: URL calling
 * ndwebpay.payCallback, loads it into the same WebView and then calls onPayComplete. Subclasses
 * must supply getSignKey and may override onPayComplete; setShowDebugLog turns on logging of the
 * charge data and of each generated script.
 */
package com.nd.paysdk.web;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.nd.paysdk.Pay;
import com.nd.paysdk.PayCallBack;
import com.nd.paysdk.internal.PaySdkManager;
import com.nd.paysdk.log.Logger;
import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.PayState;
import com.nd.paysdk.r.Res;

import java.util.Locale;

/**
 * 描述：用于与webView交互的javascript
 */
public abstract class PayJavaScript implements IJavaScript {

    public static final String JS_INTERFACE_OBJECT = "ndpaysdk";

    private Context context;
    private WebView webView;
    /**
     * Bound to the main looper because JavascriptInterface methods run off the UI thread, while
     * WebView.loadUrl must be called on it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean showDebugLog = false;//是否显示调试字符串

    protected PayCallBack payCallback = new PayCallBack() {
        @Override
        public void onComplete(final ChargeInfo chargeInfo, final PayState payState, final int errorCode, final String errorMsg) {
            // Everything is posted, so results produced on the bridge thread in callPay also reach
            // the WebView on the UI thread.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // Example: channel "alipay", state Fail, code -1, message it's gives
                    // javascript:ndwebpay.payCallback('alipay','Fail',-1,'it\'s'), assuming the
                    // state's toString is its name. A null chargeInfo sends '' as the channel, and
                    // a null message is formatted as the text null.
                    String js = String.format(Locale.getDefault(), "javascript:ndwebpay.payCallback" +
                                    "('%s','%s',%d,'%s')",
                            chargeInfo != null ? escapeJs(chargeInfo.getChannel()) : "", payState.toString(), errorCode, escapeJs(errorMsg));

                    debugLog(js);
                    webView.loadUrl(js);

                    // The page is notified first, so an exception from a subclass's onPayComplete
                    // is only printed and never reaches the posted runnable's caller.
                    try {
                        onPayComplete(chargeInfo, payState, errorCode, errorMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    public PayJavaScript(WebView ndWebView) {
        webView = ndWebView;
        context = ndWebView.getContext();
    }

    /**
     * 转义js单引号字符串中的特殊字符
     */
    private static String escapeJs(String s) {
        if (s == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added before quotes and newlines are
        // not doubled again. Example: a'b\ becomes a\'b\\.
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * 支付结果回调，子类可以实现
     *
     * @param chargeInfo 支付凭证数据
     * @param payState   支付结果状态码
     * @param errorCode  错误码
     * @param errorMsg   错误码描述字符串
     */
    protected void onPayComplete(ChargeInfo chargeInfo, PayState payState, int errorCode, String errorMsg) {

    }

    /**
     * 校验sign
     *
     * @param chargeDataOrigin 支付凭证字符串
     */
    private boolean checkSign(String chargeDataOrigin) {
        // The key comes from the subclass, and the debug flag is passed on so the manager can log
        // its own checks.
        return PaySdkManager.getInstance().checkSign(chargeDataOrigin, getSignKey(), showDebugLog);
    }

    /**
     * 获取支付sign的key
     */
    protected abstract String getSignKey();

    private void debugLog(String msg) {
        if (showDebugLog) {
            Logger.d(msg);
        }
    }

    /**
     * 进行支付。直接使用支付平台返回的支付charge进行支付
     *
     * @param chargeDataBase64Encode 加密过的charge数据
     */
    @JavascriptInterface
    public void callPay(String chargeDataBase64Encode) {
        debugLog("callPay->chargeData:" + chargeDataBase64Encode);
        // Null or empty input fails at once with -1 and is never decoded.
        if (TextUtils.isEmpty(chargeDataBase64Encode)) {
            payCallback.onComplete(null, PayState.Fail, -1, "支付凭证为空");
            return;
        }

        try {
            // Malformed Base64 throws an IllegalArgumentException, which the catch below reports
            // as invalid charge data.
            byte[] decodeData = Base64.decode(chargeDataBase64Encode, Base64.DEFAULT);
            String chargeDataOrigin = new String(decodeData, "utf-8");
            debugLog("callPay->chargeDataOrigin:" + chargeDataOrigin);
            if (!checkSign(chargeDataOrigin)) {
                payCallback.onComplete(null, PayState.Fail, -1, context.getApplicationContext().getString(Res.string
                        .nd_pay_result_failed_sign_invalid));
            } else {
                // Only a charge whose sign matched reaches Pay.doPay, and it gets the same
                // payCallback so the final result also flows back to the page.
                Pay.doPay(context, chargeDataOrigin, payCallback);
            }
        } catch (Exception e) {
            payCallback.onComplete(null, PayState.Fail, -1, context.getApplicationContext().getString(Res.string.nd_pay_charge_data_invalid));
            e.printStackTrace();
        }
    }

    /**
     * 获取支付sdk的版本号
     */
    @JavascriptInterface
    public String getSdkVersion() {
        return Pay.getSdkVersion();
    }

    protected void setShowDebugLog(boolean showDebugLog) {
        this.showDebugLog = showDebugLog;
    }
}
