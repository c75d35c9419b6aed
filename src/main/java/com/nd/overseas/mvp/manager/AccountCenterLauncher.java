/*
 * Opens account pages through NdOverseasSdk.extraAction. When a URL is given, it sends an
 * "OPEN_ACCOUNT_CANCELLATION" intent that carries the URL and three values read from the JSON
 * params. Otherwise it sends an "OPEN_ACCOUNT_CENTER_PAGE" intent that asks for the logout view.
 * getAccountUrl reads the configured account URL from the facade's extra config. Both launch paths
 * pass empty callbacks, so any result code is dropped.
 */
package com.nd.overseas.mvp.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.internal.SdkConfig2;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdOverseasSdk;

import org.json.JSONObject;

/**
 * 打开账号中心工具类
 */
public final class AccountCenterLauncher {

    /**
     * Returns null only when no extra config exists; otherwise it returns the raw field, which may
     * itself be null or empty.
     */
    public static String getAccountUrl() {
        SdkConfig2 sdkConfig2 = NdSdkFacade.getInstance().getExtraConfig();
        if (sdkConfig2 == null) {
            return null;
        }
        return sdkConfig2.accountUrl;
    }

    /**
     * 打开账号注销页面，地址为空时打开账号中心页面
     *
     * @param url    账号中心地址
     * @param params 账号中心参数（JSON）
     */
    public static void openAccountPage(Context context, String url, String params) {
        // Logged before the branch, so the event fires on both the cancellation path and the
        // account-center path.
        AnalyticsHelper.customEvent(context, "ndsdk_user_center_cancellation",
                "会员中心-注销", "{}", "用户中心");

        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent("OPEN_ACCOUNT_CANCELLATION");

            // These empty defaults survive only if parsing fails for any reason; the catch just
            // prints the trace, and the intent is still sent with the URL.
            String language = "";
            String cooperation = "";
            String gameType = "";
            try {
                JSONObject jsonObject = new JSONObject(params);
                // When parsing succeeds, a missing or empty key falls through to optInt, which
                // returns 0. For example, {"Language":""} or no Language key both give "0", not
                // "". A numeric value such as 3 is already returned as "3" by optString.
                language = jsonObject.optString("Language", "");
                if (TextUtils.isEmpty(language)) {
                    language = String.valueOf(jsonObject.optInt("Language"));
                }
                cooperation = jsonObject.optString("Cooperation", "");
                if (TextUtils.isEmpty(cooperation)) {
                    cooperation = String.valueOf(jsonObject.optInt("Cooperation"));
                }
                gameType = jsonObject.optString("GameType", "");
                if (TextUtils.isEmpty(gameType)) {
                    gameType = String.valueOf(jsonObject.optInt("GameType"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            intent.putExtra("url", url);
            intent.putExtra("language", language);
            intent.putExtra("cooperation", cooperation);
            intent.putExtra("gameType", gameType);

            // The callback body is empty, so the caller never learns whether the page opened.
            NdOverseasSdk.extraAction(context, intent, new NdCallbackListener<String>() {
                @Override
                public void callback(int code, String data) {
                }

            });

            // The return keeps the cancellation path from also sending the account-center intent
            // below.
            return;
        }

        Intent intent = new Intent("OPEN_ACCOUNT_CENTER_PAGE");
        // A fixed gameParam selects the Logout URL type; url and params play no part on this
        // branch.
        intent.putExtra("gameParam", "{\"UrlType\":\"Logout\"}");

        NdOverseasSdk.extraAction(context, intent, new NdCallbackListener<Void>() {
            @Override
            public void callback(int code, Void data) {
            }
        });
    }
}
