/*
 * Carries the logged-in user's account id, token, extras, login transaction id, platform and cache
 * flag. toString writes these into a JSON object and parse reads one back, so a cached login
 * survives as text. parse accepts only JSON that has a non-empty accountId.
 */
package com.nd.union.model;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 登录用户信息; toString 给出 JSON, parse 从它读回 (SdkPreferences 以此缓存)
 */
public class UnionUserInfo {
    public String accountId;
    public String token;
    public String extra;
    public String moreUserInfo;
    public String loginTransId;
    public int platform;
    public boolean isCacheLogin;

    /**
     * @return null when the text is empty or not a user info JSON with an accountId
     */
    public static UnionUserInfo parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jo = new JSONObject(json);
            // A missing or empty accountId rejects the whole record.
            if (TextUtils.isEmpty(jo.optString("accountId"))) {
                return null;
            }
            UnionUserInfo info = new UnionUserInfo();
            info.accountId = jo.optString("accountId");
            // optString gives "" for a missing key, so string fields read back are never null.
            info.token = jo.optString("token");
            info.extra = jo.optString("extra");
            info.moreUserInfo = jo.optString("moreUserInfo");
            info.loginTransId = jo.optString("loginTransId");
            // A missing platform reads as 0 and a missing isCacheLogin as false.
            info.platform = jo.optInt("platform");
            info.isCacheLogin = jo.optBoolean("isCacheLogin");
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String toString() {
        JSONObject jo = new JSONObject();
        try {
            // org.json removes a key whose value is null. For example, token = null is left out of
            // the JSON and comes back as "" from parse.
            jo.put("accountId", accountId);
            jo.put("token", token);
            jo.put("extra", extra);
            jo.put("moreUserInfo", moreUserInfo);
            jo.put("loginTransId", loginTransId);
            jo.put("platform", platform);
            jo.put("isCacheLogin", isCacheLogin);
        } catch (Exception ignore) {
        }
        return jo.toString();
    }
}
