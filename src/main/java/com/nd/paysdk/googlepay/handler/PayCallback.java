package com.nd.paysdk.googlepay.handler;

/**
 * 服务器确认（或拒绝）Google Play 订单后的通知，参数为订单的额外信息 JSON
 */
public interface PayCallback {
    void onSuccess(String data);

    void onFailure(String data);
}
