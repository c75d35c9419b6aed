/*
 * Static handlers for assorted SDK requests: they report the bind-phone flag and the SIM country
 * and locale, open customer service, set the language, fetch GM server lists and in-game
 * announcements by sending SDK messages, and read or write a per-account role list cached in
 * SdkPreferences. Every customer-service entry point tries the same options in order. A live-chat
 * license wins first, then a configured customer page opened in a browser, and otherwise an in-app
 * CustomerServiceDialog. When the OSS upload component is present and a "logPath" extra is given,
 * the log is uploaded first and its URL is appended to the dialog URL as an encoded sdkparam
 * query. The only shared state is sysLocale, which init captures and getSystemInfo reads. Results
 * reach callers through UnionCallback codes: 0 for success, -2 for failure, and 21 for a log URL
 * delivered ahead of the dialog.
 */
package com.nd.union.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.nd.union.IGameSDK;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.analy.AnalyHelper;
import com.nd.union.component.ComponentManager;
import com.nd.union.config.SdkConfig;
import com.nd.union.model.UnionUserInfo;
import com.nd.union.mvp.manager.DialogManager;
import com.nd.union.mvp.view.CustomerServiceDialog;
import com.nd.union.request.UnionRequest;
import com.nd.union.track.RoleListFetchTracker;
import com.nd.union.track.RoleListSetTracker;
import com.nd.union.view.UnionToast;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtraActionManager {
    /**
     * Null until init runs; getSysLocale returns null before that, and getSystemInfo then reads
     * the current configuration locale on every call instead.
     */
    private static Locale sysLocale;

    /**
     * Returns SdkConfig.getShowBindPhone() with code 0; if reading it throws, the callback gets -2
     * with an empty string.
     */
    public static void getSupportBindPhone(Context context, Intent extra, UnionCallback<String> callback) {
        LogUtils.d("getSupportBindPhone");
        try {
            if (callback != null) {
                callback.callback(0, SdkConfig.getShowBindPhone());
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.callback(-2, "");
            }
        }
    }

    /**
     * Builds a JSON string with isoCountryCode (from the SIM via TelephonyManager) and language,
     * and passes it with code 0. Any exception while building it leaves extra empty, which turns
     * into code -2. An analytics event follows in both cases.
     */
    public static void getSystemInfo(Context context, UnionCallback<String> callback) {
        String countryCode = "";
        String language = "";
        String extra = "";
        try {
            countryCode = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
            // Prefers the locale captured by init, so the reported language stays the one read at
            // init even if the configuration changes later.
            Locale locale = sysLocale;
            if (locale == null) {
                // Configuration.getLocales exists only from API 24 (N); older platforms fall back
                // to the single deprecated locale field.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    locale = context.getResources().getConfiguration().getLocales().get(0);
                } else {
                    locale = context.getResources().getConfiguration().locale;
                }
            }
            language = locale.getLanguage();
            JSONObject systemJson = new JSONObject();
            systemJson.put("isoCountryCode", countryCode);
            systemJson.put("language", language);
            extra = systemJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Success is decided only by whether the JSON string was produced. For example, country
        // "us" and language "en" give callback(0,
        // "{\"isoCountryCode\":\"us\",\"language\":\"en\"}").
        if (!TextUtils.isEmpty(extra)) {
            if (callback != null) {
                callback.callback(0, extra);
            }
        } else {
            if (callback != null) {
                callback.callback(-2, "");
            }
        }

        // Sent after the caller's callback on both paths; on failure the "extra" field is the
        // empty string.
        Bundle bundle = new Bundle();
        bundle.putString("category", "获取系统信息");
        bundle.putString("eventCode", "union_get_system_info");
        bundle.putString("eventName", "获取系统信息");
        bundle.putString("extra", extra);
        UnionGameSDK.sendMessage(context, "onEvent", bundle, null);
    }

    public static Locale getSysLocale() {
        return sysLocale;
    }

    /**
     * Must run before getSystemInfo for the captured locale to be used; uses the same API 24 split
     * as getSystemInfo.
     */
    public static void init(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sysLocale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            sysLocale = context.getResources().getConfiguration().locale;
        }
    }

    public static <T> void openCustomerServiceCenter(final Context context, final IGameSDK sdk, final Intent extra,
                                                     final UnionCallback<T> actionListener) {
        // Live chat takes priority, and the return keeps the page and dialog paths from also
        // running; the listener is answered by showLiveChat with code 0.
        if (!TextUtils.isEmpty(SdkConfig.getLiveChatLicense())) {
            showLiveChat(context, extra, actionListener);
            return;
        }

        // Opens the configured page externally and returns without calling actionListener.
        if (!TextUtils.isEmpty(SdkConfig.getCustomerPage())) {
            WebUtils.openBrowser(context, SdkConfig.getCustomerPage());
            return;
        }

        // Both conditions are needed to upload: the component must be registered under this class
        // name and logPath must be non-empty. Otherwise the dialog opens at once without sdkparam.
        // extra must be non-null here because it is dereferenced directly.
        final boolean containOssUploadComp = ComponentManager.getInstance().checkComponent("com" +
                ".nd.union.component.oss.OssUploadComponent");
        final String logPath = extra.getStringExtra("logPath");
        if (!containOssUploadComp || TextUtils.isEmpty(logPath)) {
            AnalyHelper.logOpenCustomerCenterSuccess(context, false, false);

            String url = extra.getStringExtra("url");
            String urlParam = extra.getStringExtra("gameParam");
            // The game parameters are joined as a query. For example, url "U" and gameParam "a=1"
            // give "U?a=1".
            url = url + "?" + urlParam;
            DialogManager.showDialog(CustomerServiceDialog.class, (Activity) context,
                    new Class<?>[]{String.class, String.class}, new Object[]{url, ""});
            if (actionListener != null) {
                actionListener.callback(0, null);
            }

            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("logPath", logPath);
        bundle.putString("logSuffix", extra.getStringExtra("logSuffix"));
        // The upload's resultCode is not checked. A non-empty response is taken as the uploaded
        // log URL, and the dialog opens either way; with an empty response getSdkParam returns ""
        // and nothing is appended.
        UnionGameSDK.sendMessage(context, "uploadLogWithOss", bundle, new UnionCallback<String>() {
            @Override
            public void callback(int resultCode, final String response) {
                if (!TextUtils.isEmpty(response)) {
                    // 日志上传成功，先把日志地址回传给调用方
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UnionCallback callback = actionListener;
                            if (callback != null) {
                                callback.callback(21, response);
                            }
                        }
                    });
                }
                String url = extra.getStringExtra("url");
                String urlParam = extra.getStringExtra("gameParam");
                url = url + "?" + urlParam;
                String param = getSdkParam(response);
                if (!TextUtils.isEmpty(param)) {
                    // "&" is used because "?" was already added when the gameParam query was
                    // built.
                    url = url + "&" + param;
                }
                LogUtils.d("openCustomerServiceCenter newUrl=" + url);
                AnalyHelper.logOpenCustomerCenterSuccess(context, false, false);
                DialogManager.showDialog(CustomerServiceDialog.class, (Activity) context,
                        new Class<?>[]{String.class, String.class}, new Object[]{url, ""});
                if (actionListener != null) {
                    actionListener.callback(0, null);
                }
            }
        });
    }

    public static <T> void openCustomerServiceWithLoginV2(final Context context, final IGameSDK sdk, final UnionUserInfo
            unionUserInfo, final Intent extra, final UnionCallback<T> actionListener) {
        // Same live-chat and customer-page priority as openCustomerServiceCenter; these run before
        // the loading dialog, so neither branch leaves it on screen.
        if (!TextUtils.isEmpty(SdkConfig.getLiveChatLicense())) {
            showLiveChat(context, extra, actionListener);
            return;
        }

        if (!TextUtils.isEmpty(SdkConfig.getCustomerPage())) {
            WebUtils.openBrowser(context, SdkConfig.getCustomerPage());
            return;
        }
        // Hidden by doOpenCustomerServiceWithLoginV2 once the customer-center request returns.
        DialogManager.showLoadingDialog((Activity) context);

        final boolean containOssUploadComp = ComponentManager.getInstance().checkComponent("com" +
                ".nd.union.component.oss.OssUploadComponent");
        final String logPath = extra.getStringExtra("logPath");
        if (!containOssUploadComp || TextUtils.isEmpty(logPath)) {
            // An empty reportUrl makes getSdkParam return "", so no sdkparam is appended to the
            // server URL.
            doOpenCustomerServiceWithLoginV2(context, unionUserInfo, extra, "", actionListener);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("logPath", logPath);
        bundle.putString("logSuffix", extra.getStringExtra("logSuffix"));
        UnionGameSDK.sendMessage(context, "uploadLogWithOss", bundle, new UnionCallback<String>() {
            @Override
            public void callback(int resultCode, final String response) {
                if (!TextUtils.isEmpty(response)) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UnionCallback callback = actionListener;
                            if (callback != null) {
                                callback.callback(21, response);
                            }
                        }
                    });
                }
                // Continues even when the upload gave an empty response; the server URL is then
                // opened without sdkparam.
                doOpenCustomerServiceWithLoginV2(context, unionUserInfo, extra, response, actionListener);
            }
        });
    }

    /**
     * 通过NDSDK打开客服中心
     *
     * @param context
     * @param sdk
     * @param unionUserInfo
     * @param extra
     * @param actionListener
     * @param <T>
     */
    public static <T> void openCustomerServiceWithNDLoginV2(final Context context, final IGameSDK sdk, final UnionUserInfo
            unionUserInfo, final Intent extra, final UnionCallback<T> actionListener) {
        // The same checks are repeated inside doOenCustomerServiceWithNDLoginV2, which is public
        // and can be called directly; on this path they have already failed when it is reached.
        if (!TextUtils.isEmpty(SdkConfig.getLiveChatLicense())) {
            showLiveChat(context, extra, actionListener);
            return;
        }

        if (!TextUtils.isEmpty(SdkConfig.getCustomerPage())) {
            WebUtils.openBrowser(context, SdkConfig.getCustomerPage());
            return;
        }
        DialogManager.showLoadingDialog((Activity) context);

        final boolean containOssUploadComp = ComponentManager.getInstance().checkComponent("com" +
                ".nd.union.component.oss.OssUploadComponent");
        final String logPath = extra.getStringExtra("logPath");
        if (!containOssUploadComp || TextUtils.isEmpty(logPath)) {
            // Passes an empty reportUrl, so no sdkParam extra is added to the intent.
            doOenCustomerServiceWithNDLoginV2(context, unionUserInfo, extra, "", actionListener);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("logPath", logPath);
        bundle.putString("logSuffix", extra.getStringExtra("logSuffix"));
        UnionGameSDK.sendMessage(context, "uploadLogWithOss", bundle, new UnionCallback<String>() {
            @Override
            public void callback(int resultCode, final String response) {
                if (!TextUtils.isEmpty(response)) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UnionCallback callback = actionListener;
                            if (callback != null) {
                                callback.callback(21, response);
                            }
                        }
                    });
                }
                // The upload response becomes reportUrl; a non-empty one is also sent to the
                // listener first with code 21.
                doOenCustomerServiceWithNDLoginV2(context, unionUserInfo, extra, response, actionListener);
            }
        });
    }

    /**
     * 未登录时打开客服中心
     *
     * @param context
     * @param sdk
     * @param extra
     * @param actionListener
     * @param <T>
     */
    public static <T> void openCustomerServiceWithoutLoginV2(final Context context, IGameSDK sdk, final Intent extra,
                                                             final UnionCallback<T> actionListener) {
        // Shows the loading dialog before any check, unlike the logged-in variants;
        // doOpenCustomerServiceWithoutLoginV2 hides it on each of its branches.
        DialogManager.showLoadingDialog((Activity) context);
        final boolean containOssUploadComp = ComponentManager.getInstance().checkComponent("com" +
                ".nd.union.component.oss.OssUploadComponent");
        final String logPath = extra.getStringExtra("logPath");
        if (!containOssUploadComp || TextUtils.isEmpty(logPath)) {
            // The live-chat and customer-page checks for this variant happen inside the delegate,
            // after any log upload.
            doOpenCustomerServiceWithoutLoginV2(context, "", actionListener);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("logPath", logPath);
        bundle.putString("logSuffix", extra.getStringExtra("logSuffix"));
        UnionGameSDK.sendMessage(context, "uploadLogWithOss", bundle, new UnionCallback<String>() {
            @Override
            public void callback(int resultCode, final String response) {
                if (!TextUtils.isEmpty(response)) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UnionCallback callback = actionListener;
                            if (callback != null) {
                                callback.callback(21, response);
                            }
                        }
                    });
                }
                doOpenCustomerServiceWithoutLoginV2(context, response, actionListener);
            }
        });
    }

    private static <T> void doOpenCustomerServiceWithLoginV2(final Context context, final UnionUserInfo unionUserInfo,
                                                             final Intent extra, final String reportUrl,
                                                             final UnionCallback<T> actionListener) {
        // Requests the customer-center data for the logged-in user. The response is JSON whose
        // "url" field is the page to open in the dialog.
        UnionRequest.getCustomerCenterData(context, unionUserInfo, extra, new UnionCallback<String>() {
            @Override
            public void callback(int resultCode, String response) {
                // The loading dialog is hidden before anything else, on success and failure alike.
                DialogManager.hideLoadingDialog();
                if (actionListener != null) {
                    // getMessage, getResultCode and getUnionErrorCode belong to this request
                    // callback; they are copied onto the caller's listener before it fires, so the
                    // caller can read why the request failed. The listener is told the result
                    // before the dialog opens.
                    actionListener.setMessage(getMessage());
                    actionListener.setErrorCode(getResultCode(), getUnionErrorCode());
                    actionListener.callback(resultCode, null);
                }
                if (resultCode == 0) {
                    String url = "";
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject object = new JSONObject(response);
                            url = object.optString("url", "");
                            String param = getSdkParam(reportUrl);
                            if (!TextUtils.isEmpty(param) && !TextUtils.isEmpty(url)) {
                                // The separator depends on whether the server URL already has a
                                // query. For example, "P?x=1" becomes "P?x=1&sdkparam=…" and "P"
                                // becomes "P?sdkparam=…".
                                url = url + (url.contains("?") ? "&" : "?") + param;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    LogUtils.d("doOpenCustomerServiceWithLoginV2 url:" + url);

                    AnalyHelper.logOpenCustomerCenterSuccess(context, true, true);
                    // Opens even if parsing failed, in which case url is still the empty string.
                    DialogManager.showDialog(CustomerServiceDialog.class, (Activity) context,
                            new Class<?>[]{String.class, String.class}, new Object[]{url, ""});
                } else {
                    // The same server message is shown as a toast and recorded with the failure
                    // analytics.
                    UnionToast.showToast(context, getMessage());
                    AnalyHelper.logOpenCustomerCenterFail(context, true, true, getMessage());
                }
            }
        });
    }

    /**
     * 通过NDSDK打开客服中心
     *
     * @param context
     * @param unionUserInfo
     * @param extra
     * @param reportUrl
     * @param actionListener
     * @param <T>
     */
    public static <T> void doOenCustomerServiceWithNDLoginV2(final Context context, final UnionUserInfo unionUserInfo,
                                                             final Intent extra,
                                                             final String reportUrl, final UnionCallback<T> actionListener) {
        if (!TextUtils.isEmpty(SdkConfig.getLiveChatLicense())) {
            showLiveChat(context, extra, actionListener);
            return;
        }

        if (!TextUtils.isEmpty(SdkConfig.getCustomerPage())) {
            WebUtils.openBrowser(context, SdkConfig.getCustomerPage());
            return;
        }
        DialogManager.showLoadingDialog((Activity) context);

        // On success, the caller's listener is not answered here. It gets the result of the nested
        // extraAction call below, so its code reflects opening the web page rather than this
        // request.
        UnionRequest.getCustomerCenterData(context, unionUserInfo, extra, new UnionCallback<String>() {
            @Override
            public void callback(int resultCode, String response) {
                DialogManager.hideLoadingDialog();
                if (resultCode == 0) {
                    String gameParam = "";
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // Only "gameParam" is used from the response; a parse failure leaves
                            // it empty, and the intent is still sent.
                            gameParam = object.optString("gameParam", "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Intent intent = new Intent();
                    intent.setAction("OPEN_CUSTOMER_CENTER_WEB_V2");
                    String param = getSdkParam(reportUrl);
                    if (!TextUtils.isEmpty(param)) {
                        // The value keeps the "sdkparam=" prefix and URL encoding produced by
                        // getSdkParam; it is sent only when a log URL exists.
                        intent.putExtra("sdkParam", param);
                    }
                    intent.putExtra("gameParam", gameParam);
                    // Whole seconds since the epoch as a string. For example, 1234567890 ms gives
                    // "1234567".
                    String timeString = String.valueOf(System.currentTimeMillis() / 1000);
                    intent.putExtra("clientGuid", timeString);
                    UnionGameSDK.extraAction(context, intent, new UnionCallback<String>() {
                        @Override
                        public void callback(int resultCode, String result) {
                            if (actionListener != null) {
                                actionListener.setMessage(getMessage());
                                actionListener.setErrorCode(getResultCode(), getUnionErrorCode());
                                actionListener.callback(resultCode, null);
                            }
                        }
                    });
                } else {
                    // On failure the listener receives the request's resultCode and message after
                    // the toast and analytics.
                    UnionToast.showToast(context, getMessage());
                    AnalyHelper.logOpenCustomerCenterFail(context, true, true, getMessage());
                    if (actionListener != null) {
                        actionListener.setMessage(getMessage());
                        actionListener.setErrorCode(getResultCode(), getUnionErrorCode());
                        actionListener.callback(resultCode, null);
                    }
                }
            }
        });
    }

    /**
     * 未登录时打开客服中心
     *
     * @param context
     * @param reportUrl
     * @param actionListener
     * @param <T>
     */
    private static <T> void doOpenCustomerServiceWithoutLoginV2(final Context context, final String reportUrl, final UnionCallback<T> actionListener) {
        // Each early return hides the loading dialog that openCustomerServiceWithoutLoginV2
        // showed. showLiveChat is given a null extra, which it does not read.
        if (!TextUtils.isEmpty(SdkConfig.getLiveChatLicense())) {
            DialogManager.hideLoadingDialog();
            showLiveChat(context, null, actionListener);
            return;
        }

        if (!TextUtils.isEmpty(SdkConfig.getCustomerPage())) {
            DialogManager.hideLoadingDialog();
            WebUtils.openBrowser(context, SdkConfig.getCustomerPage());
            return;
        }

        // The response string is used directly as the page URL rather than parsed as JSON.
        UnionRequest.getCustomerCenterDataWithoutLogin(context, new UnionCallback<String>() {
            @Override
            public void callback(int resultCode, String response) {
                DialogManager.hideLoadingDialog();
                if (actionListener != null) {
                    actionListener.setMessage(getMessage());
                    actionListener.setErrorCode(getResultCode(), getUnionErrorCode());
                    actionListener.callback(resultCode, null);
                }
                if (resultCode == 0) {
                    // sdkparam is appended only when a log was uploaded and the server returned a
                    // URL, with "&" or "?" chosen by whether the URL already has a query.
                    if (!TextUtils.isEmpty(reportUrl) && !TextUtils.isEmpty(response)) {
                        String param = getSdkParam(reportUrl);
                        if (!TextUtils.isEmpty(param)) {
                            response = response + (response.contains("?") ? "&" : "?") + param;
                        }
                    }

                    LogUtils.d("doOpenCustomerServiceWithoutLoginV2 url:" + response);
                    AnalyHelper.logOpenCustomerCenterSuccess(context, true, false);
                    DialogManager.showDialog(CustomerServiceDialog.class, (Activity) context,
                            new Class<?>[]{String.class, String.class}, new Object[]{response, ""});
                } else {
                    UnionToast.showToast(context, getMessage());
                    AnalyHelper.logOpenCustomerCenterFail(context, true, false, getMessage());
                }
            }
        });
    }

    /**
     * Sends the "showLiveChat" message without a bundle. The listener always gets 0 once the
     * handler calls back, whatever resultCode the handler reports.
     */
    private static <T> void showLiveChat(Context context, Intent extra, final UnionCallback<T> actionListener) {
        LogUtils.d("showLiveChat");
        UnionGameSDK.sendMessage(context, "showLiveChat", null, new UnionCallback<Void>() {
            @Override
            public void callback(int resultCode, Void result) {
                if (actionListener != null) {
                    actionListener.callback(0, null);
                }
            }
        });
    }

    /**
     * Reads "lan" and "isRemember" (default false) from intent, which must be non-null. isCallback
     * is passed on to UnionLanguageManager and also controls whether the listener is called at
     * all, with 0 on success or -2 if setLanguage throws.
     */
    public static <T> void setLanguage(Context context, Intent intent, final boolean isCallback, final UnionCallback<T> actionListener) {
        String language = intent.getStringExtra("lan");
        boolean isRemember = intent.getBooleanExtra("isRemember", false);
        try {
            UnionLanguageManager.getInstance().setLanguage(context, language, isRemember, isCallback);
            if (actionListener != null && isCallback) {
                actionListener.callback(0, null);
            }
        } catch (Exception e) {
            if (actionListener != null && isCallback) {
                actionListener.callback(-2, null);
            }
        }
    }

    /**
     * Wraps a log URL together with the app id and sub-channel into JSON, URL-encodes it as UTF-8
     * and prefixes "sdkparam=". Braces and quotes become %7B and %22, so the value is safe inside
     * a query string. It returns "" for an empty input or on any exception, and every caller
     * treats "" as nothing to append.
     */
    private static String getSdkParam(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        try {
            JSONObject object = new JSONObject();
            object.put("LogUrl", url);
            object.put("AppId", UnionGameSDK.getUniAppId());
            object.put("ChannelCode", UnionGameSDK.getSubChannel());
            return "sdkparam=" + URLEncoder.encode(object.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取区服列表数据
     *
     * @param activity       Activity  Context
     * @param data           传入区服列表必要参数
     * @param actionListener 回调，通过resultCode判断是否成功，成功时返回区服列表数据
     */
    public static void getOnlineAndServerList(final Context activity, Intent data, final UnionCallback<String> actionListener) {
        // The begin event is logged before the component check, so the failure event always has a
        // matching begin. If GmServiceComponent is missing, the caller gets -2 with "" and no
        // loading dialog is shown.
        AnalyHelper.customEvent(activity, "GMService", "sdk_get_online_and_server_list_begin", "开始获取GM区服列表", null);
        if (!ComponentManager.getInstance().checkComponent("com.nd.union.component.gmservice.GmServiceComponent")) {
            if (actionListener != null) {
                actionListener.callback(-2, "");
            }
            AnalyHelper.customEvent(activity, "GMService", "sdk_get_online_and_server_list_failure", "获取GM区服列表失败", "NdGMService组件不存在");
            return;
        }
        // Copies the four extras under the same keys; data must be non-null, and a missing extra
        // becomes a null entry in the bundle.
        Bundle bundle = new Bundle();
        bundle.putString("channel", data.getStringExtra("channel"));
        bundle.putString("subChannel", data.getStringExtra("subChannel"));
        bundle.putString("methodKey", data.getStringExtra("methodKey"));
        bundle.putString("decryptKey", data.getStringExtra("decryptKey"));

        DialogManager.showLoadingDialog((Activity) activity);
        UnionGameSDK.sendMessage(activity, "getOnlineAndServerList", bundle, new UnionCallback<String>() {
            @Override
            public void callback(int resultCode, String object) {
                // Hidden before the caller is notified; the handler's response string is passed
                // through unchanged with its code and message.
                DialogManager.hideLoadingDialog();
                if (actionListener != null) {
                    actionListener.setMessage(getMessage());
                    actionListener.setErrorCode(getResultCode(), getUnionErrorCode());
                    actionListener.callback(resultCode, object);
                }
                if (resultCode == 0) {
                    AnalyHelper.customEvent(activity, "GMService", "sdk_get_online_and_server_list_success", "获取GM区服列表成功", null);
                } else {
                    AnalyHelper.customEvent(activity, "GMService", "sdk_get_online_and_server_list_failure", "获取GM区服列表失败", getMessage());
                }
            }
        });
    }

    /**
     * 获取游戏内公告
     *
     * @param activity       Activity   Context
     * @param data           传入游戏内公告必要参数
     * @param actionListener 回调，通过resultCode判断是否成功，成功时返回公告数据
     */
    public static void getRollAnnounce(final Context activity, Intent data, final UnionCallback<String> actionListener) {
        // Same flow as getOnlineAndServerList: a begin event, a component check that fails with
        // -2, then a "getRollAnnounce" message under a loading dialog.
        AnalyHelper.customEvent(activity, "GMService", "sdk_get_roll_announce_begin", "开始获取游戏内公告", null);
        if (!ComponentManager.getInstance().checkComponent("com.nd.union.component.gmservice.GmServiceComponent")) {
            if (actionListener != null) {
                actionListener.callback(-2, "");
            }
            AnalyHelper.customEvent(activity, "GMService", "sdk_get_roll_announce_failure", "获取游戏内公告失败", "NdGMService组件不存在");
            return;
        }
        // Seven extras are forwarded under their own key names; data must be non-null.
        Bundle bundle = new Bundle();
        bundle.putString("methodKey", data.getStringExtra("methodKey"));
        bundle.putString("channel", data.getStringExtra("channel"));
        bundle.putString("channelMark", data.getStringExtra("channelMark"));
        bundle.putString("serverId", data.getStringExtra("serverId"));
        bundle.putString("subChannel", data.getStringExtra("subChannel"));
        bundle.putString("announceType", data.getStringExtra("announceType"));
        bundle.putString("announceLang", data.getStringExtra("announceLang"));

        DialogManager.showLoadingDialog((Activity) activity);
        UnionGameSDK.sendMessage(activity, "getRollAnnounce", bundle, new UnionCallback<String>() {
            @Override
            public void callback(int resultCode, String object) {
                // The announcement data and error details are passed to the caller unchanged;
                // success or failure analytics follow the resultCode.
                DialogManager.hideLoadingDialog();
                if (actionListener != null) {
                    actionListener.setMessage(getMessage());
                    actionListener.setErrorCode(getResultCode(), getUnionErrorCode());
                    actionListener.callback(resultCode, object);
                }
                if (resultCode == 0) {
                    AnalyHelper.customEvent(activity, "GMService", "sdk_get_roll_announce_success", "获取游戏内公告成功", null);
                } else {
                    AnalyHelper.customEvent(activity, "GMService", "sdk_get_roll_announce_failure", "获取游戏内公告失败", getMessage());
                }
            }
        });
    }

    public static void getUserRoleList(Context context, UnionUserInfo info, Intent extra, UnionCallback<String> callback) {
        // A missing login fails with -2 before any tracker event, so no start is reported for that
        // case.
        if (info == null) {
            if (callback != null) {
                callback.setMessage("不存在用户登录信息");
                callback.callback(-2, null);
            }
            return;
        }
        RoleListFetchTracker.create(context)
                .setAccountId(info.accountId)
                .setPlatformId(info.platform)
                .reportStart();

        // The cache key joins platform and account id with an underscore. For example, platform 3
        // and account "abc" give "3_abc", the same key setUserRoleInfo writes.
        String roleList = SdkPreferences.getUserRoleList(context, String.format("%s_%s",
                info.platform, info.accountId));
        if (TextUtils.isEmpty(roleList)) {
            if (callback != null) {
                callback.setMessage("未找到角色列表缓存");
                callback.callback(-2, null);
            }
            RoleListFetchTracker.create(context)
                    .setAccountId(info.accountId)
                    .setPlatformId(info.platform)
                    .setMessage("未找到角色列表缓存")
                    .reportFailure();
            return;
        }

        JSONArray array = null;
        try {
            // Parsing checks that the cache holds a JSON array; a corrupt cache is reported as a
            // failure with the parser's message.
            array = new JSONArray(roleList);
        } catch (JSONException e) {
            String err = "角色列表解析错误: " + e.getMessage();
            if (callback != null) {
                callback.setMessage(err);
                callback.callback(-2, null);
            }
            RoleListFetchTracker.create(context)
                    .setAccountId(info.accountId)
                    .setPlatformId(info.platform)
                    .setMessage(err)
                    .reportFailure();
            return;
        }
        if (callback != null) {
            // Returns the re-serialized array; the tracker's success flag is true when the cached
            // list is empty ("[]").
            callback.callback(0, array.toString());
        }

        RoleListFetchTracker.create(context)
                .setAccountId(info.accountId)
                .setPlatformId(info.platform)
                .reportSuccess(array.length() == 0);
    }

    public static void setUserRoleInfo(Context context, UnionUserInfo info, Intent extra, UnionCallback<String>
            callback) {
        // A missing login fails with -2 before the start event, as in getUserRoleList.
        if (info == null) {
            if (callback != null) {
                callback.setMessage("不存在用户登录信息");
                callback.callback(-2, null);
            }
            return;
        }

        RoleListSetTracker.create(context)
                .setAccountId(info.accountId)
                .setPlatformId(info.platform)
                .reportStart();

        if (extra == null) {
            if (callback != null) {
                callback.setMessage("角色信息参数错误");
                callback.callback(-2, null);
            }
            RoleListSetTracker.create(context)
                    .setAccountId(info.accountId)
                    .setPlatformId(info.platform)
                    .setMessage("角色信息参数错误")
                    .reportFailure();
            return;
        }

        // The "roleInfo" extra must be a JSON object string; a missing or empty value is reported
        // with the same parameter-error message as a null extra.
        String roleList = extra.getStringExtra("roleInfo");
        if (TextUtils.isEmpty(roleList)) {
            if (callback != null) {
                callback.setMessage("角色信息参数错误");
                callback.callback(-2, null);
            }
            RoleListSetTracker.create(context)
                    .setAccountId(info.accountId)
                    .setPlatformId(info.platform)
                    .setMessage("角色信息参数错误")
                    .reportFailure();
            return;
        }

        JSONObject roleInfo = null;
        try {
            roleInfo = new JSONObject(roleList);
        } catch (JSONException e) {
            String err = "角色信息解析错误: " + e.getMessage();
            if (callback != null) {
                callback.setMessage(err);
                callback.callback(-2, null);
            }
            RoleListSetTracker.create(context)
                    .setAccountId(info.accountId)
                    .setPlatformId(info.platform)
                    .setMessage(err)
                    .reportFailure();
            return;
        }

        // optInt yields 0 for a missing or non-numeric field, so a role without RoleId or ServerId
        // is rejected. A numeric string such as "12" is coerced to 12.
        int roleId = roleInfo.optInt("RoleId");
        int serverId = roleInfo.optInt("ServerId");
        if (roleId == 0 || serverId == 0) {
            if (callback != null) {
                callback.setMessage("角色信息参数错误");
                callback.callback(-2, null);
            }
            RoleListSetTracker.create(context)
                    .setAccountId(info.accountId)
                    .setPlatformId(info.platform)
                    .setMessage("角色信息参数错误")
                    .reportFailure();
            return;
        }

        String existRoleList = SdkPreferences.getUserRoleList(context, String.format("%s_%s",
                info.platform, info.accountId));
        // Starts empty. If the cached text fails to parse, the exception leaves this empty array
        // in place, so the save below replaces the corrupt cache with just the new role.
        JSONArray rolesArray = new JSONArray();
        if (!TextUtils.isEmpty(existRoleList)) {
            try {
                rolesArray = new JSONArray(existRoleList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        int length = rolesArray.length();
        if (length > 0) {
            // Roles are matched on the AreaId, RoleId and ServerId triple; a missing AreaId reads
            // as 0 on both sides, so such roles still match each other.
            int areaId = roleInfo.optInt("AreaId");
            for (int i = 0; i < length; i++) {
                JSONObject object = rolesArray.optJSONObject(i);
                if (object != null
                        && object.optInt("AreaId") == areaId
                        && object.optInt("RoleId") == roleId
                        && object.optInt("ServerId") == serverId) {
                    try {
                        // Replaces the whole stored object, so fields missing from the new
                        // roleInfo are dropped rather than merged.
                        rolesArray.put(i, roleInfo);
                    } catch (JSONException e) {
                        String err = "更新角色信息失败: " + e.getMessage();
                        if (callback != null) {
                            callback.setMessage(err);
                            callback.callback(-2, null);
                        }
                        RoleListSetTracker.create(context)
                                .setAccountId(info.accountId)
                                .setPlatformId(info.platform)
                                .setMessage(err)
                                .reportFailure();
                        return;
                    }
                    break;
                }
                // Reached on the last index only when no earlier entry matched, because a match
                // breaks out first. With two stored roles and no match, the check at i = 1
                // appends, and the loop ends because length was read before the append.
                if (i + 1 == length) {
                    rolesArray.put(roleInfo);
                }
            }
        } else {
            // An empty or unreadable cache simply receives the new role as its only entry.
            rolesArray.put(roleInfo);
        }

        // Writes the whole array back under the same platform_account key; a false return from
        // SdkPreferences is reported as a save failure.
        boolean isOK = SdkPreferences.setUserRoleList(context, String.format("%s_%s", info.platform,
                info.accountId), rolesArray.toString());
        if (isOK) {
            if (callback != null) {
                callback.callback(0, null);
            }
            RoleListSetTracker.create(context)
                    .setAccountId(info.accountId)
                    .setPlatformId(info.platform)
                    .reportSuccess(rolesArray.length() == 0);
        } else {
            if (callback != null) {
                callback.setMessage("保存角色信息失败");
                callback.callback(-2, null);
            }
            RoleListSetTracker.create(context)
                    .setAccountId(info.accountId)
                    .setPlatformId(info.platform)
                    .setMessage("保存角色信息失败")
                    .reportFailure();
        }
    }

}
