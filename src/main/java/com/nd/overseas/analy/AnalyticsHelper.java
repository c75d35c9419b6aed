/*
 * Forwards SDK analytics events to an external analytics class that is reached only by reflection
 * by class name, so this code compiles without that library. Most event methods return at once
 * unless the facade's extra flag is on. They then add the logged-in user's fields to the extra
 * JSON, pass the facade's session id to the reflected static method, and, when SdkCallbacks
 * reports analytics enabled, also dispatch a JSON copy of the event to the registered callback.
 * Login and transaction enrichment are done by two private helpers that rewrite the extra string
 * before it is sent.
 */
package com.nd.overseas.analy;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.internal.SdkCallbacks;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.util.Reflect;
import com.nd.overseas.util.SdkInitializer;
import com.nd.overseas.util.TextCodec;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsHelper {
    /**
     * Fully qualified name used by every reflective static call below; each call depends on that
     * class having a static method with the exact name and parameter types passed.
     */
    private static final String ANALYTIC_CLASS_NAME = "com.nd.analytics.sdk.NdAnalytics";

    public static void init(Context context, boolean isTestEnv) {

        boolean useExtra = NdSdkFacade.getInstance().isExtraFlagEnabled();
        if (!useExtra) {
            return;
        }

        // A null result means the config object could not be created, and init is then skipped
        // entirely.
        Object localObject = Reflect.newInstance("com.nd.analytics.sdk.config.AnalyConfig", null);
        if (localObject == null) {
            return;
        }
        // Environment code 2 is used for a test environment and 1 otherwise.
        Reflect.invokeMethod(localObject, "setEnv", new Class[]{int.class}, new Object[] { isTestEnv ? 2 : 1 });
        Reflect.invokeMethod(localObject, "setExternalSdkVersion", new Class[]{String.class}, new Object[]{ "3.6.0.26051401" });
        Reflect.invokeMethod(localObject, "setExternalSdkSessionId", new Class[]{String.class}, new Object[]{ NdSdkFacade.getInstance().getSessionId() });

        // The parameter type for the reflective init call comes from the config object's runtime
        // class, because that class is not referenced at compile time.
        Class cls2 = localObject.getClass();
        Reflect.invokeStaticMethod(ANALYTIC_CLASS_NAME, "init", new Class[]{Context.class, cls2}, new Object[] { context, localObject });
    }

    /**
     * Unlike the other event methods, this neither checks the extra flag nor adds user fields;
     * extra is forwarded exactly as given, together with the current session id.
     */
    public static void logEvent(Context context, String eventKey, String eventName, String extra, String category, boolean millTag) {

        String sessionId = NdSdkFacade.getInstance().getSessionId();

        Reflect.invokeStaticMethod(ANALYTIC_CLASS_NAME, "logEvent",
                new Class[]{Context.class, String.class, String.class, String.class, String.class, String.class, boolean.class},
                new Object[] { context, eventKey, eventName, sessionId, extra, category, millTag });
    }

    public static void customEvent(Context context, String eventKey, String eventName, String extra, String category) {

        boolean useExtra = NdSdkFacade.getInstance().isExtraFlagEnabled();
        if (!useExtra) {
            return;
        }

        // From here on, both the reflected call and the callback JSON use the user-enriched extra.
        extra = getLoginExtra(extra);
        String sessionId = NdSdkFacade.getInstance().getSessionId();

        Reflect.invokeStaticMethod(ANALYTIC_CLASS_NAME, "customiseEvent",
                new Class[]{Context.class, String.class, String.class, String.class, String.class, String.class},
                new Object[] { context, eventKey, eventName, sessionId, extra, category });



        // The callback copy goes out even if the reflected call found no analytics class; any JSON
        // or dispatch exception is swallowed so analytics never breaks the caller.
        if (SdkCallbacks.isAnalyticsEnabled()) {
            try {
                JSONObject param = new JSONObject();
                param.put("eventName", eventName);
                param.put("category", category);
                param.put("extra", extra);
                SdkCallbacks.dispatchAnalyticsEvent(eventKey, param.toString());
            } catch (Exception e) {

            }
        }

    }

    /**
     * Unlike customEvent, extra is not passed through getLoginExtra here, so no user fields are
     * added.
     */
    public static void standarEvent(Context context, String eventKey, String eventName, String extra, String category, boolean millTag) {

        boolean useExtra = NdSdkFacade.getInstance().isExtraFlagEnabled();
        if (!useExtra) {
            return;
        }

        String sessionId = NdSdkFacade.getInstance().getSessionId();

        Reflect.invokeStaticMethod(ANALYTIC_CLASS_NAME, "standardEvent",
                new Class[]{Context.class, String.class, String.class, String.class, String.class, String.class, boolean.class},
                new Object[]{context, eventKey, eventName, sessionId, extra, category, millTag});


        if (SdkCallbacks.isAnalyticsEnabled()) {
            try {
                JSONObject param = new JSONObject();
                param.put("eventName", eventName);
                param.put("category", category);
                param.put("extra", extra);
                SdkCallbacks.dispatchAnalyticsEvent(eventKey, param.toString());
            } catch (Exception e) {

            }
        }

    }

    public static void purchaseEvent(Context context, String orderId, String userId, String amount,
                                     String purchaseType, String category,
                                     String serverId, String roleId) {

        boolean useExtra = NdSdkFacade.getInstance().isExtraFlagEnabled();
        if (!useExtra) {
            return;
        }

        // If building the JSON throws, extra stays null, and getLoginExtra then yields only user
        // fields, or null when nobody is logged in.
        String extra = null;
        try {
            JSONObject param = new JSONObject();
            param.put("serverId", serverId);
            param.put("roleId", roleId);
            // A null login channel is stored as an empty string so the key is always present.
            param.put("invitationCode", NdSdkFacade.getInstance().getLoginChannel() == null ? "" : NdSdkFacade.getInstance().getLoginChannel());
            extra = param.toString();
        } catch (Exception e) {

        }

        // User fields are added after serverId, roleId and invitationCode, so a userId or source
        // key would be overwritten by the logged-in values.
        extra = getLoginExtra(extra);

        Reflect.invokeStaticMethod(ANALYTIC_CLASS_NAME, "purchaseEvent",
                new Class[]{ Context.class, String.class, String.class, String.class, String.class, String.class,
                        String.class, String.class },
                new Object[] { context, orderId, userId, amount, purchaseType, category, NdSdkFacade.getInstance().getSessionId(), extra });

        if (SdkCallbacks.isAnalyticsEnabled()) {
            try {
                JSONObject param = new JSONObject();
                param.put("orderId", orderId);
                param.put("userId", userId);
                param.put("amount", amount);
                param.put("purchaseType", purchaseType);
                param.put("category", category);
                param.put("extra", extra);
                // The callback receives the fixed key "purchaseEvent" and every purchase field as
                // well as the enriched extra.
                SdkCallbacks.dispatchAnalyticsEvent("purchaseEvent", param.toString());
            } catch (Exception e) {

            }
        }

    }

    public static void registerEvent(Context context, String userId, String userName, String invitationCode, int type, String category) {

        boolean useExtra = NdSdkFacade.getInstance().isExtraFlagEnabled();
        if (!useExtra) {
            return;
        }

        // Null userId, userName or invitationCode become empty strings; only userName passes
        // through TextCodec.encode before being stored.
        JSONObject param = new JSONObject();
        try {
            param.put("source", type);
            param.put("userId", userId == null ? "" : userId);
            param.put("userName", userName == null ? "" : TextCodec.encode(userName));
            param.put("invitationCode", invitationCode == null ? "" : invitationCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String extra = param.toString();
        extra = getLoginExtra(extra);

        // type is boxed explicitly to match the int.class slot in the reflective signature.
        Reflect.invokeStaticMethod(ANALYTIC_CLASS_NAME, "registerEvent",
                new Class[]{Context.class, String.class, int.class, String.class, String.class, String.class},
                new Object[]{context, userId, Integer.valueOf(type), category, NdSdkFacade.getInstance().getSessionId(), extra});


        // Also logs a success event through customEvent, which adds transactionID to the already
        // enriched extra and re-runs getLoginExtra, rewriting the same user keys with the same
        // values.
        customEvent(context, "ndsdk_register_success", "注册成功", getLoginTransIdJson(extra), "注册结束");


        if (SdkCallbacks.isAnalyticsEnabled()) {
            try {
                JSONObject param1 = new JSONObject();
                param1.put("userId", userId);
                param1.put("source", type);
                param1.put("category", category);
                param1.put("extra", extra);
                SdkCallbacks.dispatchAnalyticsEvent("registerEvent", param1.toString());
            } catch (Exception e) {

            }
        }

    }

    public static void loginEvent(Context context, String userId, String category) {

        boolean useExtra = NdSdkFacade.getInstance().isExtraFlagEnabled();
        if (!useExtra) {
            return;
        }

        // Extra starts as null, so it carries only the user fields, or stays null when no user is
        // logged in.
        String extra = null;
        extra = getLoginExtra(extra);
        Reflect.invokeStaticMethod(ANALYTIC_CLASS_NAME, "loginEvent",
                new Class[]{Context.class, String.class, String.class, String.class, String.class},
                new Object[]{context, userId, category, NdSdkFacade.getInstance().getSessionId(), extra});


        if (SdkCallbacks.isAnalyticsEnabled()) {
            try {
                JSONObject param = new JSONObject();
                param.put("userId", userId);
                param.put("category", category);
                param.put("extra", extra);
                SdkCallbacks.dispatchAnalyticsEvent("loginEvent", param.toString());
            } catch (Exception e) {

            }
        }

    }

    public static void exceptionEvent(Context context, Throwable olg, int code, String strMessage, String extra) {

        boolean useExtra = NdSdkFacade.getInstance().isExtraFlagEnabled();
        if (!useExtra) {
            return;
        }
        extra = getLoginExtra(extra);

        // The reflected method receives a fixed 2 between the throwable and the caller's code; the
        // caller cannot change that value through this method.
        Reflect.invokeStaticMethod(ANALYTIC_CLASS_NAME, "exceptionEvent",
                new Class[]{Context.class, Throwable.class, int.class, int.class, String.class, String.class},
                new Object[]{context, olg, 2, code, strMessage, extra});
    }

    public static void exceptionEvent(Context context, Throwable olg, int code, String strMessage) {
        // Convenience overload that sends no extra beyond the user fields added by getLoginExtra.
        exceptionEvent(context, olg, code, strMessage, null);
    }

    public static void pageViewStart(Context context, String pageId, String category) {

        boolean useExtra = NdSdkFacade.getInstance().isExtraFlagEnabled();
        if (!useExtra) {
            return;
        }

        // pageViewStart and pageViewEnd differ only in the reflected method name and log text;
        // both send user-only extra.
        Log.d("AnalyticsHelp", "pageViewStart");
        String extra = getLoginExtra(null);
        Reflect.invokeStaticMethod(ANALYTIC_CLASS_NAME, "pageViewStart",
                new Class[]{Context.class, String.class, String.class, String.class, String.class},
                new Object[]{context, pageId, category, NdSdkFacade.getInstance().getSessionId(), extra});

    }

    public static void pageViewEnd(Context context, String pageId, String category) {

        boolean useExtra = NdSdkFacade.getInstance().isExtraFlagEnabled();
        if (!useExtra) {
            return;
        }

        Log.d("AnalyticsHelp", "pageViewEnd");
        String extra = getLoginExtra(null);
        Reflect.invokeStaticMethod(ANALYTIC_CLASS_NAME, "pageViewEnd",
                new Class[]{Context.class, String.class, String.class, String.class, String.class},
                new Object[]{context, pageId, category, NdSdkFacade.getInstance().getSessionId(), extra});

    }

    // 已登录时在 extra 中附加当前用户信息；extra 不是 JSON 时改用新的 JSON 对象
    private static String getLoginExtra(String extra) {
        // With no logged-in user the input is returned unchanged, null included. Otherwise, for
        // example, extra {"a":1} becomes {"a":1,"userId":…,"isGuest":0,"source":…}, replacing any
        // existing userId or source.
        NdUserInfo info = NdSdkFacade.getInstance().getUserInfo();
        if (info != null) {
            JSONObject json;
            try {
                json = new JSONObject(extra);
            } catch (Exception e) {
                json = new JSONObject();
            }
            try {

                json.put("userId", info.getUin());
                json.put("isGuest", info.isGuest() ? 1 : 0);
                json.put("source", info.getSource());

                extra = json.toString();

            } catch (JSONException e) {
                //catch nothing
            }
        }
        return extra;
    }

    public static void logRequestTime(Context context, String url, long consumeTime) {

        // A null context drops the measurement, and nothing is logged.
        if (context == null) {
            return;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("url", TextUtils.isEmpty(url) ? "" : url.toLowerCase());
            json.put("consume", consumeTime);
        } catch (Exception e) {

        }
        String extra = json.toString();

        logEvent(context, "sdk_request_time_consume", "SDK网络请求耗时", extra, "网络请求", false);
    }

    public static void logRequestTimeMore(Context context, String url, JSONObject json) {
        if (context == null) {
            return;
        }
        try {
            // The url is written into the caller's own JSONObject, so the caller sees the added
            // key after the call returns.
            json.put("url", TextUtils.isEmpty(url) ? "" : url.toLowerCase());
        } catch (Exception e) {

        }
        String extra = json.toString();

        logEvent(context, "sdk_request_time_consume", "SDK网络请求耗时", extra, "网络请求", false);

    }

    public static void logRegisterFailed(Context context, int errorCode, String errorMsg) {
        // The code and message are wrapped together with transactionID before customEvent adds the
        // user fields.
        JSONObject loginJSON = new JSONObject();
        try {
            loginJSON.put("code", errorCode);
            loginJSON.put("msg", errorMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String extra = loginJSON.toString();

        customEvent(context, "ndsdk_register_fail", "注册失败", getLoginTransIdJson(extra), "注册");
    }

    public static void logLoginTransEvent(Context context) {
        // Starting from "{}" gives {"transactionID":…}; millTag true is forwarded to the reflected
        // standardEvent.
        String extra = getLoginTransIdJson("{}");
        standarEvent(context, "sdk_login_trans", "发起登录事务", extra, "登录",true);
    }

    private static String getLoginTransIdJson(String json) {

        JSONObject jsonObject = null;
        // Null or empty input skips parsing and yields an object holding only transactionID.
        if (!TextUtils.isEmpty(json)) {
            try {
                jsonObject = new JSONObject(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Input that is not valid JSON is kept as a string under "ext"; for example "abc" becomes
        // {"ext":"abc","transactionID":…}.
        if(jsonObject == null){
            jsonObject = new JSONObject();
            if(!TextUtils.isEmpty(json)) {
                try {
                    jsonObject.put("ext", json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        String transactionID = SdkInitializer.getTransactionId();
        try {
            // org.json removes a key that is put with a null value, so a null transaction id
            // leaves transactionID out of the result.
            jsonObject.put("transactionID", transactionID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        json = jsonObject.toString();

        return json;
    }

    public static void uploadShareEvent(Context context, int channelId, int result) {
        String shareChannel = "";
        JSONObject json = new JSONObject();
        try {
            // Channel ids 0 to 5 map to names; any other id leaves channel as an empty string but
            // the event is still sent.
            switch (channelId){
                case 0:{
                    shareChannel = "WX_SESSION";
                }
                break;
                case 1: {
                    shareChannel = "WX_TIMELINE";
                }
                break;
                case 2: {
                    shareChannel = "FACEBOOK";
                }
                break;
                case 3: {
                    shareChannel = "WHATSAPP";
                }
                break;
                case 4: {
                    shareChannel = "LINE";
                }
                break;
                case 5: {
                    shareChannel = "INSTAGRAM";
                }
                break;
            }
            json.put("channel", shareChannel);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Result 1 logs a success, 0 a click, and -1 a cancel; any other result sends nothing at
        // all.
        switch (result) {
            case 1: {
                //分享成功
                standarEvent(context, "sdk_share_success", "分享成功", json.toString(), "分享", false);
            }
            break;
            case 0: {
                //分享点击
                standarEvent(context, "sdk_share", "分享", json.toString(), "分享", false);
            }
            break;
            case -1: {
                //分享取消
                standarEvent(context, "sdk_share_cancel", "分享取消", json.toString(), "分享", false);
                break;
            }
        }
    }

    /**
     * Maps error codes to a level: -10, -5, -3 and -1 give 1; -8, -6, -4 and -2 give 2; every
     * other code, including positive ones, falls through to 1.
     */
    public static final int getExceptionLogLevel(int errorCode) {
        switch (errorCode) {
            case -10:
            case -5:
            case -3:
            case -1:
                return 1;
            case -8:
            case -6:
            case -4:
            case -2:
                return 2;
        }
        return 1;
    }

    public static void customEvent(Context context, String eventKey, String eventName, String extra, String category, boolean millTag) {
        // transactionID is added only when millTag is true and a non-empty transaction id exists;
        // otherwise extra goes on as given, and the five-argument customEvent still applies the
        // flag check and user fields.
        if (millTag && !TextUtils.isEmpty(SdkInitializer.getTransactionId())) {
            extra = getLoginTransIdJson(extra);
        }
        customEvent(context, eventKey, eventName, extra, category);
    }
}
