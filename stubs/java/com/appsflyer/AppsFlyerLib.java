// Stand-in for the AppsFlyer SDK (not served as a jar here; its servers are not reachable). It keeps
// what the app gives it (dev key, customer user id, uninstall token, events in order) and makes the
// device's AppsFlyer id once (kept in prefs); start() reports that conversion data can't be fetched.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String devKey;
    private String customerUserId;
    private String uninstallToken;
    private boolean debugLog;
    private boolean tcfDataCollection;
    private AppsFlyerConversionListener listener;
    private boolean started;
    private final List<Map<String, Object>> events = Collections.synchronizedList(new ArrayList<>());

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public String getSdkVersion() {
        return "standin";
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void enableTCFDataCollection(boolean enable) {
        tcfDataCollection = enable;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        this.listener = listener;
        return this;
    }

    /** Without a dev key the SDK does not start; with one, the conversion request fails (no server). */
    public void start(Application application) {
        if (TextUtils.isEmpty(devKey)) {
            return;
        }
        started = true;
        final AppsFlyerConversionListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(() -> l.onConversionDataFail("AppsFlyer servers not reachable"));
        }
    }

    /** Creation time and a random number, made once per install. */
    public String getAppsFlyerUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        String uid = sp.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
            sp.edit().putString("uid", uid).commit();
        }
        return uid;
    }

    /** Kept in order while started (events before start are dropped, as the SDK does without a key). */
    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (!started) {
            return;
        }
        Map<String, Object> event = new HashMap<>();
        event.put("eventName", eventName);
        event.put("eventValues", eventValues);
        event.put("customerUserId", customerUserId);
        events.add(event);
    }

    public void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
    }
}
