package com.nd.overseas.request.constant;

import android.text.TextUtils;

import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.request.entity.PaymentChannel;
import com.nd.overseas.sdk.NdAppInfo;

import org.json.JSONObject;

/**
 * Where the account API lives: the union config's "nd_sdk_api_host" (NdAppInfo.setApiHost), or in
 * debug mode "nd_sdk_api_host_inner" when that is set. No host is built in.
 */
public class ApiHostConfig {

    public static String getApiHost() {
        NdAppInfo appInfo = NdSdkFacade.getInstance().getAppInfo();
        if (appInfo == null) {
            return "";
        }
        if (appInfo.isDebug() && !TextUtils.isEmpty(appInfo.getApiHostInner())) {
            return appInfo.getApiHostInner();
        }
        return appInfo.getApiHost() == null ? "" : appInfo.getApiHost();
    }

    /** The host without a trailing slash, the base of every API path. */
    public static String getDefaultBaseUrl() {
        String host = getApiHost();
        return host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
    }

    /** The picture-verify (captcha) page of the account server. */
    public static String getBaseUrl() {
        return getDefaultBaseUrl() + "/captcha/index.html";
    }

    /** The host part of the API address. */
    public static String getDefaultHost() {
        try {
            return new java.net.URL(getApiHost()).getHost();
        } catch (Exception e) {
            return getApiHost();
        }
    }

    /** The channel the app is distributed through: its default pay channel. */
    public static String getAppChannel() {
        NdAppInfo appInfo = NdSdkFacade.getInstance().getAppInfo();
        return appInfo == null ? null : appInfo.getPayChannel();
    }

    /**
     * A channel's extInfo (JSON) may ask for a country ("needCountry": 1) before paying.
     */
    public static class PaymentValidator {

        public static boolean isValid(PaymentChannel channel) {
            return channel != null && !TextUtils.isEmpty(channel.getPayChannelCode());
        }

        public static boolean needsCountry(PaymentChannel channel) {
            if (!isValid(channel) || TextUtils.isEmpty(channel.getExtInfo())) {
                return false;
            }
            try {
                return new JSONObject(channel.getExtInfo()).optInt("needCountry", 0) == 1;
            } catch (Exception e) {
                return false;
            }
        }
    }
}
