package com.nd.union.component.appsflyer;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.nd.union.UnionCallback;
import com.nd.union.component.ComponentManager;
import com.nd.union.component.IComponent;
import com.nd.union.util.ChannelConfigManager;
import com.nd.union.util.LogUtils;
import com.nd.union.util.UnionTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Connects component messages to the AppsFlyer SDK. sendMessage maps each action name to a private
 * handler and returns false every time, so the manager goes on delivering the message to later
 * components. init needs an Application context and a non-null param Bundle; it configures and
 * starts the SDK and reports success or failure as "onLogEvent" bundles sent back through
 * ComponentManager. The init-done callback is shared state between init and onComponentInit:
 * whichever runs second makes doInitCallback fire it. trackEvent logs custom events only when
 * their scope names AppsFlyer or All, and it mirrors each one as an "onLogEvent" message.
 */
public class AppsflyerComponent implements IComponent {

    /**
     * Cached AppsFlyer UID; it stays null or empty until the SDK returns a value, and is fetched
     * again on every call until then.
     */
    private String appsflyerId;

    /**
     * Listener waiting for SDK start; a later onComponentInit replaces it.
     */
    private UnionCallback<String> onInitCallback;

    /**
     * Set only at the end of init, after the SDK has been started.
     */
    private boolean isInit;

    @Override
    public <T> boolean sendMessage(
            final Context context, String action, Bundle param, UnionCallback<T> listener) {
        // Returning false on empty actions, as for unknown ones, lets the manager keep
        // dispatching.
        if (TextUtils.isEmpty(action)) {
            return false;
        }

        switch (action) {
        case "initAppsflyer":
            init(context, param);
            break;
        case "takeAppsflyerId":
            // Unchecked cast: callers sending this action must supply a callback typed for String.
            takeAppsflyerId(context, (UnionCallback<String>) listener);
            break;
        case "trackEvent":
            trackEvent(context, param);
            break;
        case "receiveTokenFromFcm":
            receiveTokenFromFcm(context, param);
            break;
        case "onComponentInit":
            onComponentInit(listener);
            break;
        case "setCustomerUserId":
            setCustomerUserId(context, param);
            break;
        default:
        }
        // Never claims a message. "onLogEvent", which this class sends itself, comes back here as
        // well and falls to the default branch.
        return false;
    }

    /**
     * If init already ran, the listener fires at once; otherwise it fires when init completes. If
     * this is called again after init, the new listener fires again.
     */
    private void onComponentInit(UnionCallback listener) {
        onInitCallback = listener;
        doInitCallback();
    }

    /**
     * Fires with code 0 and null data whenever both init and registration have happened;
     * synchronized so init and registration on different threads go through this check one at a
     * time.
     */
    private synchronized void doInitCallback() {
        if (isInit && onInitCallback != null) {
            onInitCallback.callback(0, null);
        }
    }

    private void setCustomerUserId(Context context, Bundle param) {
        try {
            // A null param throws here and is caught and printed; a missing key sets an empty
            // customer id.
            String customerUserId = param.getString("customerUserId", "");
            LogUtils.d("setCustomerUserId->customerUserId=" + customerUserId);
            AppsFlyerLib.getInstance().setCustomerUserId(customerUserId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private String getAppsflyerId(final Context context) {
        if (TextUtils.isEmpty(appsflyerId)) {
            appsflyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
        }
        // A null UID becomes "" for callers but leaves the cache empty, so the next call asks the
        // SDK again.
        return appsflyerId != null ? appsflyerId : "";
    }

    private void init(final Context context, Bundle param) {
        // The Application check is needed because start casts the context to Application; the
        // RuntimeException is not caught and escapes through sendMessage to whoever dispatched
        // "initAppsflyer".
        if (!(context instanceof Application)) {
            throw new RuntimeException("Appsflyer初始化上下文必须是Application");
        }

        String userId = param.getString("appsflyerUserId", "");
        if (!TextUtils.isEmpty(userId)) {
            AppsFlyerLib.getInstance().setCustomerUserId(userId);
        }

        // An empty key in the Bundle falls back to the manifest meta-data entry "appsflyer_key".
        String appsflyerDevKey = param.getString("appsflyerKey", "");
        if (TextUtils.isEmpty(appsflyerDevKey)) {
            appsflyerDevKey = UnionTool.getStringMeta(context, "appsflyer_key");
        }

        // These defaults (debug log off, TCF collection on) remain if the channel config lookup
        // throws.
        boolean appflyerDebugLog = false;
        boolean enableTCFDataCollection = true;
        try {
            appflyerDebugLog = ChannelConfigManager.getInstance().optBoolean(context, "appflyerDebugLog", false);
            // 默认值保持true，返回false时再关
            enableTCFDataCollection = ChannelConfigManager.getInstance().optBoolean(context, "enableTCFDataCollection", true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppsFlyerLib.getInstance().setDebugLog(appflyerDebugLog);

        LogUtils.d("userId:" + userId + ";appsflyerDevKey set:"
                + !TextUtils.isEmpty(appsflyerDevKey) + ",appflyerDebugLog:" + appflyerDebugLog);

        // Conversion success and failure are reported to other components as "onLogEvent" bundles;
        // the attribution callbacks only log.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                LogUtils.d("AppsflyerComponent onConversionDataSuccess...");
                // 添加appsflyer SDK初始化完成事件
                ComponentManager.getInstance().sendComponentMessage(context,
                        "onLogEvent", makeSimpleEventBundle(context,
                        "af_init_finish", "AF初始化完成"));
                for (String attrName : conversionData.keySet()) {
                    LogUtils.d("onConversionDataSuccess attribute: "
                            + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                LogUtils.d("AppsflyerComponent onConversionDataFail errorMessage>>"
                        + errorMessage);
                // 添加appsflyer SDK初始化失败事件
                Bundle bundleParams = new Bundle();
                bundleParams.putString("category", "Appsflyer");
                bundleParams.putString("eventCode", "af_init_fail");
                bundleParams.putString("eventName", "AF初始化失败");
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("errorMsg", errorMessage);
                    bundleParams.putString("extra", extra.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                ComponentManager.getInstance().sendComponentMessage(context,
                        "onLogEvent", bundleParams);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    LogUtils.d("onAppOpenAttribution attribute: "
                            + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                LogUtils.d("AppsflyerComponent onAttributionFailure errorMessage>>"
                        + errorMessage);
            }
        };

        // init must precede start; the TCF setting and debug log are applied before start so they
        // are in effect when the SDK begins.
        AppsFlyerLib.getInstance().init(appsflyerDevKey, conversionListener, context.getApplicationContext());
        // Only a true value is passed on, so a false config leaves the SDK's own default
        // untouched.
        if (enableTCFDataCollection) {
            LogUtils.d("AppsflyerComponent enableTCFDataCollection=" + enableTCFDataCollection);
            AppsFlyerLib.getInstance().enableTCFDataCollection(enableTCFDataCollection);
        }


        AppsFlyerLib.getInstance().start((Application)context);

        LogUtils.d("AppsflyerComponent init success...");
        LogUtils.d("AppsflyerComponent version:"+AppsFlyerLib.getInstance().getSdkVersion());
        // 添加appsflyer SDK初始化成功事件
        ComponentManager.getInstance().sendComponentMessage(context,
                "onLogEvent", makeSimpleEventBundle(context,
                "af_init_success", "AF初始化成功"));
        // Set after start and the success event, then any listener registered earlier through
        // onComponentInit is fired.
        isInit = true;
        doInitCallback();

    }

    private void takeAppsflyerId(final Context context, UnionCallback<String> listener) {
        // With no listener nothing happens; otherwise code 0 and the UID, or "" if the SDK has
        // none yet.
        if (listener != null) {
            listener.callback(0, getAppsflyerId(context));
        }
    }

    /**
     * App登录Appsflyer记录分析
     * @param param uin
     */
    private void loginEvent(final Context context, Bundle param) {
        Map<String, Object> eventValue = null;
        if (param != null) {
            eventValue = new HashMap<String, Object>();
            eventValue.put("uin", param.getString("uin"));
        }
        AppsFlyerLib.getInstance().logEvent(context, "af_login", eventValue);
    }

    /**
     * 付款流程开始时Appsflyer记录分析
     * @param param uin<br/>
     * currency -> 货币类型<br/>
     * amount -> 现金价格<br/>
     * orderId -> 订单ID
     */
    private void purchaseEvent(final Context context, Bundle param) {
        Map<String, Object> eventValue = null;
        if (param != null) {
            eventValue = new HashMap<String, Object>();
            eventValue.put("uin", param.getString("uin"));
            eventValue.put("af_currency", param.getStringArrayList("currency"));
            eventValue.put("amount", param.getFloat("amount"));
            eventValue.put("orderId", param.getString("orderId"));
        }
        AppsFlyerLib.getInstance().logEvent(context, "purchase_start", eventValue);
    }

    /**
     * 付款取消时Appsflyer记录分析
     * @param param uin<br/>
     * currency -> 货币类型<br/>
     * amount -> 现金价格<br/>
     * orderId -> 订单ID
     */
    private void purchaseCancelEvent(final Context context, Bundle param) {
        Map<String, Object> eventValue = null;
        if (param != null) {
            eventValue = new HashMap<String, Object>();
            eventValue.put("uin", param.getString("uin"));
            eventValue.put("af_currency", param.getStringArrayList("currency"));
            eventValue.put("amount", param.getFloat("amount"));
            eventValue.put("orderId", param.getString("orderId"));
        }
        AppsFlyerLib.getInstance().logEvent(context, "purchase_cancel", eventValue);
    }

    /**
     * 付款成功时Appsflyer记录分析
     * @param param uin<br/>
     * currency -> 货币类型<br/>
     * amount -> 现金价格<br/>
     * orderId -> 订单ID
     */
    private void purchaseSuccessEvent(final Context context, Bundle param) {
        Map<String, Object> eventValue = null;
        if (param != null) {
            eventValue = new HashMap<String, Object>();
            eventValue.put("uin", param.getString("uin"));
            eventValue.put("af_currency", param.getStringArrayList("currency"));
            eventValue.put("af_revenue", param.getFloat("amount"));
            eventValue.put("orderId", param.getString("orderId"));

        }
        AppsFlyerLib.getInstance().logEvent(context, "af_purchase", eventValue);
    }

    /**
     * 付款失败时Appsflyer记录分析
     * @param param uin<br/>
     * currency -> 货币类型<br/>
     * amount -> 现金价格<br/>
     * orderId -> 订单ID
     */
    private void purchaseFailedEvent(final Context context, Bundle param) {
        Map<String, Object> eventValue = null;
        if (param != null) {
            eventValue = new HashMap<String, Object>();
            eventValue.put("uin", param.getString("uin"));
            eventValue.put("af_currency", param.getStringArrayList("currency"));
            eventValue.put("amount", param.getFloat("amount"));
            eventValue.put("orderId", param.getString("orderId"));

        }
        AppsFlyerLib.getInstance().logEvent(context, "purchase_failed", eventValue);
    }

    /**
     * 通用事件打点
     * @param param eventType -> 事件类型<br/>
     * eventParams -> 事件参数
     */
    private void trackEvent(final Context context, final Bundle param) {
        // Null context or param is ignored silently; an empty eventType is logged and dropped.
        if (context == null || param == null) {
            return;
        }
        String eventType = param.getString("eventType");
        if (TextUtils.isEmpty(eventType)) {
            LogUtils.d("AppsflyerCommponent eventType is null");
            return;
        }
        Bundle eventParams = param.getBundle("eventParams");
        if (eventParams == null) {
            eventParams = new Bundle();
        }
        // Scope filter: "Firebase,AppsFlyer" uploads, "Firebase" skips, and a missing or empty
        // scope uploads. Parts are not trimmed and comparison is case-sensitive, so " AppsFlyer"
        // or "appsflyer" does not match.
        String trackEventScope = eventParams.getString("trackEventScope", "");
        String[] eventScopes = TextUtils.isEmpty(trackEventScope) ? null : trackEventScope.split(",");

        if (eventScopes != null && eventScopes.length > 0) {
            boolean isUpload = false;
            for (String eventScope : eventScopes) {
                if ("AppsFlyer".equals(eventScope)
                        || "All".equals(eventScope)) {
                    isUpload = true;
                    break;
                }
            }
            if (!isUpload) {
                LogUtils.d("AppsflyerCommponent don't upload trackEvent:" + eventType);
                return;
            }
        }
        // The whole eventParams Bundle, trackEventScope entry included, becomes the AppsFlyer
        // event values.
        Map<String, Object> eventValue = UnionTool.bundleToMap(eventParams);
        AppsFlyerLib.getInstance().logEvent(context, eventType, eventValue);

        //添加Appsflyer SDK自定义事件
        Bundle logParams = new Bundle();
        // Mirrored for other components with the AppsFlyer event name as eventCode and the params
        // serialized into extra.
        logParams.putString("category", "Appsflyer");
        logParams.putString("eventCode", eventType);
        logParams.putString("eventName", "AF自定义事件");
        logParams.putString("extra", UnionTool.bundleToJson(eventParams).toString());
        ComponentManager.getInstance().sendComponentMessage(context,
                "onLogEvent", logParams);
        LogUtils.d("AppsflyerCommponent upload success trackEvent:" + eventType);
    }

    /**
     * 通过更新fcm的Token来接收来自FCM的推送
     * @param param token
     */
    private void receiveTokenFromFcm(final Context context, final Bundle param) {
        if (param == null) {
            return;
        }
        // Only a non-empty "token" is registered with AppsFlyer as the uninstall-tracking token
        // and reported as an "fcm_token" log event with empty extra.
        String fcmToken = param.getString("token");
        LogUtils.d("AppsflyerComponent fcmToken:" + fcmToken);
        if (!TextUtils.isEmpty(fcmToken)) {
            AppsFlyerLib.getInstance().updateServerUninstallToken(context, fcmToken);

            // 添加fcm推送Token事件
            Bundle logParams = new Bundle();
            logParams.putString("category", "Appsflyer");
            logParams.putString("eventCode", "fcm_token");
            logParams.putString("eventName", "FCM推送Token");
            logParams.putString("extra", "{}");
            ComponentManager.getInstance().sendComponentMessage(context,
                    "onLogEvent", logParams);
        }
    }

    /**
     * Builds the common "onLogEvent" shape: category "Appsflyer", the given code and name, and
     * extra holding {"appsflyer_id": id}, where id may be "" if the SDK has none yet.
     */
    private Bundle makeSimpleEventBundle(final Context context,
                                         String eventCode, String eventName) {
        Bundle bundleParams = new Bundle();
        bundleParams.putString("category", "Appsflyer");
        bundleParams.putString("eventCode", eventCode);
        bundleParams.putString("eventName", eventName);
        JSONObject jsonExtra = new JSONObject();
        try {
            jsonExtra.put("appsflyer_id", getAppsflyerId(context));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        bundleParams.putString("extra", jsonExtra.toString());
        return bundleParams;
    }
}
