/*
 * Handles string actions sent through sendMessage for dynamic links and invitation codes. An
 * invitation code is looked up in this order: the in-memory field, SharedPreferences, the channel
 * read by ChannelReaderUtil, then the Play install referrer, guarded by a five-second
 * CountDownTimer that answers with an empty code. Callbacks from overlapping requests are merged
 * into one shared field, which is cleared after each answer. isCountDownIng with wait/notifyAll
 * makes a later worker wait while an earlier timer or referrer query is running. buildDeepLink
 * signs and encrypts sorted parameters and posts them for a short link, and getDeepLink reads a
 * Firebase dynamic link from the activity's intent.
 */
package com.nd.union.component.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.leon.channel.helper.ChannelReaderUtil;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.component.IComponent;
import com.nd.union.firebse.FirebaseHelper;
import com.nd.union.util.CheckGsCallback;
import com.nd.union.util.DesHelper;
import com.nd.union.util.LogUtils;
import com.nd.device.Md5Utils;
import com.nd.union.util.RSAHelper;
import com.nd.union.util.ThreadUtils;
import com.nd.union.util.UnionTool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 深度链接
 */
public class DeepLinkComponent implements IComponent {

    /**
     * Server path sent as "path" in the "post_async" request built by buildDeepLink.
     */
    private final static String DEEP_LINK_URL = "/jsdk/firebase/dynamicLink/getShortLinks";
    /**
     * Timeout in seconds; createTimer multiplies it by 1000 because CountDownTimer takes
     * milliseconds.
     */
    private final static long COUNTER_TIME = 5L;
    /**
     * Callback or merged chain of callbacks still waiting for a code; every delivery path sets it
     * to null, so a later timer or referrer result finds nothing to answer.
     */
    private UnionCallback<String> getInvitationCodeCallback;
    private CountDownTimer countDownTimer;
    /**
     * Set true by createTimer and back to false by notifyGetInvitationCode; a worker that sees it
     * true waits on this object's monitor.
     */
    private boolean isCountDownIng = false;
    /**
     * Only filled from preferences; the channel and referrer branches use local variables of the
     * same name and leave this field unchanged.
     */
    private String invitationCode;
    /**
     * Set once a referrer result or disconnect has been handled; later calls then answer with the
     * channel value, which is empty or null at that point, without querying the referrer again.
     */
    private boolean isGetInvitationCodeFromLink = false;

    /**
     * Returns false for every action, known or not; unknown actions are ignored and the callback
     * is cast without a check.
     */
    @Override
    public <T> boolean sendMessage(Context context, String action, Bundle params, UnionCallback<T> callback) {
        if (TextUtils.isEmpty(action)) {
            return false;
        }

        // A null action is excluded above, which matters because a switch on a null String throws
        // NullPointerException.
        switch (action) {
            case "init":
                init(context, params);
                break;
            case "buildDeepLink":
                buildDeepLink(context, params, (UnionCallback<String>) callback);
                break;
            case "getDeepLink":
                getDeepLink(context, (UnionCallback<String>) callback);
                break;
            case "onNewIntent":
                onNewIntent();
                break;
            case "getInvitationCode":
                getInvitationCode(context, (UnionCallback<String>) callback);
                break;
        }

        return false;
    }

    /**
     * commit writes synchronously and blocks until the value is stored.
     */
    private void saveInvitationCode(Context content, String deepLink) {
        SharedPreferences sp = content.getSharedPreferences("union_nd_component_sp", Context.MODE_PRIVATE);
        sp.edit().putString("invitationCode", deepLink).commit();
    }

    /**
     * Returns "" when nothing is stored, which every caller treats as having no code.
     */
    private String readInvitationCode(Context content) {
        SharedPreferences sp = content.getSharedPreferences("union_nd_component_sp", Context.MODE_PRIVATE);
        return sp.getString("invitationCode", "");
    }

    /**
     * Splits a query-style referrer into pairs, for example "utm_source=x&invitation_code=AB12"
     * gives {utm_source=x, invitation_code=AB12}; values are not URL-decoded, it returns null for
     * empty input and may return an empty map.
     */
    public Map<String, String> parseReferrer(String referrer) {
        if (TextUtils.isEmpty(referrer)) {
            return null;
        }

        String[] paramArray = referrer.split("&");
        if (paramArray == null || paramArray.length == 0) {
            return null;
        }

        Map<String, String> map = new HashMap<>();
        for (String str : paramArray) {
            if (TextUtils.isEmpty(str)) {
                continue;
            }

            // Pairs without exactly one usable "=" are dropped: "a==b" splits to ["a","","b"] and
            // "a=" to ["a"], since split drops trailing empty strings.
            String[] paramArrayTemp = str.split("=");
            if (paramArrayTemp == null || paramArrayTemp.length != 2) {
                continue;
            }

            if (TextUtils.isEmpty(paramArrayTemp[0]) || TextUtils.isEmpty(paramArrayTemp[1])) {
                continue;
            }

            map.put(paramArrayTemp[0], paramArrayTemp[1]);
        }
        return map;
    }

    /**
     * Only the callback merge runs under this object's lock; the lookup itself runs on a worker
     * thread.
     */
    private synchronized void getInvitationCode(final Context context, UnionCallback<String> cb) {
        final UnionCallback<String> pending = getInvitationCodeCallback;
        final UnionCallback<String> current = cb;
        // If either callback is null the other is kept; with a pending A and a new B, the result
        // is a wrapper that calls A and then B with the same code and data.
        if (pending == null || current == null) {
            getInvitationCodeCallback = pending == null ? current : pending;
        } else {
            getInvitationCodeCallback = new UnionCallback<String>() {
                @Override
                public void callback(int code, String data) {
                    pending.callback(code, data);
                    current.callback(code, data);
                }
            };
        }

        // Each call starts its own worker, but all workers deliver through the shared field, so
        // whichever answers first consumes every merged callback.
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {

                // Only reads preferences while the field is empty, so a cached code skips disk
                // access.
                if (TextUtils.isEmpty(invitationCode)) {
                    invitationCode = readInvitationCode(context);
                }

                //有邀请码，怎直接回调
                if (!TextUtils.isEmpty(invitationCode)) {
                    if (getInvitationCodeCallback != null) {
                        getInvitationCodeCallback.callback(0, invitationCode);
                        uploadGetInvitationCodeEvent(context, invitationCode);
                    }

                    getInvitationCodeCallback = null;
                    return;
                }

                //获取渠道号
                LogUtils.d("ChannelReaderUtil.getChannel start...");
                // This local shadows the field, so a channel code is cached only through
                // preferences, not in memory.
                String invitationCode = ChannelReaderUtil.getChannel(context);
                LogUtils.d("ChannelReaderUtil.getChannel invitationCode success");

                //有邀请码，怎直接回调
                if (!TextUtils.isEmpty(invitationCode)) {
                    // Saved so that the next call is answered from preferences in the first step.
                    saveInvitationCode(context, invitationCode);
                    if (getInvitationCodeCallback != null) {
                        getInvitationCodeCallback.callback(0, invitationCode);
                        uploadGetInvitationCodeEvent(context, invitationCode);
                    }

                    getInvitationCodeCallback = null;
                    return;
                }

                //已从google获取过邀请码
                if (isGetInvitationCodeFromLink) {
                    if (getInvitationCodeCallback != null) {
                        getInvitationCodeCallback.callback(0, invitationCode);
                        uploadGetInvitationCodeEvent(context, invitationCode);
                    }

                    getInvitationCodeCallback = null;
                    return;
                }

                //等待google获取邀请码的结果
                synchronized (DeepLinkComponent.this) {
                    if (isCountDownIng) {
                        try {
                            DeepLinkComponent.this.wait();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The timer starts before the connection so the five-second limit also covers
                // connecting.
                final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
                createTimer();
                LogUtils.d("getReferrerInfo start...");
                referrerClient.startConnection(new InstallReferrerStateListener() {
                    @Override
                    public void onInstallReferrerSetupFinished(int responseCode) {
                        LogUtils.d("getReferrerInfo onInstallReferrerSetupFinished responseCode:" + responseCode);
                        String invitationCode = "";
                        // Any response code other than the three handled leaves the code as "",
                        // which is still delivered with result 0.
                        switch (responseCode) {
                            case InstallReferrerClient.InstallReferrerResponse.OK:
                                try {
                                    ReferrerDetails response = referrerClient.getInstallReferrer();
                                    String content = response.getInstallReferrer();
                                    LogUtils.d("getReferrerInfo referrer:" + content);

                                    // The referrer content is expected in key=value&key=value
                                    // form, and only the "invitation_code" key is used.
                                    Map<String, String> map = parseReferrer(content);
                                    if (map != null && map.containsKey("invitation_code")) {
                                        invitationCode = map.get("invitation_code");
                                        saveInvitationCode(context, invitationCode);
                                    } else {
                                        // The referrer has no code, so the value stored earlier
                                        // (or "") is used instead.
                                        invitationCode = readInvitationCode(context);
                                    }
                                } catch (Exception e) {
                                    LogUtils.e("parse install referrer:" + e.getMessage());
                                    invitationCode = readInvitationCode(context);
                                    e.printStackTrace();
                                }
                                break;
                            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                                //API not available on the current Play Store app.
                                LogUtils.w("API not available on the current Play Store app." + responseCode);
                                invitationCode = readInvitationCode(context);
                                break;
                            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                                //Connection couldn't be established.
                                LogUtils.w("Connection couldn't be established." + responseCode);
                                invitationCode = readInvitationCode(context);
                                break;
                        }

                        // The field is null when the timer fired first or another worker already
                        // answered; then only a warning is logged.
                        if (getInvitationCodeCallback != null) {
                            getInvitationCodeCallback.callback(0, invitationCode);
                            uploadGetInvitationCodeEvent(context, invitationCode);
                        } else {
                            LogUtils.w("getInvitationCodeCallback have callback!!!");
                        }

                        getInvitationCodeCallback = null;
                        // Marked as done even when the code is empty; cleanTimer then cancels the
                        // timeout and wakes waiting workers.
                        isGetInvitationCodeFromLink = true;
                        cleanTimer();
                        // The connection is closed once the result is taken; errors while closing
                        // are only printed.
                        if(referrerClient!=null) {
                            try {
                                referrerClient.endConnection();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onInstallReferrerServiceDisconnected() {
                        LogUtils.w("onInstallReferrerServiceDisconnected");
                        if (getInvitationCodeCallback != null) {
                            String invitationCode = readInvitationCode(context);
                            uploadGetInvitationCodeEvent(context, invitationCode);
                            if (getInvitationCodeCallback != null) {
                                getInvitationCodeCallback.callback(0, invitationCode);
                            }

                            getInvitationCodeCallback = null;
                            isGetInvitationCodeFromLink = true;
                            cleanTimer();
                        }
                    }
                });
            }
        });
    }

    /**
     * countDownTimer is assigned later on the UI thread, so a cancel here is skipped when it is
     * still null; waiting workers are woken in either case.
     */
    private void cleanTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        notifyGetInvitationCode();
    }

    /**
     * notifyAll must be called while holding this monitor; clearing the flag keeps later workers
     * from waiting.
     */
    private void notifyGetInvitationCode() {
        synchronized (this) {
            notifyAll();
            isCountDownIng = false;
        }
    }

    /**
     * The flag is set at once, before the timer exists, so workers start waiting immediately; the
     * timer itself is built on the UI thread because CountDownTimer posts through a Handler on its
     * creating thread's Looper.
     */
    private synchronized void createTimer() {
        isCountDownIng = true;

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 5000 ms in total with 1000 ms ticks; onTick does nothing.
                countDownTimer = new CountDownTimer(COUNTER_TIME * 1000, 1000) {
                    @Override
                    public void onTick(long millisUnitFinished) {

                    }

                    @Override
                    public void onFinish() {
                        LogUtils.d("createTimer onFinish");
                        if (getInvitationCodeCallback != null) {
                            getInvitationCodeCallback.callback(0, "");
                        }

                        getInvitationCodeCallback = null;
                        notifyGetInvitationCode();
                    }
                };

                countDownTimer.start();
            }
        });

    }

    /**
     * Builds extra as the JSON text {"invitationCode":"<code>"} by string concatenation; it is
     * sent after each delivery except a timeout.
     */
    private void uploadGetInvitationCodeEvent(Context context, String invitationCode) {
        String extra = "{\"invitationCode\":\"" + invitationCode + "\"}";
        uploadEvent(context, "深度链接", "union_get_invitation_code", "获取邀请码", extra);
    }

    /**
     * Forwards the event as an "onEvent" message with no callback, so the outcome is not observed.
     */
    private void uploadEvent(Context context, String category, String eventCode, String eventName, String extra) {
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("eventCode", eventCode);
        bundle.putString("eventName", eventName);
        bundle.putString("extra", extra);
        UnionGameSDK.sendMessage(context, "onEvent", bundle, null);
    }

    /**
     * Only logs; no link handling happens on a new intent.
     */
    public void onNewIntent() {
        Log.i("DeepLinkComponent", "onNewIntent");
    }

    /**
     * Only logs; init is not needed before the other actions.
     */
    private void init(Context context, Bundle params) {
        Log.d("DeepLinkComponent", "init");
    }

    /**
     * A TreeMap keeps keys sorted so the signing string is built in key order; keys missing from
     * params map to null and are removed below.
     */
    private void buildDeepLink(final Context context, Bundle params, final UnionCallback<String> callback) {
        Log.i("DeepLinkComponent", "bildDeepLink");
        Map<String, String> map = new TreeMap<>();
        map.put("appId", params.getString("appId"));
        map.put("appVersion", params.getString("appVersion"));
        map.put("businessType", params.getString("businessType"));
        map.put("customScheme", params.getString("customScheme"));
        map.put("enableForcedRedirect", params.getString("enableForcedRedirect"));
        map.put("fallbackLink", params.getString("fallbackLink"));
        map.put("googleAnalyticsCampaign", params.getString("googleAnalyticsCampaign"));
        map.put("googleAnalyticsContent", params.getString("googleAnalyticsContent"));
        map.put("googleAnalyticsGclid", params.getString("googleAnalyticsGclid"));
        map.put("googleAnalyticsMedium", params.getString("googleAnalyticsMedium"));
        map.put("googleAnalyticsSource", params.getString("googleAnalyticsSource"));
        map.put("googleAnalyticsTerm", params.getString("googleAnalyticsTerm"));
        map.put("iosAppStoreId", params.getString("iosAppStoreId"));
        map.put("itunesAnalyticsAt", params.getString("itunesAnalyticsAt"));
        map.put("itunesAnalyticsCt", params.getString("itunesAnalyticsCt"));
        map.put("itunesAnalyticsMt", params.getString("itunesAnalyticsMt"));
        map.put("itunesAnalyticsPt", params.getString("itunesAnalyticsPt"));
        map.put("link", params.getString("link"));
        map.put("option", params.getString("option"));
        map.put("osType", params.getString("osType"));
        map.put("otherPlatformLink", params.getString("otherPlatformLink"));
        map.put("packageName", params.getString("packageName"));
        map.put("platformId", params.getString("platformId"));
        map.put("socialDescription", params.getString("socialDescription"));
        map.put("socialImageLink", params.getString("socialImageLink"));
        map.put("socialTitle", params.getString("socialTitle"));

        StringBuilder sb = new StringBuilder();
        Set<Map.Entry<String, String>> entrySet = map.entrySet();
        // iterator.remove also drops empty entries from the JSON body; for {appId=1, link=x,
        // option=""} this builds "appId=1&link=x&".
        for (Iterator<Map.Entry<String, String>> iterator = entrySet.iterator(); iterator.hasNext(); ) {
            Map.Entry<String, String> entry = iterator.next();
            if (TextUtils.isEmpty(entry.getValue())) {
                iterator.remove();
                continue;
            }
            sb.append(entry.getKey() + "=" + entry.getValue() + "&");
        }
        // Drops the trailing "&", giving "appId=1&link=x"; if every value is empty the builder is
        // empty, lastIndexOf returns -1 and deleteCharAt throws StringIndexOutOfBoundsException.
        sb.deleteCharAt(sb.lastIndexOf("&"));

        // sign is the RSA-enciphered MD5 of the sorted string; it is added only after the string
        // is built, so it is not part of what is signed.
        String sign = RSAHelper.encipher(Md5Utils.getMD5(sb.toString()));
        map.put("sign", sign);
        Log.i("DeepLinkComponent", map.toString());

        Bundle requestData = new Bundle();
        try {
            // The JSON includes sign; if conversion or encryption throws, "info" is never set and
            // the request is still posted with an empty param bundle.
            String data = new JSONObject(map).toString();
            String encryptData = new String(DesHelper.encrypt(data, "DES_KEY_PLACEHOLDER"));
            requestData.putString("info", encryptData);
            Log.i("DeepLinkComponent", encryptData);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        //用新的post方法，要放到Bundle里再放进去
        Bundle bundle = new Bundle();
        bundle.putString("path", DEEP_LINK_URL);
        bundle.putBoolean("isNewApi", true);
        bundle.putBundle("param", requestData);

        UnionGameSDK.sendMessage(context, "post_async", bundle, new UnionCallback<String>() {
            @Override
            public void callback(int code, String data) {
                // On success the body is parsed as JSON, and a missing shortLink is delivered as
                // "" with code 0; a parse failure gives -2 with the exception message.
                if (code == 0) {
                    Log.i("DeepLinkComponent", data);

                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String link = jsonObject.optString("shortLink", "");
                        callback.callback(code, link);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.callback(-2, e.getMessage());
                    }

                } else {
                    Log.e("DeepLinkComponent", getMessage());
                    callback.callback(-2, getMessage());
                }
            }
        });
    }

    public void getDeepLink(final Context context, final UnionCallback<String> callback) {
        // Without a successful Firebase setup the call ends at once with -2 and ""; callback must
        // not be null on any path here.
        if (!FirebaseHelper.isSuccess()) {
            callback.callback(-2, "");
            return;
        }

        // The check reports asynchronously; context must be an Activity, or the cast below throws
        // ClassCastException.
        UnionTool.checkGoogleService(context, new CheckGsCallback() {
            @Override
            public void onResult(boolean isHave) {
                if (isHave) {
                    Log.i("DeepLinkComponent", "getDeepLink");
                    final Activity activity = (Activity) context;
                    // Listeners registered with the activity are removed when it stops, so a
                    // result arriving after that is not delivered.
                    FirebaseDynamicLinks.getInstance().getDynamicLink(activity.getIntent()).addOnSuccessListener(activity, new OnSuccessListener<PendingDynamicLinkData>() {
                        @Override
                        public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                            // Get deep link from result (may be null if no link is found)
                            if (pendingDynamicLinkData != null) {
                                Uri deepLink = pendingDynamicLinkData.getLink();
                                if (deepLink == null) {
                                    callback.callback(-2, "null");
                                } else {
                                    callback.callback(0, deepLink.toString());
                                }
                            } else {
                                //到这里说明当前是通过点击直接启动游戏
                                callback.callback(-2, "");
                            }
                        }
                    }).addOnFailureListener(activity, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // A Firebase failure is reported like a missing link, as -2 with "".
                            Log.w("DeepLinkComponent", "getDynamicLink:onFailure", e);
                            callback.callback(-2, "");
                        }
                    });
                } else {
                    callback.callback(-2, "");
                }
            }
        }, "getDeepLink");
    }
}
