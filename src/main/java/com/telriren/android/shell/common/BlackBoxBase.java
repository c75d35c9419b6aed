package com.telriren.android.shell.common;

import android.util.Log;

import org.json.JSONObject;

/**
 * Error description and reporting shared by the black box classes.
 */
public class BlackBoxBase {

    public enum ResultCode {
        NATIVE_CALL_FAILED
    }

    /**
     * The throwable's class and message as JSON.
     */
    public static JSONObject describe(Throwable throwable) {
        JSONObject info = new JSONObject();
        try {
            info.put("type", throwable.getClass().getName());
            info.put("message", String.valueOf(throwable.getMessage()));
        } catch (Exception ignored) {
        }
        return info;
    }

    public static JSONObject buildErrorInfo(Throwable throwable) {
        return describe(throwable);
    }

    public static void reportError(ResultCode code, JSONObject errorInfo) {
        Log.w("BlackBox", code + " " + errorInfo);
    }
}
