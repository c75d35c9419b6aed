/*
 * Parses the Google Play payment parameter string once, in the constructor, and exposes the five
 * values read-only. Each field starts as an empty string and stays empty when its key is missing
 * or the text is not JSON, so the getters never return null.
 */
package com.nd.paysdk.googlepay.model;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Google Play 通道的支付参数（计费信息 PayParams 的 JSON）：
 * {"ProductId","OrderCode","ProductType","CheckUrl","AccountId"}
 */
public class PayParamsModel {
    private String productId = "";
    private String orderCode = "";
    private String productType = "";
    private String checkUrl = "";
    private String accountId = "";

    /**
     * A parse failure is only printed. The object is still built with empty fields, which
     * isInvalid then reports as invalid.
     */
    public PayParamsModel(String payParams) {
        try {
            JSONObject json = new JSONObject(payParams);
            productId = json.optString("ProductId", "");
            orderCode = json.optString("OrderCode", "");
            productType = json.optString("ProductType", "");
            checkUrl = json.optString("CheckUrl", "");
            accountId = json.optString("AccountId", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getProductId() {
        return productId;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public String getProductType() {
        return productType;
    }

    public String getCheckUrl() {
        return checkUrl;
    }

    public String getAccountId() {
        return accountId;
    }

    /**
     * 缺少商品、订单号或校验地址时参数无效
     */
    public boolean isInvalid() {
        // ProductType and AccountId are not checked, so parameters pass this test even when either
        // of them is empty.
        return TextUtils.isEmpty(productId) || TextUtils.isEmpty(orderCode) || TextUtils.isEmpty(checkUrl);
    }
}
