/*
 * Gson-mapped billing details from the server: order number, channel, component, amount, subject,
 * body, channel payment parameters, URL type and channel error code. Every value, Amount included,
 * is held as a String, and keys missing from the JSON leave their fields null. Only channel,
 * amount, subject, body and the channel error code have setters.
 */
package com.nd.paysdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * 计费信息：服务端下单返回的订单、通道及通道支付参数
 */
public class ChargeInfo {
    @SerializedName("OrderNo")
    private String orderNo;
    @SerializedName("Channel")
    private String channel;
    @SerializedName("Component")
    private String component;
    @SerializedName("Amount")
    private String amount;
    @SerializedName("Subject")
    private String subject;
    @SerializedName("Body")
    private String body;
    /**
     * Raw JSON text that a payment channel parses itself, as PayParamsModel does for Google Play.
     */
    @SerializedName("PayParams")
    private String payParams;
    @SerializedName("UrlType")
    private String urlType;
    /**
     * setChannelErrorCode lets a channel's own error code be stored here after parsing.
     */
    @SerializedName("ChannelErrorCode")
    private String channelErrorCode;

    public String getOrderNo() {
        return orderNo;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getComponent() {
        return component;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getPayParams() {
        return payParams;
    }

    public String getUrlType() {
        return urlType;
    }

    public String getChannelErrorCode() {
        return channelErrorCode;
    }

    public void setChannelErrorCode(String channelErrorCode) {
        this.channelErrorCode = channelErrorCode;
    }
}
