/*
 * Holds one payment channel as six strings that the constructor sets once and the getters return
 * unchanged; nothing here parses them. ApiHostConfig.PaymentValidator counts a channel as valid
 * only when payChannelCode is non-empty, and reads extInfo as JSON for its needCountry flag.
 */
package com.nd.overseas.request.entity;

/**
 * One payment channel the server offers for a purchase.
 */
public class PaymentChannel {
    private String payChannel;
    private String payChannelCode;
    private String channelCode;
    private String channelName;
    /**
     * Country list text; PayChannelBean.getCountryJson returns this same string.
     */
    private String countryConfig;
    /**
     * JSON text or null; needsCountry answers false when it is empty or cannot be parsed.
     */
    private String extInfo;

    public PaymentChannel(String payChannel, String payChannelCode, String channelCode, String channelName, String countryConfig, String extInfo) {
        this.payChannel = payChannel;
        this.payChannelCode = payChannelCode;
        this.channelCode = channelCode;
        this.channelName = channelName;
        this.countryConfig = countryConfig;
        this.extInfo = extInfo;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public String getPayChannelCode() {
        return payChannelCode;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getCountryConfig() {
        return countryConfig;
    }

    public String getExtInfo() {
        return extInfo;
    }
}
