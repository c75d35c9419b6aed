package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the AppsFlyer SDK (attribution is an outside ad service and is not rebuilt): it
 * keeps its settings and an install id (in the app's preferences), logs and keeps the events it
 * is given, and tells the listener at start that no attribution data is available.
 */
public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private String devKey;
    private String customerUserId;
    private boolean debugLog;
    private boolean tcfDataCollection;
    private AppsFlyerConversionListener listener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.listener = listener;
        return this;
    }

    public void start(Application application) {
        if (listener != null) {
            listener.onConversionDataFail("attribution service not available");
        }
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    public void enableTCFDataCollection(boolean enable) {
        this.tcfDataCollection = enable;
    }

    public void setCustomerUserId(String id) {
        this.customerUserId = id;
    }

    public String getAppsFlyerUID(Context context) {
        android.content.SharedPreferences sp = context.getSharedPreferences("appsflyer_standin", Context.MODE_PRIVATE);
        String uid = sp.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + UUID.randomUUID().toString().substring(0, 8);
            sp.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        String event = eventName + " " + eventValues + " user=" + customerUserId;
        events.add(event);
        if (debugLog) {
            Log.d("AppsFlyer", event);
        }
    }

    public void updateServerUninstallToken(Context context, String token) {
        events.add("uninstall_token " + token);
    }

    public String getSdkVersion() {
        return "stand-in";
    }
}
