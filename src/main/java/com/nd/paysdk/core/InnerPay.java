/*
 * Routes each payment by its channel. loadChannels reads a table that maps a channel to a
 * component, and componentOf sends the channel to Google Play billing or, by default, to the web
 * payment. doPay stores the caller's callback and charge in static fields and then starts the
 * chosen method. That method reports back through the static onComplete, which puts any channel
 * error code on the charge and calls the stored callback. extraAction runs setup and query
 * commands keyed by a string, and the lifecycle calls go on to both handlers.
 */
package com.nd.paysdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.ProductDetails;
import com.nd.paysdk.IExtraActionCallBack;
import com.nd.paysdk.IPay;
import com.nd.paysdk.PayCallBack;
import com.nd.paysdk.googlepay.db.LocalOrderDao;
import com.nd.paysdk.googlepay.handler.GooglePlayPayHandler;
import com.nd.paysdk.googlepay.handler.PayCallback;
import com.nd.paysdk.googlepay.handler.SkuDetailsCallback;
import com.nd.paysdk.log.Logger;
import com.nd.paysdk.model.ChargeData;
import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.PayState;
import com.nd.paysdk.r.Res;
import com.nd.paysdk.utils.MD5;
import com.nd.paysdk.webpay.WebPayment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 支付实现：按计费通道分发（通道表 raw/pay_channels：通道 -> 支付方式，未列出的通道走 web 支付），
 * 各支付方式的结果经 onComplete 交给本次支付的回调
 */
public class InnerPay implements IPay {
    private static final String COMPONENT_GOOGLE_PAY = "googlepay";
    private static final String COMPONENT_WEB_PAY = "webpay";

    /**
     * Maps a channel to a component name and is filled by loadChannels; while it is null,
     * componentOf sends every channel to web pay.
     */
    private static Map<String, String> channels;
    /**
     * The callback and charge of the most recent doPay. They are static so that a payment method
     * can report through the static onComplete, and a later doPay replaces both.
     */
    private static PayCallBack payCallBack;
    private static ChargeInfo chargeInfo;
    /**
     * Set by setOperationMode and returned in its result.
     */
    private static int operationMode;

    private final WebPayment webPayment = new WebPayment();

    /**
     * 读取通道表，失败时抛出异常（支付sdk视为未加载）
     */
    public static void loadChannels(Context context) throws Exception {
        // The table is built in a local map and assigned only after the whole resource has parsed,
        // so a failure leaves the earlier table in place.
        Map<String, String> map = new HashMap<>();
        try (InputStream in = context.getResources().openRawResource(Res.raw.pay_channels)) {
            // The resource is decoded as UTF-8 into a flat JSON object whose keys are channels and
            // whose values are component names.
            JSONObject json = new JSONObject(new String(readAll(in), "UTF-8"));
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.getString(key));
            }
        }
        channels = map;
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        // Reads in 1 KB chunks until read returns -1 at the end of the stream.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private static String componentOf(String channel) {
        String component = channels != null && channel != null ? channels.get(channel) : null;
        // A null channel, a missing table, or an absent or empty entry all give "webpay"; a
        // channel mapped to "googlepay" returns "googlepay".
        return TextUtils.isEmpty(component) ? COMPONENT_WEB_PAY : component;
    }

    /**
     * 支付方式结束时调用：把结果交给发起本次支付的回调
     *
     * @param channelErrorCode 通道自身的错误码，可为空
     */
    public static void onComplete(PayState payState, int errorCode, String channelErrorCode, String errorMsg) {
        Logger.d("onComplete state=%s code=%d channelCode=%s msg=%s", payState, errorCode, channelErrorCode, errorMsg);
        ChargeInfo info = chargeInfo;
        // The channel's own code is written onto the stored charge before the callback runs, so
        // the caller can read it there; an empty code leaves any earlier value.
        if (info != null && !TextUtils.isEmpty(channelErrorCode)) {
            info.setChannelErrorCode(channelErrorCode);
        }
        // If doPay was never called, the result is dropped.
        PayCallBack callBack = payCallBack;
        if (callBack != null) {
            callBack.onComplete(info, payState, errorCode, errorMsg);
        }
    }

    @Override
    public void onDestroy() {
        // Releases both the web payment and the Google Play connection.
        webPayment.onDestroy();
        GooglePlayPayHandler.disconnect(null);
    }

    @Override
    public ChargeInfo getChargeInfo() {
        return chargeInfo;
    }

    @Override
    public void onResume(Activity activity) {
        webPayment.onResume(activity);
    }

    @Override
    public void extraAction(Context context, Bundle bundle, IExtraActionCallBack callBack) {
        // A null bundle gives a null action, and matching no action it falls to the last branch,
        // which reports success false.
        String action = bundle != null ? bundle.getString("action") : null;
        Logger.d("extraAction action=%s", action);
        Bundle result = new Bundle();
        result.putString("action", action);
        if ("initSdk".equals(action)) {
            // Turns on debug logging and sets up the Google Play resources and the local order
            // store from this context.
            Logger.setDebug(bundle.getBoolean("isDebug", false));
            com.nd.paysdk.googlepay.r.Res.init(context);
            LocalOrderDao.init(context);
        } else if ("setLogPath".equals(action)) {
            Logger.setLogPath(bundle.getString("logPath"));
        } else if ("postLocalPayOrder".equals(action)) {
            // Only a channel mapped to googlepay starts the billing connection, but every channel
            // reports success.
            if (COMPONENT_GOOGLE_PAY.equals(componentOf(bundle.getString("payChannel")))) {
                GooglePlayPayHandler.initialize(context);
            }
        } else if ("setOnPayNotifyListener".equals(action)) {
            // The listener becomes a standing purchase notifier: each later Google Play success or
            // failure calls it with success and data. The early return means no action result is
            // sent now.
            final IExtraActionCallBack listener = callBack;
            GooglePlayPayHandler.setPayCallback(new PayCallback() {
                @Override
                public void onSuccess(String data) {
                    notifyPay(listener, true, data);
                }

                @Override
                public void onFailure(String data) {
                    notifyPay(listener, false, data);
                }
            });
            return;
        } else if ("querySkuDetail".equals(action)) {
            final IExtraActionCallBack listener = callBack;
            // skus is passed as one string, empty when absent. The answer arrives later through
            // skuBundle, so the usual result is skipped.
            GooglePlayPayHandler.querySkuDetails(context, bundle.getString("skus", ""), new SkuDetailsCallback() {
                @Override
                public void onSkuDetailsResult(List<ProductDetails> list) {
                    if (listener != null) {
                        listener.onResult(skuBundle(list));
                    }
                }
            });
            return;
        } else if ("setLanguage".equals(action)) {
            // Builds a locale from the language and country codes and applies it to this context's
            // resources, so strings loaded through them afterwards use it.
            Locale locale = new Locale(bundle.getString("language", ""), bundle.getString("country", ""));
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            configuration.setLocale(locale);
            context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        } else if ("setOperationMode".equals(action)) {
            // Defaults to 0 when the key is absent; the stored value is sent back in the result.
            operationMode = bundle.getInt("OperationMode", 0);
            result.putInt("OperationMode", operationMode);
        } else {
            // An unknown action, or none at all, reports success false with the action sent back.
            result.putBoolean("success", false);
            if (callBack != null) {
                callBack.onResult(result);
            }
            return;
        }
        // Every handled action ends here with success true, except the two whose results come from
        // listeners.
        result.putBoolean("success", true);
        if (callBack != null) {
            callBack.onResult(result);
        }
    }

    private static void notifyPay(IExtraActionCallBack listener, boolean success, String data) {
        if (listener != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("success", success);
            bundle.putString("data", data);
            listener.onResult(bundle);
        }
    }

    /**
     * 商品详情：success，data 为 [{productId, productType, title, description, price, priceCurrencyCode}]
     */
    private static Bundle skuBundle(List<ProductDetails> list) {
        Bundle bundle = new Bundle();
        JSONArray array = new JSONArray();
        if (list != null) {
            for (ProductDetails details : list) {
                try {
                    JSONObject item = new JSONObject();
                    item.put("productId", details.getProductId());
                    item.put("productType", details.getProductType());
                    item.put("title", details.getTitle());
                    item.put("description", details.getDescription());
                    // Only one-time products carry this offer, and it is null for subscriptions,
                    // so their items have no price or priceCurrencyCode.
                    ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
                    if (offer != null) {
                        item.put("price", offer.getFormattedPrice());
                        item.put("priceCurrencyCode", offer.getPriceCurrencyCode());
                    }
                    array.put(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Success is false only when the query gave no list; an empty list gives success true with
        // data "[]".
        bundle.putBoolean("success", list != null);
        bundle.putString("data", array.toString());
        return bundle;
    }

    @Override
    public void doPay(Context context, ChargeData chargeData, PayCallBack callBack) {
        // The callback and charge are stored before dispatch, so a method that reports through
        // onComplete at once still finds them.
        payCallBack = callBack;
        chargeInfo = chargeData.getChargeInfo();
        String component = componentOf(chargeInfo.getChannel());
        Logger.d("doPay channel=%s component=%s", chargeInfo.getChannel(), component);
        // Google Play billing runs only when the table maps the channel to googlepay; every other
        // channel goes to the web payment.
        if (COMPONENT_GOOGLE_PAY.equals(component)) {
            GooglePlayPayHandler.startPayment(context, chargeData);
        } else {
            webPayment.doPay(context, chargeData);
        }
    }

    @Override
    public boolean isSupported(Context context, String channel) {
        // A channel mapped to googlepay always counts as supported; for any other channel the web
        // payment decides.
        if (COMPONENT_GOOGLE_PAY.equals(componentOf(channel))) {
            return true;
        }
        return webPayment.isSupported(context, channel);
    }

    @Override
    public void setPayEnvironment(Context context, String channel, int env) {
        // Only web pay channels take the environment; for Google Play channels nothing happens.
        if (COMPONENT_WEB_PAY.equals(componentOf(channel))) {
            webPayment.setPayEnvironment(env);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every result goes to both handlers, with no filtering by request code here.
        GooglePlayPayHandler.onActivityResult(activity, requestCode, resultCode, data);
        webPayment.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * str 的 MD5 与 sign 一致即通过
     */
    @Override
    public boolean checkSign(String str, String sign, boolean publicKey) {
        // Fails for a null str, an empty sign or a mismatch, and the hex is compared without
        // regard to case.
        return str != null && !TextUtils.isEmpty(sign) && sign.equalsIgnoreCase(MD5.GetMD5Code(str));
    }

    @Override
    public boolean handleWxResponseIntent(Activity activity) {
        // Always false, so no intent is handled here.
        return false;
    }
}
