/*
 * Forwards string-keyed messages to the NdAnalytics SDK. sendMessage sends each message type to a
 * private handler, which reads fields from the Bundle and calls the matching NdAnalytics method.
 * init builds an AnalyConfig from the channel JSON config and the init Bundle, then records the
 * init result in mInitStatus. NetEcho probe results that arrive while init is still running are
 * sent and also queued in mInitQueue, so that a failed init can resend them through
 * UnionRequestV3's degrade request; after a failure they go to that request directly. Role fields
 * from role-related standard events are cached in mRoleJson and merged into the extra JSON of
 * later events until a logout event clears the cache.
 */
package com.nd.union.component.ndanalytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.nd.analytics.constant.ConstantParam;
import com.nd.analytics.sdk.NdAnalytics;
import com.nd.analytics.sdk.NdAnalyticsListener;
import com.nd.analytics.sdk.config.AnalyConfig;
import com.nd.analytics.sdk.config.PostPolicy;
import com.nd.netecho.nativelib.NetEcho;
import com.nd.union.UnionCallback;
import com.nd.union.component.IComponent;
import com.nd.union.request.UnionRequestV3;
import com.nd.union.util.ChannelConfigManager;
import com.nd.union.util.LogUtils;
import com.nd.union.util.ThreadUtils;
import com.snail.antifake.jni.EmulatorDetectUtil;

import java.util.ArrayDeque;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【业务分析】
 */
public class NdAnalyticsComponent implements IComponent {

    private final static String TAG = "NdAnalyticsComponent";

    /**
     * 初始化状态定义
     */
    // 初始化中
    private final static int INIT_STATUS_RUNNING = 0;
    // 初始化成功
    private final static int INIT_STATUS_SUCCESSED = 1;
    // 初始化失败
    private final static int INIT_STATUS_FAILURE = 2;

    /**
     * Starts as running, so probe results that arrive before any init are queued. init sets it
     * back to running before each NdAnalytics.init call, and the listener moves it to success or
     * failure.
     */
    private int mInitStatus = INIT_STATUS_RUNNING;
    /**
     * Holds copies of NetEcho event bundles reported while init is running. On init failure they
     * are sent through the degrade request; on success they are dropped. No other event type is
     * queued here.
     */
    private final Queue<Bundle> mInitQueue = new ArrayDeque<Bundle>();

    /**
     * An unknown messageType matches no case and does nothing, and the method returns false
     * whatever the branch. Only onEvent and checkEmulator use the callback. The raw UnionCallback
     * casts let the single generic parameter serve both the untyped callback of onEvent and the
     * Boolean one that checkEmulator fills.
     */
    @SuppressWarnings({"checkstyle:MissingSwitchDefault", "checkstyle:AvoidNestedBlocks", "unchecked"})
    @Override
    public <T> boolean sendMessage(Context context, String messageType, Bundle bundle, UnionCallback<T> callback) {
        // A null messageType makes this String switch throw a NullPointerException before any
        // handler runs.
        switch (messageType) {
            case "initNdAnalytics": {
                init(context, bundle);
                break;
            }
            case "onLogin": {
                onLogin(context, bundle);
                break;
            }

            case "onRegister": {
                onRegister(context, bundle);
                break;
            }

            case "onPageViewStart": {
                onPageViewStart(context, bundle);
                break;
            }

            case "onPageViewEnd": {
                onPageViewEnd(context, bundle);
                break;
            }

            case "onPurchase": {
                onPurchase(context, bundle);
                break;
            }

            case "onEvent": {
                onEvent(context, bundle, (UnionCallback)callback);
                break;
            }

            case "onException": {
                onException(context, bundle);
                break;
            }

            case "checkEmulator": {
                // The detection result is delivered as a Boolean with code 0, so the caller's
                // callback must accept a Boolean.
                checkEmulator(context, (UnionCallback)callback);
                break;
            }

            case "startHeart": {
                startHeart(context);
                break;
            }

            case "stopHeart": {
                stopHeart(context);
                break;
            }

            case "onStandarEvent": {
                onStandardEvent(context, bundle);
                break;
            }

            case "onLogEvent": {
                onLogEvent(context, bundle);
                break;
            }

            case "onNetEchoEvent": {
                onNetEchoEvent(context, bundle);
                break;
            }

            case "onNetEchoGMEvent": {
                onNetEchoGMEvent(context, bundle);
                break;
            }
        }
        return false;
    }

    /**
     * Fills an AnalyConfig and starts NdAnalytics.init. Upload policy, domain, batching and
     * privacy switches come from the channel JSON config. Environment, SDK version, app id and
     * key, channels and extra come from the init Bundle. The listener passed here decides what
     * happens to queued probe events.
     */
    private void init(Context context, Bundle bundle) {
        AnalyConfig analyConfig = new AnalyConfig();
        // These defaults apply when the channel config is absent. A zero number means the SDK
        // keeps its own value, as the later > 0 checks show, while MAC and client IP uploads
        // default to allowed (1).
        String ndAnalyApiDomain = "";
        boolean ndAnalyAliYun = false;
        String ndAnalyApiVersion = null;
        int ndAnalyTimeInterval = 0;
        int ndAnalyUploadEventSize = 0;
        int ndAnalyMaxOfTriggerUpload = 0;
        int ndAnalyWaitTimeInBatch = 0;
        int ndAnalyUploadMac = 1;
        int ndAnalyUploadClientIp = 1;
        try {
            // When this returns null, no policy is set, so the AnalyConfig default stays. The
            // catch below runs only if reading the config throws.
            JSONObject analyConfigJson = ChannelConfigManager.getInstance().getJson(context);
            if (analyConfigJson != null) {
                String policy = analyConfigJson.optString("ndAnalyPolicy", "");
                ndAnalyApiDomain = analyConfigJson.optString("ndAnalyApiDomain", "");
                ndAnalyAliYun = analyConfigJson.optBoolean("ndAnalyAliYun", false);
                ndAnalyApiVersion = analyConfigJson.optString("ndAnalyApiVersion", "");
                ndAnalyTimeInterval = analyConfigJson.optInt("ndAnalyTimeInterval", 0);
                ndAnalyUploadEventSize = analyConfigJson.optInt("ndAnalyUploadEventSize", 0);
                ndAnalyMaxOfTriggerUpload = analyConfigJson.optInt("ndAnalyMaxOfTriggerUpload", 0);
                ndAnalyWaitTimeInBatch = analyConfigJson.optInt("ndAnalyWaitTimeInBatch", 0);
                ndAnalyUploadMac = analyConfigJson.optInt("ndAnalyUploadMac", 1);
                ndAnalyUploadClientIp = analyConfigJson.optInt("ndAnalyUploadClientIp", 1);
                Log.d(TAG, "ndAnalyPolicy=" + policy + ",ndAnalyApiDomain=" + ndAnalyApiDomain);
                // A missing key gives an empty string, which, like "Interval" or any unknown text,
                // falls to INTERVAL. For example, lowercase "immediately" does not match
                // "Immediately" and also becomes INTERVAL.
                switch (policy) {
                    case "Default":
                        analyConfig.setPolicy(PostPolicy.DEFAULT);
                        break;
                    case "Immediately":
                        analyConfig.setPolicy(PostPolicy.IMMEDIATELY);
                        break;
                    case "Resume":
                        analyConfig.setPolicy(PostPolicy.RESUME);
                        break;
                    case "Interval":
                    default:
                        analyConfig.setPolicy(PostPolicy.INTERVAL);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Values parsed before the exception are kept; only the policy is forced to INTERVAL.
            analyConfig.setPolicy(PostPolicy.INTERVAL);
        }
        Log.d(TAG, "policy=" + analyConfig.getPolicy());
        // 环境由初始化参数中的 debug、overseas 决定
        boolean isDebug = bundle.getBoolean("debug");
        // debug takes priority over overseas. debug=true gives env 2 whatever overseas holds;
        // otherwise overseas=true gives 1 and false gives 0. Missing keys read as false, so an
        // empty Bundle gives env 0.
        if (isDebug) {
            analyConfig.setEnv(2);
        } else {
            boolean isOverSeas = bundle.getBoolean("overseas");
            if (isOverSeas) {
                analyConfig.setEnv(1);
            } else {
                analyConfig.setEnv(0);
            }
        }

        // 外部SDK版本号
        analyConfig.setExternalSdkVersion(bundle.getString("sdkVersion"));

        // 分析后台appId
        final String ndAppAppId = bundle.getString("ndAnaAppId", "");
        // 分析后台appKey
        final String ndAnaAppKey = bundle.getString("ndAnaAppKey", "");
        // 渠道
        final String ndAnaChannel = bundle.getString("ndAnaChannel", "");
        // 广告渠道
        final String ndAnaAdChannel = bundle.getString("ndAnaAdChannel", "");
        LogUtils.d("ndAppAppId:" + ndAppAppId + ";ndAnaAppKey set:" + !TextUtils.isEmpty(ndAnaAppKey));
        LogUtils.d("ndAnaChannel:" + ndAnaChannel + ";ndAnaAdChannel:" + ndAnaAdChannel);
        // The Bundle's app id and key are applied only when ConstantParam has no value yet and the
        // Bundle value is non-empty; otherwise the config keeps what it had.
        if (TextUtils.isEmpty(ConstantParam.app_id) && !TextUtils.isEmpty(ndAppAppId)) {
            analyConfig.setAppId(ndAppAppId);
        }
        if (TextUtils.isEmpty(ConstantParam.app_key) && !TextUtils.isEmpty(ndAnaAppKey)) {
            analyConfig.setAppKey(ndAnaAppKey);
        }
        // A non-empty channel from the Bundle is always used. Without one, "default" is set only
        // if ConstantParam.channel is also empty, so a preset channel is left alone.
        if (!TextUtils.isEmpty(ndAnaChannel)) {
            analyConfig.setChannel(ndAnaChannel);
        } else if (TextUtils.isEmpty(ConstantParam.channel)) {
            analyConfig.setChannel("default");
        }
        if (!TextUtils.isEmpty(ndAnaAdChannel)) {
            analyConfig.setAdChannel(ndAnaAdChannel);
        }
        // 修改分析上报域名
        if (!TextUtils.isEmpty(ndAnalyApiDomain)) {
            analyConfig.setApiDomain(ndAnalyApiDomain);
        }
        // 设置分析上报域名是否使用阿里云域名
        if (ndAnalyAliYun) {
            analyConfig.setAliYun(1);
        }
        // 设置分析上报版本号
        if (!TextUtils.isEmpty(ndAnalyApiVersion)) {
            analyConfig.setApiVersion(ndAnalyApiVersion);
        }
        // 设置上报间隔
        if (ndAnalyTimeInterval > 0) {
            Log.d(TAG, "timeInterval=" + ndAnalyTimeInterval);
            analyConfig.setTimeInterval(ndAnalyTimeInterval);
        }
        // 设置数据缓存大小
        if (ndAnalyUploadEventSize > 0) {
            Log.d(TAG, "uploadEventSize=" + ndAnalyUploadEventSize);
            analyConfig.setUploadEventSize(ndAnalyUploadEventSize);
        }
        // 设置触发上报数量
        if (ndAnalyMaxOfTriggerUpload > 0) {
            Log.d(TAG, "maxOfTriggerUpload=" + ndAnalyMaxOfTriggerUpload);
            analyConfig.setMaxOfTriggerUpload(ndAnalyMaxOfTriggerUpload);
        }
        // 设置事件合并批次
        if (ndAnalyWaitTimeInBatch > 0) {
            Log.d(TAG, "waitTimeInBatch=" + ndAnalyWaitTimeInBatch);
            analyConfig.setWaitTimeInBatch(ndAnalyWaitTimeInBatch);
        }
        // 设置是否允许上传当前设备Mac。若设置为0，则不允许上传，反之则允许上传，默认为1
        Log.d(TAG, "uploadMac=" + ndAnalyUploadMac);
        // Unlike the batching values, the MAC and IP flags are always set, so a config value of 0
        // turns those uploads off.
        analyConfig.setUploadMac(ndAnalyUploadMac);
        // 设置是否允许上传当前设备IP。若设置为0，则不允许上传，反之则允许上传，默认为1
        Log.d(TAG, "uploadClientIp=" + ndAnalyUploadClientIp);
        analyConfig.setUploadClientIp(ndAnalyUploadClientIp);

        // 附加信息
        if (bundle.containsKey("extra")) {
            analyConfig.setExtra(bundle.getString("extra"));
        }

        // fbReferrerEnable，默认为false
        JSONObject analyConfigJson = ChannelConfigManager.getInstance().getJson(context);
        if (analyConfigJson != null) {
            analyConfig.setFbReferrerEnable(analyConfigJson.optBoolean("fbReferrerEnable", false));
        }

        // Reset before starting init, so after a repeated init, probe events are queued again
        // until the new listener reports.
        mInitStatus = INIT_STATUS_RUNNING;
        NdAnalytics.init(context, analyConfig, new NdAnalyticsListener() {
            @Override
            public void onSuccess(String message) {
                // The queued copies are dropped because each one was already passed to
                // NdAnalytics.customiseEvent when it was captured, so no resend is needed.
                mInitStatus = INIT_STATUS_SUCCESSED;
                if (!mInitQueue.isEmpty()) {
                    mInitQueue.clear();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // Set before draining, so probe results that arrive from now on go straight to the
                // degrade request instead of into the queue.
                mInitStatus = INIT_STATUS_FAILURE;
                // 初始化失败时，将缓存的事件走降级上报
                while (!mInitQueue.isEmpty()) {
                    Bundle event = mInitQueue.poll();
                    if (null != event) {
                        UnionRequestV3.netEchoEventDegrade(context, event);
                    }
                }
            }
        });
    }


    /**
     * Sends a login event whose extra holds only the source. String.valueOf turns a missing source
     * into the text "null" instead of leaving the key out.
     */
    private void onLogin(Context context, Bundle bundle) {
        String userId = bundle.getString("userId");
        String account = bundle.getString("category");
        String loginWay = bundle.getString("source");
        JSONObject loginExtra = new JSONObject();
        try {
            loginExtra.put("source", String.valueOf(loginWay));
        } catch (JSONException e) {
        }
        NdAnalytics.loginEvent(context, userId, account, loginExtra.toString());
    }

    /**
     * One message produces two events: a register event whose extra holds only source, then a
     * custom "channel_register" event whose extra also holds userId. The map is reused, so userId
     * is added only after the first JSON has been built. Null values are left out of both. The 0
     * is passed unchanged as registerEvent's numeric argument.
     */
    private void onRegister(Context context, Bundle bundle) {
        String loginWay = bundle.getString("source");
        String userId = bundle.getString("userId");
        String account = bundle.getString("category");
        Map<String, String> extrasMap = new HashMap<>();
        if (loginWay != null) {
            extrasMap.put("source", loginWay);
        }

        NdAnalytics.registerEvent(context, userId, 0, account, new JSONObject(extrasMap).toString());

        if (userId != null) {
            extrasMap.put("userId", userId);
        }
        NdAnalytics.customiseEvent(context, "channel_register", "渠道注册", new JSONObject(extrasMap).toString(), account);
    }

    /**
     * Start and end read the same fields. getExtra merges the Bundle's extra, the cached role
     * fields and the user fields.
     */
    private void onPageViewStart(Context context, Bundle bundle) {
        String page = bundle.getString("page");
        String account = bundle.getString("category");
        NdAnalytics.pageViewStart(context, page, account, getExtra(bundle));
    }

    private void onPageViewEnd(Context context, Bundle bundle) {
        String page = bundle.getString("page");
        String account = bundle.getString("category");
        NdAnalytics.pageViewEnd(context, page, account, getExtra(bundle));
    }

    /**
     * Passes orderId, userId, amount, purchaseType and category from the Bundle, in that order, as
     * the positional arguments of purchaseEvent.
     */
    private void onPurchase(Context context, Bundle bundle) {
        String orderId = bundle.getString("orderId");
        String goodId = bundle.getString("userId");
        String goodPrice = bundle.getString("amount");
        String goodName = bundle.getString("purchaseType");
        String account = bundle.getString("category");
        NdAnalytics.purchaseEvent(context, orderId, goodId, goodPrice, goodName, account, getExtra(bundle));
    }

    /**
     * "immediately" defaults to false. When a callback is given, it receives code 0 and a null
     * result as soon as customiseEvent returns, without waiting for any upload.
     */
    private <T> void onEvent(Context context, Bundle bundle, UnionCallback<T> callback) {
        String account = bundle.getString("category");
        String eventCode = bundle.getString("eventCode");
        String eventName = bundle.getString("eventName");
        boolean uploadImmediately = bundle.getBoolean("immediately", false);
        LogUtils.d("NdAnalyticsComponent onEvent->eventCode=" + eventCode);
        NdAnalytics.customiseEvent(context, eventCode, eventName, getExtra(bundle), account, uploadImmediately);
        if (callback != null) {
            callback.callback(0, null);
        }
    }

    /**
     * The error text becomes the message of a new Exception, so the stack trace attached to it is
     * this method's own, not the one where the error happened. The 2 is passed unchanged as the
     * type argument.
     */
    private void onException(Context context, Bundle bundle) {
        String trace = bundle.getString("error");
        String account = bundle.getString("category");
        Exception exception = new Exception(trace);
        NdAnalytics.exceptionEvent(context, exception, 2, account, getExtra(bundle));
    }

    /**
     * Builds the extra JSON string used by most events. The Bundle's extra first goes through
     * getRoleExtra. If the result parses as a JSON object it becomes the base; otherwise it is
     * stored under the key "extra". A non-empty userId or userName then overwrites a key of the
     * same name. Example: extra "abc", no role cache and userId "u1" gives
     * {"extra":"abc","userId":"u1"}.
     */
    private String getExtra(Bundle bundle) {
        String subInfo = bundle.getString("extra");
        String userId = bundle.getString("userId");
        String userName = bundle.getString("userName");
        JSONObject extraJsonObj;
        try {
            extraJsonObj = new JSONObject(getRoleExtra(subInfo));
        } catch (Exception e) {
            extraJsonObj = new JSONObject();
            try {
                extraJsonObj.put("extra", getRoleExtra(subInfo));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        try {
            if (!TextUtils.isEmpty(userId)) {
                extraJsonObj.put("userId", userId);
            }
            if (!TextUtils.isEmpty(userName)) {
                extraJsonObj.put("userName", userName);
            }
        } catch (JSONException e) {
        }

        return extraJsonObj.toString();
    }

    /**
     * Role snapshot from the last enter-game, upgrade-role or create-role standard event. It is
     * null when nothing was cached, when that event's extra did not parse as a JSON object, or
     * after logout.
     */
    private JSONObject mRoleJson;

    /**
     * Replaces the cache with the event's extra parsed as JSON. Any parse failure, including a
     * missing extra, clears the cache instead of keeping the old snapshot.
     */
    private void buildRoleJson(Bundle bundle) {
        try {
            mRoleJson = new JSONObject(bundle.getString("extra"));
        } catch (Exception e) {
            mRoleJson = null;
        }
    }

    // 将缓存的角色信息补充到 extra 中缺失的字段
    private String getRoleExtra(String extra) {
        // With no cache, the input is returned unchanged, even if it is not JSON. Otherwise, input
        // that is not JSON is wrapped as {"extra": input} before the fields are filled.
        if (mRoleJson == null) {
            return extra;
        }

        JSONObject extraJson;
        try {
            extraJson = new JSONObject(extra);
        } catch (Exception e) {
            extraJson = new JSONObject();
            try {
                extraJson.put("extra", extra);
            } catch (JSONException e1) {
            }
        }

        // A key already present is kept, even when its value is null or empty. A field missing
        // from the cache gives opt null, and put with null removes the key, so it does not appear.
        // Example: extra {"roleId":"9"} with cache {"roleId":1,"roleName":"A"} gives
        // {"roleId":"9","roleName":"A"}.
        try {
            if (!extraJson.has("roleId")) {
                extraJson.put("roleId", mRoleJson.opt("roleId"));
            }
            if (!extraJson.has("roleName")) {
                extraJson.put("roleName", mRoleJson.opt("roleName"));
            }
            if (!extraJson.has("roleLevel")) {
                extraJson.put("roleLevel", mRoleJson.opt("roleLevel"));
            }
            if (!extraJson.has("serverId")) {
                extraJson.put("serverId", mRoleJson.opt("serverId"));
            }
            if (!extraJson.has("serverName")) {
                extraJson.put("serverName", mRoleJson.opt("serverName"));
            }
            if (!extraJson.has("zoneId")) {
                extraJson.put("zoneId", mRoleJson.opt("zoneId"));
            }
            if (!extraJson.has("zoneName")) {
                extraJson.put("zoneName", mRoleJson.opt("zoneName"));
            }
            if (!extraJson.has("roleVipLevel")) {
                extraJson.put("roleVipLevel", mRoleJson.opt("roleVipLevel"));
            }
        } catch (Exception e) {
        }

        return extraJson.toString();
    }

    /**
     * Runs detection on a worker thread and posts the result back to the UI thread. With a null
     * callback the detection still runs but its result is discarded. The code passed back is
     * always 0.
     */
    private void checkEmulator(final Context context, final UnionCallback<Boolean> callback) {
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                final boolean isEmu = EmulatorDetectUtil.isEmulator(context);
                if (callback != null) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.callback(0, isEmu);
                        }
                    });
                }
            }
        });
    }

    /**
     * Passes straight through to NdAnalytics, with a debug log for tracing heartbeat start.
     */
    private void startHeart(Context context) {
        Log.d(TAG, "startHeart");
        NdAnalytics.startHeart(context);
    }

    /**
     * Passes straight through to NdAnalytics, with a debug log for tracing heartbeat stop.
     */
    private void stopHeart(Context context) {
        Log.d(TAG, "stopHeart");
        NdAnalytics.stopHeart(context);
    }

    /**
     * extraSid is passed as the zone id, empty when absent. The order of steps matters: for
     * enter-game, upgrade-role and create-role events the cache is rebuilt before getExtra runs,
     * so those events already carry the new role fields. On logout the cache is cleared only after
     * the event is sent, so the logout event still carries the previous role.
     */
    private void onStandardEvent(Context context, Bundle bundle) {
        String account = bundle.getString("category");
        String eventCode = bundle.getString("eventCode");
        String eventName = bundle.getString("eventName");
        String zoneId = bundle.getString("extraSid", "");
        boolean uploadImmediately = bundle.getBoolean("immediately", false);

        Log.d(TAG, "onStandardEvent->eventCode=" + eventCode);
        if ("sdk_enter_game".equals(eventCode)
                || "sdk_upgrade_role".equals(eventCode)
                || "sdk_create_role".equals(eventCode)) {
            buildRoleJson(bundle);
        }

        NdAnalytics.standardEvent(context, eventCode, eventName, zoneId, getExtra(bundle), account, uploadImmediately);

        if ("sdk_logout".equals(eventCode)) {
            mRoleJson = null;
        }
    }

    /**
     * Reads the same fields as a standard event but sends them through logEvent. It neither
     * rebuilds nor clears the role cache, although getExtra still merges the cached role fields.
     */
    private void onLogEvent(Context context, Bundle bundle) {
        String account = bundle.getString("category");
        String eventCode = bundle.getString("eventCode");
        String eventName = bundle.getString("eventName");
        String zoneId = bundle.getString("extraSid", "");
        boolean uploadImmediately = bundle.getBoolean("immediately", false);
        Log.d(TAG, "onLogEvent->eventCode=" + eventCode);
        NdAnalytics.logEvent(context, eventCode, eventName, zoneId, getExtra(bundle), account, uploadImmediately);
    }

    /**
     * Probes each listed URL with ping, HTTP and traceroute, and reports one event per probe
     * result. A missing or empty list means nothing is probed. echoLogPath is carried into every
     * degrade bundle built below.
     */
    private void onNetEchoEvent(final Context context, final Bundle bundle) {
        final List<String> echoUrlList = bundle.getStringArrayList("echoUrlList");
        if (null == echoUrlList || echoUrlList.isEmpty()) {
            return;
        }

        final String echoLogPath = bundle.getString("echoLogPath");
        NetEcho.probe(echoUrlList, EnumSet.of(NetEcho.NetEchoProbeOption.PING, NetEcho.NetEchoProbeOption.HTTP, NetEcho.NetEchoProbeOption.TRACEROUTE), NetEcho.CompressionFlag.GZIP, new NetEcho.ProbeCallback() {
            // Only onFailed and onSuccessWithRawData produce events; this plain success callback
            // does nothing.
            @Override
            public void onSuccess(String url, NetEcho.NetEchoProbeOption probeType, String result) {
            }

            @Override
            public void onFailed(String url, NetEcho.NetEchoProbeOption probeType, String failMsg) {
                // The probe type picks the event code and name. A type other than the three leaves
                // eventCode null, and the isEmpty check below then drops the result.
                String category = "网络耗时";
                String eventName = null;
                String eventCode = null;
                String netEchoMsg = mkNetEchoEventExtra(url, failMsg);
                Log.d(TAG, "NetEcho." + probeType.name() + " failure: " + netEchoMsg);
                if (NetEcho.NetEchoProbeOption.PING == probeType) {
                    eventName = "耗时PING失败";
                    eventCode = "sdk_net_ping_fail";
                } else if (NetEcho.NetEchoProbeOption.HTTP == probeType) {
                    eventName = "耗时CURL失败";
                    eventCode = "sdk_net_curl_fail";
                } else if (NetEcho.NetEchoProbeOption.TRACEROUTE == probeType) {
                    eventName = "耗时TRACEROUTE失败";
                    eventCode = "sdk_net_traceroute_fail";
                }

                if (!TextUtils.isEmpty(eventCode)) {
                    // There are three paths by init state. After a failure the event goes only to
                    // the degrade request. While init is running it is sent to NdAnalytics with
                    // immediately=true and also queued for a possible resend. After success it is
                    // only sent.
                    if (mInitStatus == INIT_STATUS_FAILURE) {
                        UnionRequestV3.netEchoEventDegrade(context, mkNetEchoEventBundle(echoLogPath, category, eventName, eventCode, netEchoMsg));
                    } else {
                        LogUtils.d("NdAnalyticsComponent onNetEchoEvent->eventCode=" + eventCode);
                        NdAnalytics.customiseEvent(context, eventCode, eventName, netEchoMsg, category, true);
                        if (mInitStatus == INIT_STATUS_RUNNING) {
                            mInitQueue.offer(mkNetEchoEventBundle(echoLogPath, category, eventName, eventCode, netEchoMsg));
                        }
                    }
                }
            }

            @Override
            public void onSuccessWithRawData(String url, NetEcho.NetEchoProbeOption probeType, String result, String gzipResult, boolean isDegraded) {
                String category = "网络耗时";
                String eventName = null;
                String eventCode = null;
                // The raw text goes to NdAnalytics and the gzip text goes into the degrade bundle,
                // each wrapped as {url, data}.
                String rawNetEchoMsg = mkNetEchoEventExtra(url, result);
                String gzipNetEchoMsg = mkNetEchoEventExtra(url, gzipResult);
                Log.d(TAG, "NetEcho." + probeType.name() + " success: " + rawNetEchoMsg);
                if (NetEcho.NetEchoProbeOption.PING == probeType) {
                    eventName = "耗时PING";
                    eventCode = "sdk_net_ping";
                } else if (NetEcho.NetEchoProbeOption.HTTP == probeType) {
                    eventName = "耗时CURL";
                    eventCode = "sdk_net_curl";
                } else if (NetEcho.NetEchoProbeOption.TRACEROUTE == probeType) {
                    eventName = "耗时TRACEROUTE";
                    eventCode = "sdk_net_traceroute";
                }

                if (!TextUtils.isEmpty(eventCode)) {
                    // The same three-way split by init state as for failures, but the degrade path
                    // and the queued copy carry the gzip text instead of the raw one.
                    if (mInitStatus == INIT_STATUS_FAILURE) {
                        UnionRequestV3.netEchoEventDegrade(context, mkNetEchoEventBundle(echoLogPath, category, eventName, eventCode, gzipNetEchoMsg));
                    } else {
                        LogUtils.d("NdAnalyticsComponent onNetEchoEvent->eventCode=" + eventCode);
                        NdAnalytics.customiseEvent(context, eventCode, eventName, rawNetEchoMsg, category, true);
                        if (mInitStatus == INIT_STATUS_RUNNING) {
                            mInitQueue.offer(mkNetEchoEventBundle(echoLogPath, category, eventName, eventCode, gzipNetEchoMsg));
                        }
                    }
                }
            }
        });
    }

    /**
     * Probes a single URL with the same three probe types, but uses the GM event codes and sends
     * with immediately=false. It reports to NdAnalytics whatever mInitStatus holds, so these
     * results are never queued or degraded, and the gzip result is not used.
     */
    private void onNetEchoGMEvent(final Context context, Bundle bundle) {
        String echoGMUrl = bundle.getString("echoGMUrl");
        if (null == echoGMUrl || echoGMUrl.isEmpty()) {
            return;
        }

        NetEcho.probe(echoGMUrl, EnumSet.of(NetEcho.NetEchoProbeOption.PING, NetEcho.NetEchoProbeOption.HTTP, NetEcho.NetEchoProbeOption.TRACEROUTE), NetEcho.CompressionFlag.GZIP, new NetEcho.ProbeCallback() {
            @Override
            public void onSuccess(String url, NetEcho.NetEchoProbeOption probeType, String result) {
            }

            @Override
            public void onFailed(String url, NetEcho.NetEchoProbeOption probeType, String failMsg) {
                String category = "网络耗时";
                String eventName = null;
                String eventCode = null;
                String netEchoMsg = mkNetEchoEventExtra(url, failMsg);
                Log.d(TAG, "NetEchoGM." + probeType.name() + " failure: " + netEchoMsg);
                if (NetEcho.NetEchoProbeOption.PING == probeType) {
                    eventName = "GM耗时PING失败";
                    eventCode = "sdk_gm_net_ping_fail";
                } else if (NetEcho.NetEchoProbeOption.HTTP == probeType) {
                    eventName = "GM耗时CURL失败";
                    eventCode = "sdk_gm_net_curl_fail";
                } else if (NetEcho.NetEchoProbeOption.TRACEROUTE == probeType) {
                    eventName = "GM耗时TRACEROUTE失败";
                    eventCode = "sdk_gm_net_traceroute_fail";
                }

                // As in onNetEchoEvent, an unknown probe type leaves eventCode null and the result
                // is skipped.
                if (!TextUtils.isEmpty(eventCode)) {
                    LogUtils.d("NdAnalyticsComponent onNetEchoGMEvent->eventCode=" + eventCode);
                    NdAnalytics.customiseEvent(context, eventCode, eventName, netEchoMsg, category, false);
                }
            }

            @Override
            public void onSuccessWithRawData(String url, NetEcho.NetEchoProbeOption probeType, String result, String gzipResult, boolean isDegraded) {
                String category = "网络耗时";
                String eventName = null;
                String eventCode = null;
                String rawNetEchoMsg = mkNetEchoEventExtra(url, result);
                Log.d(TAG, "NetEchoGM." + probeType.name() + " success: " + rawNetEchoMsg);
                if (NetEcho.NetEchoProbeOption.PING == probeType) {
                    eventName = "GM耗时PING";
                    eventCode = "sdk_gm_net_ping";
                } else if (NetEcho.NetEchoProbeOption.HTTP == probeType) {
                    eventName = "GM耗时CURL";
                    eventCode = "sdk_gm_net_curl";
                } else if (NetEcho.NetEchoProbeOption.TRACEROUTE == probeType) {
                    eventName = "GM耗时TRACEROUTE";
                    eventCode = "sdk_gm_net_traceroute";
                }

                if (!TextUtils.isEmpty(eventCode)) {
                    LogUtils.d("NdAnalyticsComponent onNetEchoGMEvent->eventCode=" + eventCode);
                    NdAnalytics.customiseEvent(context, eventCode, eventName, rawNetEchoMsg, category, false);
                }
            }
        });
    }

    /**
     * Wraps url and data in a two-key JSON object. A null value leaves its key out, because put
     * with null removes the mapping.
     */
    private String mkNetEchoEventExtra(String url, String data){
        JSONObject extraJson = new JSONObject();
        try {
            extraJson.put("url", url);
            extraJson.put("data", data);
        } catch (JSONException e) {}
        return extraJson.toString();
    }

    /**
     * Same as the five-argument form with an empty transId, so the bundle's echoLogPath is empty.
     */
    private Bundle mkNetEchoEventBundle(String category, String eventName, String eventCode, String eventExtra){
        return mkNetEchoEventBundle("", category, eventName, eventCode, eventExtra);
    }

    /**
     * transId is stored under "echoLogPath"; the callers above pass the probe's echoLogPath
     * through it. These are the keys that the degrade request receives from both the queue and the
     * direct path.
     */
    private Bundle mkNetEchoEventBundle(String transId, String category, String eventName, String eventCode, String eventExtra){
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("eventName", eventName);
        bundle.putString("eventCode", eventCode);
        bundle.putString("eventExtra", eventExtra);
        bundle.putString("echoLogPath", transId);
        return bundle;
    }
}
