package com.nd.overseas.request.entity;

/**
 * A payment channel as the newer payment dialog lists it: the channel with its country list.
 */
public class PayChannelBean extends PaymentChannel {

    public PayChannelBean(String payChannel, String payChannelCode, String channelCode, String channelName, String countryConfig, String extInfo) {
        super(payChannel, payChannelCode, channelCode, channelName, countryConfig, extInfo);
    }

    public String getCountryJson() {
        return getCountryConfig();
    }
}
