/*
 * Holds SDK switches parsed from a JSON string. parseConfig stores flag strings in static fields
 * and sets three login-entry booleans on the singleton instance. Static accessors read the static
 * fields, and a flag counts as on only when its value is exactly "1". getInstance creates the
 * single instance lazily with double-checked locking. Callers must run parseConfig on that
 * instance before the booleans mean anything.
 */
package com.nd.union.config;

import android.content.Context;
import android.text.TextUtils;

import com.nd.union.util.ChannelConfigManager;

import org.json.JSONObject;

/**
 * sdk 配置文件
 */
public class SdkConfig {
    private static SdkConfig sdkConfig = null;
    // 是否v3 api
    private static String apiV3 = "";
    // 创建角色是否接口reload角色列表
    private static String autoReloadRoleList = "";
    private static String orderV3 = "";
    // 客服页地址
    private static String customerPage = "";
    // 客服是否显示绑定手机号
    private static String showBindPhone = "";
    // LiveChat客服 License
    private static String mLiveChatLicense = "";
    // 账号登录是否显示 google、fb、游客登录入口，默认不显示
    public boolean mShowGoogle = false;
    public boolean mShowFacebook = false;
    public boolean mShowGuest = false;

    public static String getCustomerPage() {
        return customerPage;
    }

    /**
     * 获取单例
     */
    public static SdkConfig getInstance() {
        if (sdkConfig == null) {
            synchronized (SdkConfig.class) {
                if (sdkConfig == null) {
                    sdkConfig = new SdkConfig();
                }
            }
        }
        return sdkConfig;
    }

    public static String getLiveChatLicense() {
        return mLiveChatLicense;
    }

    public static String getShowBindPhone() {
        return showBindPhone;
    }

    /**
     * 创建角色是否接口reload角色列表
     */
    public static boolean isAutoSyncRoleList(Context context) {
        // Only "1" turns this on directly. Any other value, including "0", falls back to the
        // channel config's isLoginSyncRoleList, which defaults to false.
        if ("1".equals(autoReloadRoleList)) {
            return true;
        } else {
            ChannelConfigManager channelConfigManager = ChannelConfigManager.getInstance();
            return channelConfigManager.optBoolean(context, "isLoginSyncRoleList", false);
        }
    }

    /**
     * 判断是否开启了orderV3
     */
    public static boolean isOrderV3() {
        return "1".equals(orderV3);
    }

    /**
     * 判断是否是v3 api
     */
    public static boolean isV3Api() {
        // Exact match only, so values such as "true" or " 1" count as off.
        if ("1".equals(apiV3)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 解析配置文件
     */
    public void parseConfig(String str) {
        try {
            // Malformed JSON throws here, before any field is assigned, and the catch below
            // swallows it, so all earlier values remain.
            JSONObject object = new JSONObject(str);
            apiV3 = object.optString("v3", "");
            orderV3 = object.optString("orderV3", "");
            autoReloadRoleList = object.optString("autoReloadRoleList", "");
            //客服页面
            customerPage = object.optString("customerPage", "");
            showBindPhone = object.optString("showBindPhone", "");
            mLiveChatLicense = object.optString("liveChat","");
            // 显示的第三方登录类型
            String showLoginType = object.optString("showThirdLoginType");
            if (!TextUtils.isEmpty(showLoginType)) {
                // Case-insensitive substring match: "Google,Guest" sets mShowGoogle and mShowGuest
                // and leaves mShowFacebook unchanged.
                String type = showLoginType.toLowerCase();
                if (type.contains("google")) {
                    mShowGoogle = true;
                }
                if (type.contains("facebook")) {
                    mShowFacebook = true;
                }
                if (type.contains("guest")) {
                    mShowGuest = true;
                }
            }
        } catch (Exception e) {
        }
    }
}
