/*
 * Pairs one purchase's channel list with an icon URL. Both fields are final and returned as given;
 * PayOptionsResponse.getChannels copies the list as PaymentChannel elements.
 */
package com.nd.overseas.request.entity;

import java.util.List;

/**
 * The payment channels offered for one purchase and the product's icon.
 */
public class PaymentOptions {
    private final List<PayChannelBean> paymentList;
    private final String productIconUrl;

    public PaymentOptions(List<PayChannelBean> paymentList, String productIconUrl) {
        this.paymentList = paymentList;
        this.productIconUrl = productIconUrl;
    }

    public List<PayChannelBean> getPaymentList() {
        return paymentList;
    }

    public String getProductIconUrl() {
        return productIconUrl;
    }
}
