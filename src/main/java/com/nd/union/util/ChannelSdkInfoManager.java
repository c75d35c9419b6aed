/*
 * Lazily loaded, process-wide view of the sdk_info.json asset. It uses the same double-checked
 * singleton as ChannelConfigManager, with readConfig caching the parsed object in sdkInfoParams.
 * The typed getters return defaults while the asset is missing or unparseable. Nothing replaces
 * sdkInfoParams once it is set, so the first successful parse holds for the life of the process.
 */
package com.nd.union.util;

import android.content.Context;

import org.json.JSONObject;

public class ChannelSdkInfoManager {

    protected static final String SDK_INFO_JSON = "sdk_info.json";

    private static volatile ChannelSdkInfoManager instance;
    private JSONObject sdkInfoParams;

    private ChannelSdkInfoManager() {
    }

    public static ChannelSdkInfoManager getInstance() {
        if (instance == null) {
            synchronized (ChannelSdkInfoManager.class) {
                if (instance == null) {
                    instance = new ChannelSdkInfoManager();
                }
            }
        }
        return instance;
    }

    /**
     * A failed read or parse leaves sdkInfoParams null, so every later getter call retries loading
     * the asset.
     */
    private synchronized void readConfig(Context context) {
        if (sdkInfoParams != null) {
            return;
        }
        try {
            sdkInfoParams = new JSONObject(UnionTool.readAssets(context, SDK_INFO_JSON));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" both when the file could not be loaded and when it has no "sdkVersion" key.
     */
    public String getSdkVersion(Context context) {
        readConfig(context);
        if (sdkInfoParams != null) {
            return sdkInfoParams.optString("sdkVersion", "");
        }
        return "";
    }

    /**
     * The single-argument getters use org.json's defaults (false, "" and 0) and coerce string
     * values such as "true" or "7".
     */
    public boolean optBoolean(Context context, String key) {
        readConfig(context);
        if (sdkInfoParams != null) {
            return sdkInfoParams.optBoolean(key);
        }
        return false;
    }

    public String optString(Context context, String key) {
        readConfig(context);
        if (sdkInfoParams != null) {
            return sdkInfoParams.optString(key);
        }
        return "";
    }

    public int optInt(Context context, String key) {
        readConfig(context);
        if (sdkInfoParams != null) {
            return sdkInfoParams.optInt(key);
        }
        return 0;
    }

    public boolean optBoolean(Context context, String key, boolean defaultValue) {
        readConfig(context);
        if (sdkInfoParams != null) {
            return sdkInfoParams.optBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    public String optString(Context context, String key, String defaultValue) {
        readConfig(context);
        if (sdkInfoParams != null) {
            return sdkInfoParams.optString(key, defaultValue);
        }
        return defaultValue;
    }

    public int optInt(Context context, String key, int defaultValue) {
        readConfig(context);
        if (sdkInfoParams != null) {
            return sdkInfoParams.optInt(key, defaultValue);
        }
        return defaultValue;
    }

}
