package com.nd.overseas.request.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's answer to the pay-options query: displayType 1 lets the user pick a channel,
 * 0 pays with the first channel at once.
 */
public class PayOptionsResponse extends PaymentOptions {
    private final int displayType;

    public PayOptionsResponse(int displayType, List<PayChannelBean> channels, String productIconUrl) {
        super(channels, productIconUrl);
        this.displayType = displayType;
    }

    public int getDisplayType() {
        return displayType;
    }

    public List<PaymentChannel> getChannels() {
        return getPaymentList() == null ? null : new ArrayList<PaymentChannel>(getPaymentList());
    }
}
