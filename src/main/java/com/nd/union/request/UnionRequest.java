/*
 * Routes the SDK's account, device and customer-service calls to the union server, and keeps the
 * shared host and switch state that those calls read. Entry points that check isV3Api() hand the
 * call to UnionRequestV1 while it is false, which is the default. When it is true they build a
 * JSON body here and send it through UnionRequestV3. Every V3 url is apiHost plus a path constant,
 * so setServerHost must run first: an empty host makes postSync fail without connecting. Order,
 * activity, plain-post and one-time-token calls always go to V1, and the verify and
 * customer-center calls always go to V3.
 */
package com.nd.union.request;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.nd.device.DeviceCallback;
import com.nd.device.NdDeviceUtils;
import com.nd.net.stetho.NetworkListener;
import com.nd.union.IGameSDK;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.analy.AnalyHelper;
import com.nd.union.model.UnionOrderInfo;
import com.nd.union.model.UnionPayInfo;
import com.nd.union.model.UnionRoleInfo;
import com.nd.union.model.UnionUserInfo;
import com.nd.union.util.ChannelConfigManager;
import com.nd.union.util.DesHelper;
import com.nd.union.util.LogUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 联运接口入口: holds the server hosts and switches, and sends each request through the V3 API
 * (UnionRequestV3) once the server config turned it on, else through the older API
 * (UnionRequestV1).
 */
public class UnionRequest {

    /**
     * Server paths, appended to getApiHostV3() by plain string concatenation. Each one starts with
     * "/", so the host must carry no trailing slash; setServerHost strips it.
     */
    static final String REQUEST_UNION_TOKEN_URL = "/jsdk/user/token/request";
    static final String VERIFY_UNION_TOKEN_URL = "/jsdk/user/token/verify";
    static final String CUSTOMER_CENTER_URL = "/jsdk/customer/center";
    static final String CUSTOMER_CENTER_WITHOUT_LOGIN_URL = "/jsdk/customer/centerWithoutLogin";

    /**
     * Written only by setServerHost. All three host getters return it, so V3 and older calls share
     * one host.
     */
    private static String apiHost = "";
    /**
     * False until setIsV3Api(true). While false, initDeviceToken, requestUnionToken and
     * getUnionToken go through UnionRequestV1.
     */
    private static boolean v3Api;
    /**
     * When true, UnionRequestV3.postSync adds the header x-md-shadow: 1 to every request.
     */
    private static boolean mdShadow;
    private static boolean useOkHttp = true;
    /**
     * Gates only the debug log line in uploadLogRequestTime. The analytics report is sent either
     * way.
     */
    private static boolean uploadTraceroute = true;
    /**
     * Set by initDeviceToken's device-id callback, with null becoming "". It stays "" until that
     * answer arrives.
     */
    private static String unionDeviceId = "";

    /**
     * Reads the API host from ChannelConfig ("nd_sdk_api_host", or "nd_sdk_api_host_inner" for the
     * debug servers when set) and loads the SDK's keys.
     */
    public static void setServerHost(Context context, boolean debug) {
        // The debug key is tried first. When it is missing or empty, the release key is used, so a
        // debug build without an inner host talks to the release server.
        String host = "";
        if (debug) {
            host = ChannelConfigManager.getInstance().optString(context, "nd_sdk_api_host_inner", "");
        }
        if (TextUtils.isEmpty(host)) {
            host = ChannelConfigManager.getInstance().optString(context, "nd_sdk_api_host", "");
        }
        // Every trailing slash is removed so that buildFullRequestUrl can add exactly one. For
        // example, "H//" becomes "H", and a path "/x" then yields "H/x".
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        apiHost = host;
        DesHelper.loadKeys(context);
    }

    public static String getApiHost() {
        return apiHost;
    }

    public static String getNewApiHost() {
        return apiHost;
    }

    public static String getApiHostV3() {
        return apiHost;
    }

    public static boolean isV3Api() {
        return v3Api;
    }

    public static void setIsV3Api(boolean isV3Api) {
        v3Api = isV3Api;
    }

    public static boolean getMdShadow() {
        return mdShadow;
    }

    public static void setMdShadow(boolean shadow) {
        mdShadow = shadow;
    }

    public static boolean isUserOKHttp() {
        return useOkHttp;
    }

    public static void setUserOKHttp(boolean okHttp) {
        useOkHttp = okHttp;
    }

    public static void setUploadTraceroute(boolean upload) {
        uploadTraceroute = upload;
    }

    /**
     * An absolute url is kept; a path is put under the API host. "" when there is no host.
     */
    public static String buildFullRequestUrl(String url) {
        // Example with apiHost "H": both "a/b" and "/a/b" give "H/a/b", and a url starting with a
        // scheme comes back unchanged. Any relative url gives "" while no host is set, which
        // postSync reports as a network error.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        if (TextUtils.isEmpty(apiHost)) {
            return "";
        }
        return apiHost + (url.startsWith("/") ? "" : "/") + url;
    }

    /**
     * Reports how long an OkHttp request took (measured by NetworkListener).
     */
    public static void uploadLogRequestTime(int requestId, String url) {
        // A negative elapsed value is not sent to analytics but is still printed while
        // uploadTraceroute is on.
        long elapsed = NetworkListener.takeElapsed(requestId);
        if (elapsed >= 0) {
            AnalyHelper.logRequestTime(UnionGameSDK.getContext(), url, elapsed);
        }
        if (uploadTraceroute) {
            LogUtils.d("request " + url + " took " + elapsed + "ms");
        }
    }

    public static String getUnionDeviceId() {
        return unionDeviceId;
    }

    public static String getDeviceIdentifier() {
        return UnionRequestV3.deviceIdentifier;
    }

    public static void loadConfig(Context context, UnionCallback<String> callback) {
        UnionRequestV3.loadConfig(context, true, callback);
    }

    /**
     * 注册设备token: the callback gets only the result code (no data).
     */
    public static void initDeviceToken(final Context context, final IGameSDK sdk, final UnionCallback callback,
                                       final int deviceTokenSource, final String deviceToken, final String extraData) {
        // Adapter that drops the dsid and forwards only the code, message and error codes.
        // getMessage and getResultCode read what the request stored on this adapter before calling
        // it.
        final UnionCallback<String> result = new UnionCallback<String>() {
            @Override
            public void callback(int code, String dsid) {
                callback.setMessage(getMessage());
                callback.setErrorCode(getResultCode(), getUnionErrorCode());
                callback.callback(code, null);
            }
        };
        // The device id arrives asynchronously. The request is built inside onResult, so
        // unionDeviceId is already set when either API path reads it.
        NdDeviceUtils.getUnionDeviceId(context, new DeviceCallback() {
            @Override
            public void onResult(String deviceId) {
                // A null id, token or extra becomes "", so neither request path receives nulls.
                unionDeviceId = deviceId == null ? "" : deviceId;
                String token = deviceToken == null ? "" : deviceToken;
                String extra = extraData == null ? "" : extraData;
                if (!isV3Api()) {
                    UnionRequestV1.initDeviceToken(context, sdk.getUniAppId(), unionDeviceId, extra, token, deviceTokenSource, result);
                    return;
                }
                // A failed put is ignored, and the request is still sent with whatever fields were
                // added.
                JSONObject params = new JSONObject();
                try {
                    params.put("appId", sdk.getAppId());
                    params.put("uniAppId", sdk.getUniAppId());
                    params.put("platformId", sdk.getPlatformId());
                    params.put("deviceId", unionDeviceId);
                    params.put("deviceToken", token);
                    params.put("deviceTokenSource", deviceTokenSource);
                    params.put("extraData", extra);
                    params.put("osType", "2");
                    params.put("packageName", context.getPackageName());
                } catch (Exception ignore) {
                }
                // An empty header map and showRetry true are passed. The device id, token and
                // extra also go along separately for InitDeviceTokenCallback.
                UnionRequestV3.executeInitDeviceToken(context, params, new HashMap<String, String>(), unionDeviceId, token, extra, true, result);
            }
        });
    }

    /**
     * 获取联运token for a user the account SDK logged in: the callback gets 0 and the token.
     */
    public static void requestUnionToken(Context context, final UnionUserInfo info, JSONObject extra, final UnionCallback<String> callback) {
        if (!isV3Api()) {
            UnionRequestV1.requestUnionToken(context, info, callback);
            return;
        }
        // The caller's own extra object receives the fields below, so any keys it already holds
        // with the same names are replaced.
        JSONObject params = extra == null ? new JSONObject() : extra;
        try {
            params.put("accountId", info.accountId);
            params.put("sessionId", info.token);
            params.put("sessionSecret", info.extra == null ? "" : info.extra);
            params.put("platformId", String.valueOf(info.platform));
            params.put("uniAppId", UnionGameSDK.getUniAppId());
            params.put("appId", UnionGameSDK.getAppId());
            params.put("dsid", UnionRequestV3.mDsid);
            params.put("deviceIdentifier", UnionRequestV3.deviceIdentifier);
            // Seconds since the epoch plus a random UUID nonce make each body distinct.
            params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            params.put("nonce", UUID.randomUUID().toString());
        } catch (Exception ignore) {
        }
        UnionRequestV3.post(getApiHostV3() + REQUEST_UNION_TOKEN_URL, params, new HashMap<String, String>(), false,
                new UiThreadCallback<String>(new UnionCallback<String>() {
                    @Override
                    public void callback(int code, String data) {
                        // A non-zero code passes through with token "". Code 0 becomes -2 when the
                        // data cannot be parsed or its "token" field is missing or empty.
                        String token = "";
                        if (code == 0) {
                            try {
                                token = new JSONObject(data).optString("token", "");
                            } catch (Exception e) {
                                code = -2;
                            }
                        }
                        callback.setErrorCode(getResultCode(), getUnionErrorCode());
                        callback.setMessage(getMessage());
                        callback.callback(code == 0 && TextUtils.isEmpty(token) ? -2 : code, token);
                    }
                }));
    }

    /**
     * Checks a cached login's union token at the server; 0 when it is still good.
     */
    public static void verifyUnionToken(Context context, UnionUserInfo userInfo, UnionCallback callback) {
        JSONObject params = new JSONObject();
        try {
            // A null userInfo still sends the request, with an empty accountId and a bare "Basic "
            // Authorization header.
            params.put("accountId", userInfo == null ? "" : userInfo.accountId);
            params.put("dsid", UnionRequestV3.mDsid);
        } catch (Exception ignore) {
        }
        Map<String, String> headers = new HashMap<>();
        // The union token travels in the Authorization header, not in the body.
        headers.put("Authorization", "Basic " + (userInfo == null ? "" : userInfo.token));
        UnionRequestV3.post(getApiHostV3() + VERIFY_UNION_TOKEN_URL, params, headers, false, new UiThreadCallback<String>(callback));
    }

    /**
     * The logged-in user's union token (refreshed first when it ran out); -5 without a login.
     */
    public static void getUnionToken(Context context, final UnionUserInfo userInfo, final UnionCallback<String> callback) {
        // -5 marks a missing login here and in getOneTimeToken, and no request is made.
        if (userInfo == null) {
            callback.setMessage("not logged in");
            callback.callback(-5, null);
            return;
        }
        if (!isV3Api()) {
            UnionRequestV1.requestUnionToken(context, userInfo, callback);
            return;
        }
        // The manager first receives this user's token. If isExpireIn() then reports false, the
        // cached token is returned at once; otherwise refreshToken fetches a new one.
        UnionTokenManager.getInstance().updateTokenV3(userInfo);
        if (!UnionTokenManager.getInstance().isExpireIn()) {
            callback.callback(0, userInfo.token);
            return;
        }
        UnionTokenManager.getInstance().refreshToken(context, new UiThreadCallback<String>(callback));
    }

    /**
     * 获取一次性token: the role and signatures come from the intent's extras.
     */
    public static void getOneTimeToken(Context context, Intent intent, UnionUserInfo userInfo, UnionCallback<String> callback) {
        if (userInfo == null) {
            callback.setMessage("not logged in");
            callback.callback(-5, null);
            return;
        }
        UnionRoleInfo roleInfo = new UnionRoleInfo();
        // getStringExtra yields null for any missing extra, so absent role fields stay null.
        roleInfo.roleId = intent.getStringExtra("roleId");
        roleInfo.roleName = intent.getStringExtra("roleName");
        roleInfo.serverId = intent.getStringExtra("serverId");
        roleInfo.serverName = intent.getStringExtra("serverName");
        roleInfo.zoneId = intent.getStringExtra("zoneId");
        // This always takes the V1 path, whatever isV3Api() says.
        UnionRequestV1.getOneTimeToken(context, intent.getStringExtra("asAccountId"), intent.getStringExtra("accountSign"),
                intent.getStringExtra("gameSign"), userInfo, roleInfo, callback);
    }

    /**
     * Plain posts, orders and activity calls below are passed to UnionRequestV1 unchanged,
     * whatever isV3Api() says.
     */
    public static void postAsync(String url, Map<String, String> params, UnionCallback<String> callback) {
        UnionRequestV1.postAsync(url, params, callback);
    }

    public static void createOrder(Context context, String callbackUrl, String appId, int platformId, UnionPayInfo payInfo,
                                   UnionUserInfo userInfo, JSONObject payDataExt, String sdkVersion, UnionCallback<UnionOrderInfo> callback) {
        UnionRequestV1.createOrder(context, callbackUrl, appId, platformId, payInfo, userInfo, payDataExt, sdkVersion, callback);
    }

    public static void getActivityDetail(Context context, UnionUserInfo userInfo, String appId, String platformId,
                                         String businessRule, String actCode, UnionCallback<String> callback) {
        UnionRequestV1.getActivityDetail(context, userInfo, appId, platformId, businessRule, actCode, callback);
    }

    public static void createActivityOrder(Context context, UnionUserInfo userInfo, Intent intent, String appId, String platformId,
                                           String activityCredential, String sdkVersion, UnionCallback<String> callback) {
        UnionRequestV1.createActivityOrder(context, userInfo, intent, appId, platformId, activityCredential, sdkVersion, callback);
    }

    /**
     * 客服中心 (logged in): data {"url": page, "gameParam": ...}.
     */
    public static void getCustomerCenterData(Context context, UnionUserInfo userInfo, Intent extra, UnionCallback<String> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("accountId", userInfo == null ? "" : userInfo.accountId);
            params.put("uniAppId", UnionGameSDK.getUniAppId());
            params.put("platformId", UnionGameSDK.getPlatformId());
            if (extra != null) {
                // Only the listed extras that are present are copied, each turned to text with
                // String.valueOf. For example, an int extra 7 is sent as "7".
                for (String k : new String[]{"roleId", "roleName", "serverId", "serverName", "language"}) {
                    if (extra.hasExtra(k)) {
                        params.put(k, String.valueOf(extra.getExtras().get(k)));
                    }
                }
            }
        } catch (Exception ignore) {
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Basic " + (userInfo == null ? "" : userInfo.token));
        UnionRequestV3.post(getApiHostV3() + CUSTOMER_CENTER_URL, params, headers, false, new UiThreadCallback<String>(callback));
    }

    /**
     * 客服中心 (not logged in): data is the page's url.
     */
    public static void getCustomerCenterDataWithoutLogin(Context context, final UnionCallback<String> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("uniAppId", UnionGameSDK.getUniAppId());
            params.put("platformId", UnionGameSDK.getPlatformId());
            params.put("deviceIdentifier", UnionRequestV3.deviceIdentifier);
        } catch (Exception ignore) {
        }
        // Null headers are accepted, because postSync skips the header map when it is null. This
        // request therefore carries no Authorization header.
        UnionRequestV3.post(getApiHostV3() + CUSTOMER_CENTER_WITHOUT_LOGIN_URL, params, null, false, new UiThreadCallback<String>(callback));
    }
}
