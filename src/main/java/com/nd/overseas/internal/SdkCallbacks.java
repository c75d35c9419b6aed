/*
 * Keeps one static listener of each kind and forwards SDK events to it. Each setter replaces
 * whatever was stored before, and a null argument turns that kind of event off. Each notify or
 * dispatch method calls its listener only when one is set and otherwise does nothing. Because the
 * fields are static, registrations are shared process-wide and are not synchronized.
 * HeartbeatManager calls notifyHeartbeatTick on every heartbeat it sends.
 */
package com.nd.overseas.internal;

import android.content.Context;

import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.sdk.OnAnalyticsEventListener;
import com.nd.overseas.sdk.OnHeartbeatTick;
import com.nd.overseas.sdk.OnInitFinishListener;
import com.nd.overseas.sdk.SdkCallbackListener;

public class SdkCallbacks {

    /**
     * Each slot holds at most one listener; registering a second one replaces the first.
     */
    private static NdCallbackListener<Void> ndCallbackListener;
    /**
     * Receives all nine login, logout, register, session, switch and log notifications below.
     */
    private static SdkCallbackListener sdkCallbackListener;
    private static OnAnalyticsEventListener analyticsEventListener;
    private static OnInitFinishListener initFinishListener;
    private static OnHeartbeatTick heartbeatTickListener;

    public static void setNdCallbackListener(NdCallbackListener<Void> callbackListener) {
        ndCallbackListener = callbackListener;
    }

    public static void setSdkCallbackListener(SdkCallbackListener callbackListener) {
        sdkCallbackListener = callbackListener;
    }

    public static void setAnalyticsEventListener(OnAnalyticsEventListener analyticsEventListener) {
        SdkCallbacks.analyticsEventListener = analyticsEventListener;
    }

    public static void setInitFinishListener(OnInitFinishListener initFinishListener) {
        SdkCallbacks.initFinishListener = initFinishListener;
    }

    public static void setHeartbeatTickListener(OnHeartbeatTick heartbeatTickListener) {
        SdkCallbacks.heartbeatTickListener = heartbeatTickListener;
    }

    /**
     * Always reports code 0 with null data.
     */
    public static void notifyNdCallback() {
        if (ndCallbackListener != null) {
            ndCallbackListener.callback(0, null);
        }
    }

    public static void notifyInitFinish() {
        if (initFinishListener != null) {
            initFinishListener.onInitFinish();
        }
    }

    public static void notifyLoginCancel() {
        if (sdkCallbackListener != null) {
            sdkCallbackListener.onLoginCancel();
        }
    }

    public static void notifyLoginCancelLog(String tip, String source) {
        if (sdkCallbackListener != null) {
            sdkCallbackListener.logOnLoginCancel(tip, source);
        }
    }

    public static void notifyLogout() {
        if (sdkCallbackListener != null) {
            sdkCallbackListener.onLogout();
        }
    }

    public static void notifyRegister() {
        if (sdkCallbackListener != null) {
            sdkCallbackListener.onRegister();
        }
    }

    /**
     * The context is not passed on; onSessionInvalid is called with no arguments.
     */
    public static void notifySessionInvalid(Context context) {
        if (sdkCallbackListener != null) {
            sdkCallbackListener.onSessionInvalid();
        }
    }

    /**
     * Events are dropped silently while no analytics listener is set.
     */
    public static void dispatchAnalyticsEvent(String event, String data) {
        if (analyticsEventListener != null) {
            analyticsEventListener.onAnalyticsEvent(event, data);
        }
    }

    /**
     * True exactly when dispatchAnalyticsEvent would deliver an event.
     */
    public static boolean isAnalyticsEnabled() {
        return analyticsEventListener != null;
    }

    public static void notifySwitch(NdUserInfo userInfo) {
        if (sdkCallbackListener != null) {
            sdkCallbackListener.onSwitch(userInfo);
        }
    }

    public static void notifyUploadLogRequestTime(String requestTimes) {
        if (sdkCallbackListener != null) {
            sdkCallbackListener.onUploadLogRequestTime(requestTimes);
        }
    }

    public static void notifyLoginFailLog(int errorCode, String variation, String result, String method) {
        if (sdkCallbackListener != null) {
            sdkCallbackListener.logOnLoginFail(errorCode, variation, result, method);
        }
    }

    public static void notifySessionIdRefresh(boolean success) {
        if (sdkCallbackListener != null) {
            sdkCallbackListener.onSessionIdRefresh(success);
        }
    }

    /**
     * Called from HeartbeatManager.sendHeartbeat on the main looper, before the
     * RequestFacade.clearSession call.
     */
    public static void notifyHeartbeatTick() {
        if (heartbeatTickListener != null) {
            heartbeatTickListener.onTick();
        }
    }
}
