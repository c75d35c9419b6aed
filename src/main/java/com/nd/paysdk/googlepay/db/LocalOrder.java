/*
 * Plain data holder for one stored Google Play purchase, with one field per column of
 * LocalOrderDao's table and no logic of its own. Every field starts as null or 0 until it is set.
 */
package com.nd.paysdk.googlepay.db;

/**
 * 本地保存的 Google Play 订单，待服务器确认后删除
 */
public class LocalOrder {
    /**
     * Google Play's order id; updateOrder writes it together with the signature, the signed data
     * and the status.
     */
    private String gpOrderId;
    /**
     * The SDK's own order number and the table's primary key, so saving another order with the
     * same serial replaces the earlier row.
     */
    private String orderSerial;
    private String accountId;
    private String productId;
    private String checkUrl;
    /**
     * Kept in the INTEGER status column and rewritten by updateOrder.
     */
    private int status;
    private String extraInfo;
    /**
     * The signature and signData fields are always written together by updateOrder.
     */
    private String signature;
    private String signData;

    public String getGpOrderId() {
        return gpOrderId;
    }

    public void setGpOrderId(String gpOrderId) {
        this.gpOrderId = gpOrderId;
    }

    public String getOrderSerial() {
        return orderSerial;
    }

    public void setOrderSerial(String orderSerial) {
        this.orderSerial = orderSerial;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getCheckUrl() {
        return checkUrl;
    }

    public void setCheckUrl(String checkUrl) {
        this.checkUrl = checkUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSignData() {
        return signData;
    }

    public void setSignData(String signData) {
        this.signData = signData;
    }
}
