/*
 * Gson-mapped reply to the order request: a nested ChargeInfo plus a message and extra info, with
 * each field bound to its capitalized JSON key by @SerializedName.
 */
package com.nd.paysdk.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * 服务端下单返回的支付数据（JSON）：计费信息、服务端消息和接入方附加的额外信息
 */
public class ChargeData {
    @SerializedName("ChargeInfo")
    private ChargeInfo chargeInfo;
    @SerializedName("Msg")
    private String msg;
    @SerializedName("ExtraInfo")
    private String extraInfo;

    public ChargeInfo getChargeInfo() {
        return chargeInfo;
    }

    /**
     * 有订单号和通道才可发起支付
     */
    public boolean valid() {
        // A missing ChargeInfo object, or a null or empty OrderNo or Channel, each make the data
        // invalid.
        return chargeInfo != null && !TextUtils.isEmpty(chargeInfo.getOrderNo())
                && !TextUtils.isEmpty(chargeInfo.getChannel());
    }

    public String getMsg() {
        return msg;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    /**
     * extraInfo is the only field here that can be changed after parsing.
     */
    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
}
