package com.nd.union.util;

import org.json.JSONObject;

/**
 * JSONObject 工具
 */
public class JSONObjectUtils {

    /**
     * Puts the value under the key; a failed put is only logged, so callers can chain puts.
     */
    public static void jsonPutValue(JSONObject json, String key, Object value) {
        if (json == null || key == null) {
            return;
        }
        try {
            json.put(key, value);
        } catch (Exception e) {
            LogUtils.w("jsonPutValue " + key + " error:" + e.getMessage());
        }
    }
}
