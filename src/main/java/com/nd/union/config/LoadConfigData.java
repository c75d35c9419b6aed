/*
 * Holds a client configuration JSON object and an AES secret in static fields, both set together
 * by setData, and serves values read from that object. staAppKey is stored encrypted and is
 * decrypted with EncryptTool using the stored secret. Until setData is called with a non-null
 * object, every getter returns its default of an empty string or 0.
 */
package com.nd.union.config;

import android.text.TextUtils;

import com.nd.union.util.EncryptTool;

import org.json.JSONObject;

/**
 * 客户端全局配置
 */
public class LoadConfigData {
    /**
     * Used only to decrypt staAppKey. setData replaces it together with mData, so the key and the
     * data always come from the same call.
     */
    private static String mAesSecret;
    private static JSONObject mData;

    /**
     * 获取oaid配置地址
     */
    private static String getOaidUrl() {
        String url = "";
        if (mData != null) {
            url = mData.optString("oaidUrl", "");
        }
        return url;
    }

    /**
     * 获取oaid.json文件md5
     */
    private static String getOaidUrlMd5() {
        String md5 = "";
        if (mData != null) {
            md5 = mData.optString("oaidUrlMd5", "");
        }
        return md5;
    }

    /**
     * 获取oaid配置更新时间
     */
    private static Long getOaidUrlUpdateTime() {
        long oaidUrlUpdateTime = 0;
        if (mData != null) {
            oaidUrlUpdateTime = mData.optLong("oaidUrlUpdateTime", 0);
        }
        return oaidUrlUpdateTime;
    }

    public static String getStaAppId() {
        String appId = "";
        if (mData != null) {
            appId = mData.optString("staAppId", "");
        }
        return appId;
    }

    /**
     * 获取解密后的staAppKey
     */
    public static String getStaAppKey() {
        String key = "";
        if (mData != null) {
            try {
                String appKey = mData.optString("staAppKey", "");
                if (!TextUtils.isEmpty(appKey)) {
                    // An empty stored key gives an empty result. Any exception during decryption
                    // also returns an empty string instead of propagating.
                    key = new String(EncryptTool.AesDecryptWithKey(appKey, mAesSecret));
                }
            } catch (Exception e) {
                return "";
            }
        }
        return key;
    }


    /**
     * Passing null data makes every getter fall back to its default.
     */
    public static void setData(JSONObject data, String secret) {
        mData = data;
        mAesSecret = secret;
    }

}
