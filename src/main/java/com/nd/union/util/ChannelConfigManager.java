/*
 * Process-wide holder for channel settings read from the ChannelConfig.json asset. getInstance
 * lazily creates the single instance with double-checked locking on a volatile field. Every getter
 * first calls readConfig, which parses the asset once and caches the JSONObject in initParams. If
 * reading or parsing fails, initParams stays null, the getters return their defaults, and the next
 * call tries again. updateConfig replaces the cached object with ChannelConfigNew.json when that
 * asset is non-empty and parses.
 */
package com.nd.union.util;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

public class ChannelConfigManager {

    public static final String CHANNEL_CONFIG_FILE_NEW = "ChannelConfigNew.json";

    public static final String CHANNEL_CONFIG_FILE = "ChannelConfig.json";

    private static volatile ChannelConfigManager instance;
    private JSONObject initParams;
    private static final String INIT_KEY_DEBUG = "debug";

    private ChannelConfigManager() {
    }

    public static ChannelConfigManager getInstance() {
        if (instance == null) {
            synchronized (ChannelConfigManager.class) {
                if (instance == null) {
                    instance = new ChannelConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * The method is synchronized, so concurrent first calls parse the asset only once; after that
     * the null check returns immediately. Since it skips whenever initParams is set, calling
     * updateConfig before any getter means ChannelConfig.json is never read.
     */
    private synchronized void readConfig(Context context) {
        if (initParams != null) {
            return;
        }
        try {
            initParams = new JSONObject(UnionTool.readAssets(context, CHANNEL_CONFIG_FILE));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JSONObject getJson(Context context) {
        readConfig(context);
        return initParams;
    }

    /**
     * The forms without a default fall back to org.json's own defaults (false, "" and 0) when the
     * key is missing or not convertible. org.json also coerces strings, so "true" or "5" are read
     * as values.
     */
    public boolean optBoolean(Context context, String key) {
        readConfig(context);
        if (initParams != null) {
            return initParams.optBoolean(key);
        }
        return false;
    }

    public String optString(Context context, String key) {
        readConfig(context);
        if (initParams != null) {
            return initParams.optString(key);
        }
        return "";
    }

    public int optInt(Context context, String key) {
        readConfig(context);
        if (initParams != null) {
            return initParams.optInt(key);
        }
        return 0;
    }

    public boolean readDebug(Context context) {
        readConfig(context);
        if (initParams != null) {
            return initParams.optBoolean(INIT_KEY_DEBUG, false);
        }
        return false;
    }

    /**
     * An empty or unparseable new asset leaves the current settings in place, so this can only
     * replace, never clear, the loaded config.
     */
    public void updateConfig(Context context) {
        String readAssets = UnionTool.readAssets(context, CHANNEL_CONFIG_FILE_NEW);
        if (!TextUtils.isEmpty(readAssets)) {
            try {
                initParams = new JSONObject(readAssets);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * In debug mode "uniAppIdInner" is preferred, falling back to "uniAppId" when it is absent or
     * empty. For example, debug=true with only uniAppId "A" returns "A". Without a loaded config
     * the result is "".
     */
    public String getUniAppId(Context context,boolean debug) {
        readConfig(context);
        if (initParams != null) {
            String id = "";
            if (debug) {
                id = initParams.optString("uniAppIdInner", "");
            }
            if (TextUtils.isEmpty(id)) {
                id = initParams.optString("uniAppId", "");
            }
            return id;
        }
        return "";
    }

    public boolean optBoolean(Context context, String key, boolean defaultValue) {
        readConfig(context);
        if (initParams != null) {
            return initParams.optBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    public String optString(Context context, String key, String defaultValue) {
        readConfig(context);
        if (initParams != null) {
            return initParams.optString(key, defaultValue);
        }
        return defaultValue;
    }

    public int optInt(Context context, String key, int defaultValue) {
        readConfig(context);
        if (initParams != null) {
            return initParams.optInt(key, defaultValue);
        }
        return defaultValue;
    }

}
