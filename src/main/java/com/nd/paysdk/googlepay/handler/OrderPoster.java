/*
 * Sends one order to a verification address as four form fields through HttpRequest.postAsync. It
 * reports the outcome through one callback call that carries a code, a message and an order
 * serial, from whichever of the success or failure paths fires.
 */
package com.nd.paysdk.googlepay.handler;

import android.content.Context;

import com.nd.paysdk.utils.HttpRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 把 Google Play 订单提交到校验地址（表单 GpOrderId, OrderSerial, AccountId, ProductId），
 * 服务器答 {"code":..,"msg":..,"orderSerial":..}；网络或解析失败时 code 为 -1
 */
class OrderPoster {
    /**
     * The orderSerial argument falls back to the serial that was posted whenever the server reply
     * does not supply one.
     */
    interface OrderPostCallback {
        void onPostResult(int errorCode, String msg, String orderSerial);
    }

    static void post(Context context, String checkUrl, String gpOrderId, final String orderSerial,
                     String accountId, String productId, final OrderPostCallback callback) {
        // Null arguments are sent as empty strings, so all four fields are always present in the
        // form.
        Map<String, String> params = new HashMap<>();
        params.put("GpOrderId", gpOrderId == null ? "" : gpOrderId);
        params.put("OrderSerial", orderSerial == null ? "" : orderSerial);
        params.put("AccountId", accountId == null ? "" : accountId);
        params.put("ProductId", productId == null ? "" : productId);
        HttpRequest.postAsync(context, checkUrl, params, new HttpRequest.RequestCallback() {
            @Override
            public void onSuccess(byte[] result) {
                // The reply is decoded with the platform default charset, which on Android is
                // UTF-8.
                String body = new String(result);
                try {
                    JSONObject json = new JSONObject(body);
                    // A JSON reply without a code is reported as -1, and one without msg gets an
                    // empty message.
                    callback.onPostResult(json.optInt("code", -1), json.optString("msg", ""),
                            json.optString("orderSerial", orderSerial));
                } catch (Exception e) {
                    // When the body is not JSON, the raw body becomes the message, so the caller
                    // still sees what the server sent.
                    callback.onPostResult(-1, body, orderSerial);
                }
            }

            @Override
            public void onFailed(String errorMsg) {
                // Transport failures pass the HTTP layer's error text through as the message.
                callback.onPostResult(-1, errorMsg, orderSerial);
            }
        });
    }
}
