/*
 * Runs purchases through the Pay SDK. startPayment asks the server through
 * RequestFacade.queryPayResult which channels to offer, then shows a channel-picker dialog, pays
 * with the first offered channel, or pays with the app's default channel. payWithChannel creates
 * the order with RequestFacade.pay, adds payment details as JSON to the charge data and passes it
 * to Pay.doPay. Results come back through wrapping PayCallBacks that log analytics, show failure
 * toasts and, on some paths, confirm an unsuccessful result with an order-status query handled by
 * OrderStatusCallback. The other methods forward lifecycle calls and Bundle-keyed extra actions to
 * the Pay SDK.
 */
package com.nd.overseas.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.view.PaymentDialog;
import com.nd.overseas.mvp.view.PaymentLandScreenDialog;
import com.nd.overseas.mvp.view.PaymentNewDialog;
import com.nd.overseas.mvp.view.PaymentVertScreenDialog;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.RequestFacade;
import com.nd.overseas.request.entity.PayOptionsResponse;
import com.nd.overseas.request.entity.PaymentChannel;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdPayInfo;
import com.nd.overseas.sdk.OnPayNotifyListener;
import com.nd.overseas.util.LanguageUtils;
import com.nd.union.util.ThreadUtils;
import com.nd.overseas.widget.NdToast;
import com.nd.paysdk.CallBack;
import com.nd.paysdk.IExtraActionCallBack;
import com.nd.paysdk.Pay;
import com.nd.paysdk.PayCallBack;
import com.nd.paysdk.model.ChargeData;
import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.PayState;

import java.lang.reflect.Type;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Every member is static, so payNotifyListener and queryOrderStatusCounter are shared by all
 * payments in the process.
 */
public class PayManager {
    /**
     * Set by setPayNotifyListener and read here and in OrderStatusCallback; while it is null, no
     * onSuccess or onFail is sent from this class.
     */
    static OnPayNotifyListener payNotifyListener;

    /**
     * Passes the debug flag to the Pay SDK in a Bundle under "isDebug"; the init result is
     * received but ignored.
     */
    public static void initSdk(final Context context, boolean isDebug) {
        Bundle extra = new Bundle();
        extra.putBoolean("isDebug", isDebug);
        // 禁止paySDK的打点
        Pay.closeReport();
        Pay.initSdk(context, new CallBack() {
            @Override
            public void callback(boolean initRet) {
            }
        }, extra);
    }

    /**
     * With no app info the payment goes straight to "google_play" with the caller's callback.
     * Otherwise the app's isShowPaymentChannel flag decides whether the server is asked for a
     * channel list.
     */
    public static void startPayment(final Context context, final NdPayInfo payInfo, final PayCallBack callback) {
        NdAppInfo appInfo = NdSdkFacade.getInstance().getAppInfo();
        if (appInfo != null) {
            Log.d("HW_NdSDK", "showPaymentChannel=" + appInfo.isShowPaymentChannel());
            // This path hands the caller's callback to payWithChannel directly, so there is no
            // order-status confirmation and no payNotifyListener notification from this class.
            if (!appInfo.isShowPaymentChannel()) {
                payWithChannel(context, appInfo.getPayChannel(), "", payInfo, callback, null);
                return;
            }
            // Wraps the caller's callback for the dialog, first-channel and request-error paths,
            // and decides between a confirming query and reporting at once.
            final PayCallBack resultCallback = new PayCallBack() {
                @Override
                public void onComplete(ChargeInfo chargeInfo, PayState payState, int errorCode, String result) {
                    // Reset for every payment so queryOrderStatus shows its loading dialog on the
                    // first query and OrderStatusCallback allows only one retry.
                    queryOrderStatusCounter = 0;
                    // payState非成功且订单号非空，则进行二次确认查询
                    if (payState != PayState.Success && chargeInfo != null && !TextUtils.isEmpty(chargeInfo.getChannel()) && payInfo != null && !TextUtils.isEmpty(payInfo.getNdOrderSerial())) {
                        // Cancel also qualifies: a Cancel with channel "google_play" and an order
                        // serial is queried, and OrderStatusCallback still reports Cancel if the
                        // order is not confirmed.
                        queryOrderStatus(context, callback, chargeInfo, payInfo, payState, errorCode, result);
                    } else {
                        if (callback != null) {
                            callback.onComplete(chargeInfo, payState, errorCode, result);
                        }
                        if (payNotifyListener != null) {
                            String payChannel = "";
                            if (chargeInfo != null) {
                                payChannel = chargeInfo.getChannel();
                            }
                            // Cancel reaches neither onSuccess nor onFail.
                            if (payState == PayState.Success) {
                                payNotifyListener.onSuccess(buildPayInfoJson(payChannel, payInfo));
                            } else if (payState != PayState.Cancel) {
                                payNotifyListener.onFail(buildPayInfoJson(payChannel, payInfo));
                            }
                        }
                    }
                }
            };


            // The dialog branches below cast context to Activity without a check, so an Activity
            // must be passed whenever the server may return a channel list.
            if (context instanceof Activity) {
                DialogManager.showLoadingDialog((Activity) context);
            }
            // The fourth argument is 1 when the pay info has a product list and 0 otherwise.
            RequestFacade.queryPayResult(context, payInfo.getProductId(), payInfo.getCurrency(), !TextUtils.isEmpty(payInfo.getProductList()) ? 1 : 0, new NdCallbackListener<PayOptionsResponse>() {
                @Override
                public void callback(int responseCode, PayOptionsResponse response) {
                    // Hidden before branching because payWithChannel shows its own loading dialog.
                    DialogManager.hideLoadingDialog();
                    if (responseCode == 0) {
                        // 显示支付方式列表
                        if (response != null) {
                            // displayType 1 with at least one channel shows a picker. Theme "cop"
                            // gives the landscape dialog, "cop_u3d" gives the vertical one, and
                            // any other theme gives PaymentNewDialog, which receives the whole
                            // response. When isUseSDKPaymentNew is false, PaymentDialog is used.
                            // Each dialog gets resultCallback.
                            if (response.getDisplayType() == 1 && response.getChannels() != null && response.getChannels().size() > 0) {
                                if (NdSdkFacade.getInstance().getAppInfo().isUseSDKPaymentNew()) {
                                    if ("cop".equals(NdSdkFacade.getInstance().getAppInfo().getTheme())) {
                                        new PaymentLandScreenDialog((Activity) context, response.getChannels(), payInfo, resultCallback).show();
                                    } else if ("cop_u3d".equals(NdSdkFacade.getInstance().getAppInfo().getTheme())) {
                                        new PaymentVertScreenDialog((Activity) context, response.getChannels(), payInfo, resultCallback).show();
                                    } else {
                                        new PaymentNewDialog((Activity) context, response, payInfo, resultCallback).show();
                                    }
                                } else {
                                    new PaymentDialog((Activity) context, response.getChannels(), payInfo, resultCallback).show();
                                }
                            } else if (response.getDisplayType() == 0 && response.getChannels() != null && response.getChannels().size() > 0) {
                                // 直接用该渠道发起支付
                                PaymentChannel channel = response.getChannels().get(0);
                                // displayType 0 pays with the first listed channel through
                                // resultCallback, so a failed result is still confirmed by a
                                // query.
                                payWithChannel(context, channel.getPayChannel(), "", payInfo, resultCallback, null);
                            } else {
                                // 直接用默认渠道发起支付
                                payWithChannel(context, appInfo.getPayChannel(), "", payInfo, callback, null);
                            }
                        } else {
                            // 直接用默认渠道发起支付
                            payWithChannel(context, appInfo.getPayChannel(), "", payInfo, callback, null);
                        }
                    } else {
                        NdToast.httpToast(context, this, Res.string.nd_error_common);
                        if (resultCallback != null) {
                            // chargeInfo is null here, so resultCallback skips the query: the
                            // caller gets Fail with the server's responseCode, and
                            // payNotifyListener gets onFail with channel "".
                            resultCallback.onComplete(null, PayState.Fail, responseCode, getResult());
                        }
                    }
                }
            });
        } else {
            // 直接用默认渠道发起支付
            payWithChannel(context, "google_play", "", payInfo, callback, null);
        }
    }

    /**
     * An empty or null payChannel becomes "google_play". listener, when given, sees the raw order
     * response before anything else; callback gets the final result after this method's own toast
     * and analytics handling.
     */
    public static void payWithChannel(final Context context, String payChannel, String gasStationId, final NdPayInfo payInfo, final PayCallBack callback, final NdCallbackListener<String> listener) {
        Log.d("pay", "payChannel=" + payChannel);
        if (TextUtils.isEmpty(payChannel)) {
            payChannel = "google_play";
            Log.d("pay", "payChannel default=" + "google_play");
        }
        final String finalChannel = payChannel;
        final PayCallBack payCallBack = new PayCallBack() {
            @Override
            public void onComplete(ChargeInfo chargeInfo, PayState payState, int errorCode, final String message) {
                DialogManager.hideLoadingDialog();
                String uin = "";
                if (NdSdkFacade.getInstance().getUserInfo() != null) {
                    uin = NdSdkFacade.getInstance().getUserInfo().getUin();
                }
                // The amount is productAmount when positive, otherwise count times price: amount
                // 0, count 3 and price 100 give "300".
                String amountStr = String.valueOf(payInfo.getProductAmount() > 0 ? payInfo.getProductAmount() : payInfo.getProductCount() * payInfo.getProductPrice());
                if (chargeInfo != null) {
                    chargeInfo.setAmount(amountStr);
                }
                // Success logs a RECHARGE event, and Fail logs a FAIL event with a delayed toast;
                // any other state logs nothing here.
                if (PayState.Success.equals(payState)) {
                    AnalyticsHelper.purchaseEvent(context, payInfo.getCooOrderSerial(), uin, amountStr, "RECHARGE", "", payInfo.getServerId(), payInfo.getRoleId());
                } else if (PayState.Fail.equals(payState)) {
                    ThreadUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A null message shows no toast at all.
                            if (message == null) {
                                return;
                            }
                            // "Payment failed" gets the formatted error-code string appended,
                            // while "Payment failed (1001)", or a message ending in a full-width
                            // bracket, is shown as it is.
                            if (!message.trim().endsWith(")") && !message.trim().endsWith("）")) {
                                // 消息未以括号结尾时附加错误码
                                NdToast.showToast(context, message + LanguageUtils.getString(context, Res.string.nd_error_code, errorCode));
                            } else {
                                NdToast.showToast(context, message);
                            }
                        }
                    }, 1000);

                    AnalyticsHelper.purchaseEvent(context, payInfo.getCooOrderSerial(), uin, amountStr, "FAIL", "", payInfo.getServerId(), payInfo.getRoleId());
                }

                if (callback != null) {
                    callback.onComplete(chargeInfo, payState, errorCode, message);
                }
            }
        };

        if (context instanceof Activity) {
            DialogManager.showLoadingDialog((Activity) context);
        }
        // The order is created on the server first; Pay.doPay is reached only from a successful
        // response here.
        RequestFacade.pay(context, payInfo, payChannel, context.getPackageName(), gasStationId, new NdCallbackListener<String>() {
            @Override
            public void callback(int responseCode, String chargeInfoStr) {
                if (listener != null) {
                    listener.callback(responseCode, chargeInfoStr);
                }
                int amount = payInfo.getProductAmount() > 0 ? payInfo.getProductAmount() : payInfo.getProductCount() * payInfo.getProductPrice();
                if (responseCode == 0) {
                    // Parses the order JSON, attaches buildPayInfoJson as extra info and
                    // serializes it again. Any exception, such as a null ChargeData from an empty
                    // body, is caught, and the unmodified server string goes to Pay.doPay.
                    Type objectType = new TypeToken<ChargeData>() {
                    }.getType();
                    Gson gson = new Gson();
                    try {
                        ChargeData chargeData = gson.fromJson(chargeInfoStr, objectType);
                        chargeData.setExtraInfo(buildPayInfoJson(finalChannel, payInfo));
                        chargeInfoStr = gson.toJson(chargeData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Pay.doPay(context, chargeInfoStr, payCallBack);
                    String uin = "";
                    if (NdSdkFacade.getInstance().getUserInfo() != null) {
                        uin = NdSdkFacade.getInstance().getUserInfo().getUin();
                    }
                    // The PAY event is logged as soon as the SDK is started, before any result
                    // arrives.
                    AnalyticsHelper.purchaseEvent(context, payInfo.getCooOrderSerial(), uin, String.valueOf(amount), "PAY", "", payInfo.getServerId(), payInfo.getRoleId());
                } else {
                    if (payCallBack != null) {
                        ChargeInfo chargeInfo = new ChargeInfo();
                        chargeInfo.setChannel(finalChannel);
                        chargeInfo.setAmount(String.valueOf(amount));
                        chargeInfo.setSubject(payInfo.getProductName());
                        chargeInfo.setBody(payInfo.getPayDescription());
                        // The original server code stays in channelErrorCode even if responseCode
                        // is replaced below.
                        chargeInfo.setChannelErrorCode(String.valueOf(responseCode));

                        // A digits-only common error code replaces the reported code, so "5003"
                        // becomes 5003; an empty or non-numeric one leaves the server code in
                        // place.
                        if (!TextUtils.isEmpty(getCommonErrorCode()) && TextUtils.isDigitsOnly(getCommonErrorCode())) {
                            responseCode = Integer.parseInt(getCommonErrorCode());
                        }

                        // Routed through payCallBack so a failed order creation still hides the
                        // loading dialog, shows the Fail toast and logs FAIL.
                        payCallBack.onComplete(chargeInfo, PayState.Fail, responseCode, getResult());
                    }
                }
            }
        });
    }

    /**
     * Always returns a JSON string with the channel, plus order and product fields when payInfo is
     * not null. amount follows the same rule as payment, so price 100, count 2 and amount 0 give
     * 200. org.json drops a key whose value is null, and an exception leaves only the fields put
     * so far.
     */
    static String buildPayInfoJson(String channel, NdPayInfo payInfo) {
        JSONObject j = new JSONObject();
        try {
            j.put("channel", channel);

            if (payInfo != null) {
                j.put("serverId", payInfo.getServerId());
                j.put("roleId", payInfo.getRoleId());
                j.put("orderId", payInfo.getCooOrderSerial());
                j.put("productId", payInfo.getProductId());
                j.put("productList", payInfo.getProductList());
                j.put("productName", payInfo.getProductName());
                j.put("description", payInfo.getPayDescription());
                j.put("region", payInfo.getRegion());
                j.put("currency", payInfo.getCurrency());
                j.put("price", payInfo.getProductPrice());
                j.put("amount", payInfo.getProductAmount() > 0 ? payInfo.getProductAmount() : payInfo.getProductPrice() * payInfo.getProductCount());
                j.put("count", payInfo.getProductCount());
                j.put("extra", payInfo.getCustomData());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return j.toString();
    }

    public static void destroy(Context context) {
        Pay.onDestroy();
    }

    /**
     * Only hides the loading dialog; nothing is forwarded to the Pay SDK on pause.
     */
    public static void onPause(Context context) {
        DialogManager.hideLoadingDialogOnPause();
    }

    /**
     * Extra actions are selected by the "action" key in the Bundle; the result of this one is
     * ignored.
     */
    public static void setLogPath(Context context, String logPath) {
        Bundle params = new Bundle();
        params.putString("action", "setLogPath");
        params.putString("logPath", logPath);
        Pay.extraAction(context, params, new IExtraActionCallBack() {
            @Override
            public void onResult(Bundle bundle) {
            }
        });
    }

    public static void resume(Activity activity) {
        Pay.onResume(activity);
    }

    public static void handleActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // Requires an Activity, since context is cast before forwarding.
        Pay.onActivityResult((Activity) context, requestCode, resultCode, data);
    }

    public static void postLocalPayOrder(Context context, String payChannel) {
        Bundle params = new Bundle();
        params.putString("action", "postLocalPayOrder");
        params.putString("payChannel", payChannel);
        Pay.extraAction(context, params, new IExtraActionCallBack() {
            @Override
            public void onResult(Bundle bundle) {
            }
        });
    }

    /**
     * Stores the listener for this class's own notifications and also registers a Pay SDK
     * callback. That callback forwards the "data" string to onSuccess or onFail according to
     * "success". A missing "success" key reads as false and becomes onFail, and a null Bundle is
     * ignored.
     */
    public static void setPayNotifyListener(Context context, final OnPayNotifyListener notifyListener) {
        payNotifyListener = notifyListener;
        IExtraActionCallBack actionCallBack = new IExtraActionCallBack() {
            @Override
            public void onResult(Bundle decodeBundle) {
                if (decodeBundle != null) {
                    boolean success = decodeBundle.getBoolean("success");
                    String orderStr = decodeBundle.getString("data");
                    if (notifyListener != null) {
                        if (success) {
                            notifyListener.onSuccess(orderStr);
                        } else {
                            notifyListener.onFail(orderStr);
                        }
                    }
                }
            }
        };
        Bundle params = new Bundle();
        params.putString("action", "setOnPayNotifyListener");
        Pay.extraAction(context, params, actionCallBack);
    }

    /**
     * The caller's callback receives the Pay SDK's result directly.
     */
    public static void querySkuDetail(Context context, String skuList, IExtraActionCallBack actionCallBack) {
        Bundle params = new Bundle();
        params.putString("action", "querySkuDetail");
        params.putString("skus", skuList);
        Pay.extraAction(context, params, actionCallBack);
    }

    /**
     * A null locale sends nothing; otherwise the language and country codes go separately, so
     * Locale.US gives "en" and "US".
     */
    public static void setLanguage(Context context, Locale locale) {
        if (locale == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("action", "setLanguage");
        params.putString("language", locale.getLanguage());
        params.putString("country", locale.getCountry());
        Pay.extraAction(context, params, new IExtraActionCallBack() {
            @Override
            public void onResult(Bundle bundle) {
            }
        });
    }

    public static void setOperationMode(Context context, int operationMode) {
        Bundle params = new Bundle();
        params.putString("action", "setOperationMode");
        params.putInt("OperationMode", operationMode);
        Pay.extraAction(context, params, new IExtraActionCallBack() {
            @Override
            public void onResult(Bundle bundle) {
            }
        });
    }

    /**
     * Reset to 0 by startPayment's result callback, raised by each queryOrderStatus call and read
     * by OrderStatusCallback to choose between a retry and a final report; it is not synchronized.
     */
    static int queryOrderStatusCounter = 0;

    /**
     * Shows the query-tips loading dialog only for the first query of a payment, then counts the
     * query and asks the server for the order by its getNdOrderSerial value. OrderStatusCallback
     * carries the original outcome so it can be reported if the order is not confirmed.
     */
    static void queryOrderStatus(final Context context, final PayCallBack callback, final ChargeInfo chargeInfo, final NdPayInfo payInfo, final PayState payState, final int errorCode, final String result) {
        if (queryOrderStatusCounter == 0 && context instanceof Activity) {
            DialogManager.showLoadingDialog((Activity) context, Res.string.nd_pay_query_order_tips);
        }
        queryOrderStatusCounter++;
        Log.d("pay", "queryOrderStatusCounter=" + queryOrderStatusCounter);
        RequestFacade.queryBalance(context, payInfo.getNdOrderSerial(), new OrderStatusCallback(callback, chargeInfo, context, payInfo, errorCode, payState));
    }
}
