/*
 * Performs the union server's V3 HTTP calls and holds the session state they share. loadConfig,
 * executeInitDeviceToken, syncUserRoleList and netEchoEventDegrade build a JSON body and call
 * post. post moves to a worker thread and runs postSync with an AuthRefreshCallback in front of
 * the caller's callback; requestTestUrls instead calls postSync directly from its own worker
 * thread. postSync reads the static mDsid, mAccessSecret and xMaRegion on every request, so their
 * values at send time decide the x-dsid, x-sign and x-ma-region headers. Each outcome reaches the
 * callback as a code plus text, after the result code, union error code and message have been set
 * on it.
 */
package com.nd.union.request;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.Tq.CQ2ClientAndroid.R;
import com.nd.device.Md5Utils;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.analy.AnalyHelper;
import com.nd.union.model.UnionUserInfo;
import com.nd.union.track.RoleListSyncTracker;
import com.nd.union.util.ApiMsgHandleUtils;
import com.nd.union.util.ChannelConfigManager;
import com.nd.union.util.ChannelSdkInfoManager;
import com.nd.union.util.DataUtils;
import com.nd.union.util.DesHelper;
import com.nd.union.util.LanguageUtil;
import com.nd.union.util.LogUtils;
import com.nd.union.util.SdkPreferences;
import com.nd.union.util.ThreadUtils;
import com.nd.union.util.UnionTool;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 联运 V3 接口: JSON bodies (gzip when asked), signed with the session's access secret
 * (x-sign = MD5(body + x-timestamp + secret)), answered as {"code":1,"msg":"","data":...}.
 * The config answer carries the session id (dsid), the access secret AES-encrypted with the app
 * key, the server config and a checksum over them.
 */
public class UnionRequestV3 {

    /**
     * Paths appended to a host getter. postSync turns them into full urls through
     * UnionRequest.buildFullRequestUrl.
     */
    static final String LOAD_CONFIG_URL = "/jsdk/unisdk/config";
    static final String INIT_DEVICE_TOKEN_URL = "/jsdk/unisdk/init";
    static final String SYNC_ROLE_LIST_URL = "/jsdk/user/role/list";
    static final String NET_ECHO_DEGRADE_URL = "/jsdk/log/netEcho";

    /** server code for an invalid session; reported to callers as -11 */
    static final int CODE_SESSION_INVALID = 4801;

    /**
     * Public and static: whatever it holds at send time is what postSync puts in x-dsid and what
     * the body builders copy in. x-dsid is added only when it is non-empty.
     */
    public static String mDsid = "";
    /**
     * Used only as the last part of the x-sign input in postSync.
     */
    public static String mAccessSecret = "";
    /**
     * Sent in the union-token and login-free customer-center bodies, and returned by
     * UnionRequest.getDeviceIdentifier.
     */
    public static String deviceIdentifier = "";
    public static boolean initDeviceTokenSuccess;
    /**
     * Sent as x-ma-region only when it is non-empty.
     */
    public static String xMaRegion = "";

    /**
     * Remembered by the three-argument requestTestUrls so that the one-argument form can rerun the
     * last probe list.
     */
    private static String testLogAddr = "";
    private static String testUrls = "";

    public static String getUniSessionId() {
        return mDsid;
    }

    /**
     * The app key the config is signed and its secret encrypted with: ChannelConfig "uniAppKey"
     * ("uniAppKeyInner" for the debug servers when set).
     */
    static String getAppKey(Context context) {
        // Same debug-first fallback as UnionRequest.setServerHost: an empty inner key falls back
        // to the release key.
        String key = "";
        if (UnionGameSDK.isDebug()) {
            key = ChannelConfigManager.getInstance().optString(context, "uniAppKeyInner", "");
        }
        if (TextUtils.isEmpty(key)) {
            key = ChannelConfigManager.getInstance().optString(context, "uniAppKey", "");
        }
        return key;
    }

    /**
     * 加载服务端配置, signed with the SDK's sign key. On success the callback gets 0 and the dsid
     * (ConfigLoadCallback).
     */
    public static void loadConfig(Context context, boolean showRetry, UnionCallback<String> callback) {
        // The key is read before the request, so ConfigLoadCallback can check the answer's
        // checksum with the same key.
        String key = getAppKey(context);
        JSONObject params = new JSONObject();
        try {
            params.put("uniAppId", ChannelConfigManager.getInstance().getUniAppId(context, UnionGameSDK.isDebug()));
            params.put("platformId", ChannelConfigManager.getInstance().optString(context, "platformId", ""));
            params.put("sdkVersion", ChannelSdkInfoManager.getInstance().getSdkVersion(context));
            params.put("packageName", context.getPackageName());
            params.put("osType", "2");
            params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            params.put("nonce", UUID.randomUUID().toString());
            // sign must be the last field put, because signContent covers only the fields already
            // in params. A field added after this line would lie outside the signed text.
            params.put("sign", Md5Utils.getMD5(signContent(params) + new String(DesHelper.sign_key)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // context, showRetry and callback are stored in ConfigLoadCallback. ConfigRetryCallback
        // reads them back from there to call loadConfig again.
        post(UnionRequest.getApiHostV3() + LOAD_CONFIG_URL, params, new HashMap<String, String>(), false,
                new UiThreadCallback<String>(new ConfigLoadCallback(context, key, callback, showRetry)));
    }

    /**
     * The config answer's checksum: MD5 of dsid, encrypted secret, the config's entries sorted as
     * k=v joined by &amp;, and the app key. On a mismatch the alert is shown (if asked) and, when
     * exitOnConfirm, confirming it ends the app.
     */
    public static boolean checkSumIsValid(Context context, JSONObject reJson, String key, boolean showDialog, boolean exitOnConfirm) {
        // The hex digests are compared ignoring case. A missing checksum field reads as "", so it
        // never matches.
        String expected = Md5Utils.getMD5(checksumContent(reJson, key));
        if (expected.equalsIgnoreCase(reJson.optString("checksum", ""))) {
            return true;
        }
        LogUtils.w("load config checksum invalid");
        if (showDialog) {
            // The dialog task is queued through ThreadUtils.runOnUiThread, and the method returns
            // false without waiting for it.
            ThreadUtils.runOnUiThread(new ChecksumInvalidDialogTask(context, exitOnConfirm));
        }
        return false;
    }

    static String checksumContent(JSONObject reJson, String key) {
        // Example: dsid "d", secret "s", config {"b":2,"a":"x"} and key "k" give "dsa=x&b=2k".
        // Keys are sorted, so the JSON field order does not matter, and a missing config leaves
        // only dsid, secret and key.
        StringBuilder sb = new StringBuilder();
        sb.append(reJson.optString("dsid")).append(reJson.optString("secret"));
        JSONObject config = reJson.optJSONObject("config");
        if (config != null) {
            List<String> names = new ArrayList<>();
            Iterator<String> it = config.keys();
            while (it.hasNext()) {
                names.add(it.next());
            }
            Collections.sort(names);
            for (int i = 0; i < names.size(); i++) {
                if (i > 0) {
                    sb.append('&');
                }
                // Values go through StringBuilder.append(Object), so a nested object or array is
                // appended as its JSON text and a JSON null as "null".
                sb.append(names.get(i)).append('=').append(config.opt(names.get(i)));
            }
        }
        sb.append(key);
        return sb.toString();
    }

    /**
     * Sorted k=v of the body's fields (sign left out), joined by &amp;.
     */
    static String signContent(JSONObject params) {
        // optString turns every value to text, so 2 becomes "2". Sorting and joining happen inside
        // StringUtils.getSignParam.
        Map<String, String> map = new HashMap<>();
        Iterator<String> it = params.keys();
        while (it.hasNext()) {
            String k = it.next();
            map.put(k, params.optString(k));
        }
        return com.nd.union.util.StringUtils.getSignParam(map, true);
    }

    /**
     * 注册设备token. The answer's secret is encrypted with the config's access secret.
     */
    public static void executeInitDeviceToken(Context context, JSONObject deviceParams, Map headers, String deviceId, String deviceToken, String extraData, boolean showRetry, UnionCallback callback) {
        // getNewApiHost returns the same host as getApiHostV3. The body, headers and device fields
        // are also handed to InitDeviceTokenCallback, together with showRetry.
        post(UnionRequest.getNewApiHost() + INIT_DEVICE_TOKEN_URL, deviceParams, headers, false,
                new UiThreadCallback<String>(new InitDeviceTokenCallback(callback, showRetry, context, deviceParams, headers, deviceId, deviceToken, extraData)));
    }

    /**
     * Posts on a worker thread; a 4802 (token expired) answer refreshes the union token and
     * replays the request once (AuthRefreshCallback).
     */
    static void post(final String url, final JSONObject params, final Map headers, final boolean gzip, final UnionCallback<String> callback) {
        // The context is taken on the calling thread before the hop. The same url, body, headers
        // and gzip flag go to AuthRefreshCallback so that it can replay the call.
        final Context context = UnionGameSDK.getContext();
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                postSync(url, params, headers, gzip, new AuthRefreshCallback(headers, context, url, params, gzip, callback));
            }
        });
    }

    /**
     * 同步请求. The callback gets 0 and the answer's data as text, or -2 (-11 for an invalid
     * session) with the server's code and message set on it.
     */
    public static void postSync(String urlStr, JSONObject params, Map headers, boolean gzip, UnionCallback<String> callback) {
        // An empty url from buildFullRequestUrl (no host, or an empty path) fails at once with
        // union error 6310000. This return comes before the try block, so no request time is
        // logged.
        final String url = UnionRequest.buildFullRequestUrl(urlStr);
        if (TextUtils.isEmpty(url)) {
            fail(callback, 0, 6310000, R.string.nd_union_net_error);
            return;
        }
        // A null body is sent as "{}", and that text is what x-sign covers.
        String body = params == null ? "{}" : params.toString();
        long start = System.currentTimeMillis();
        HttpURLConnection conn = null;
        try {
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            byte[] data = body.getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("Accept-Encoding", "gzip");
            conn.setRequestProperty("x-timestamp", timestamp);
            // x-sign is computed on the JSON text before any gzip step, so the signature matches
            // the uncompressed body.
            conn.setRequestProperty("x-sign", Md5Utils.getMD5(body + timestamp + mAccessSecret));
            if (!TextUtils.isEmpty(mDsid)) {
                conn.setRequestProperty("x-dsid", mDsid);
            }
            if (!TextUtils.isEmpty(xMaRegion)) {
                conn.setRequestProperty("x-ma-region", xMaRegion);
            }
            if (UnionRequest.getMdShadow()) {
                conn.setRequestProperty("x-md-shadow", "1");
            }
            // Caller headers are applied after the built-in ones, and setRequestProperty replaces
            // a value of the same name, so a caller header can override x-sign or Content-Type.
            // Entries with a null key or value are skipped.
            if (headers != null) {
                for (Object o : headers.entrySet()) {
                    Map.Entry e = (Map.Entry) o;
                    if (e.getKey() != null && e.getValue() != null) {
                        conn.setRequestProperty(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                    }
                }
            }
            if (gzip) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                GZIPOutputStream gz = new GZIPOutputStream(zipped);
                gz.write(data);
                gz.close();
                data = zipped.toByteArray();
                conn.setRequestProperty("Content-Encoding", "gzip");
            }
            // Content-Length is the length of the bytes actually written, which is the gzip output
            // when gzip is on.
            conn.setRequestProperty("Content-Length", String.valueOf(data.length));
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();

            int httpCode = conn.getResponseCode();
            // Example: HTTP 503 gives union error 6310503 with result code 0, and the body is not
            // read.
            if (httpCode != HttpURLConnection.HTTP_OK) {
                fail(callback, 0, 6310000 + httpCode, R.string.nd_union_error_server_busy);
                return;
            }
            InputStream in = conn.getInputStream();
            // The answer is unzipped only when the server marks it as gzip in Content-Encoding.
            if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            String text = DataUtils.parseResponse(in);
            String headerCode = ApiMsgHandleUtils.parseHeaderErrorCode(conn.getHeaderFields());
            int unionErrorCode = 0;
            // The header code is used only when it is all digits: "123" gives 123, and anything
            // else leaves 0.
            if (!TextUtils.isEmpty(headerCode) && TextUtils.isDigitsOnly(headerCode)) {
                unionErrorCode = Integer.parseInt(headerCode);
            }
            JSONObject json = new JSONObject(text);
            // A missing "code" reads as 0 and so takes the failure path. Only 1 counts as success.
            int code = json.optInt("code", 0);
            String msg = json.optString("msg", "");
            if (code == 1) {
                Object value = json.opt("data");
                callback.setErrorCode(code, unionErrorCode);
                callback.setMessage(msg);
                // Missing or JSON-null data becomes "", an object or array becomes its JSON text,
                // and a string passes through as it is.
                callback.callback(0, value == null || value == JSONObject.NULL ? "" : value.toString());
                return;
            }
            callback.setErrorCode(code, unionErrorCode);
            callback.setMessage(msg + LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_error_code, code));
            // Server failures pass null data, while fail() passes "". Code 4801 maps to -11, and
            // every other code maps to -2.
            callback.callback(code == CODE_SESSION_INVALID ? -11 : -2, null);
        } catch (SocketTimeoutException e) {
            fail(callback, 0, 6310001, R.string.nd_union_net_time_out);
        } catch (IOException e) {
            LogUtils.w("postSync " + url + " error:" + e);
            fail(callback, 0, 6310000, R.string.nd_union_net_error);
        } catch (Exception e) {
            LogUtils.w("postSync " + url + " bad answer:" + e);
            fail(callback, 0, 6310000, R.string.nd_union_error_server_busy);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            // The timing covers failures too, and is logged on the UI thread after every attempt
            // that got past the url check.
            final long elapsed = System.currentTimeMillis() - start;
            final Context context = UnionGameSDK.getContext();
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AnalyHelper.logRequestTime(context, url, elapsed);
                }
            });
        }
    }

    /**
     * Each call in this file passes resultCode 0. The message is the localized text plus the union
     * error code, and the data is "".
     */
    private static void fail(UnionCallback<String> callback, int resultCode, int unionErrorCode, int msgRes) {
        Context context = UnionGameSDK.getContext();
        callback.setErrorCode(resultCode, unionErrorCode);
        callback.setMessage(LanguageUtil.getString(context, msgRes) + LanguageUtil.getString(context, R.string.nd_union_error_code, unionErrorCode));
        callback.callback(-2, "");
    }

    /**
     * Probes the test urls the last config named (after a failed config).
     */
    public static void requestTestUrls(Context context) {
        // With nothing stored yet, or an empty list, the delegate returns without probing.
        requestTestUrls(context, testLogAddr, testUrls);
    }

    /**
     * Fetches each url of the comma-separated list on a worker thread and posts the outcome
     * (url, HTTP status, time taken) to logAddr.
     */
    public static void requestTestUrls(final Context context, final String logAddr, final String urls) {
        // Both values are stored before the empty check, so a call with an empty list also clears
        // what the one-argument form replays.
        testLogAddr = logAddr == null ? "" : logAddr;
        testUrls = urls == null ? "" : urls;
        if (TextUtils.isEmpty(logAddr) || TextUtils.isEmpty(urls)) {
            return;
        }
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                JSONArray results = new JSONArray();
                // Example: "a, ,b" probes "a" and then "b", skipping the blank. Probes run one
                // after another, each allowed 10 s to connect and 10 s to read.
                for (String u : urls.split(",")) {
                    u = u.trim();
                    if (u.isEmpty()) {
                        continue;
                    }
                    long start = System.currentTimeMillis();
                    int status;
                    HttpURLConnection c = null;
                    try {
                        c = (HttpURLConnection) new URL(u).openConnection();
                        c.setConnectTimeout(10000);
                        c.setReadTimeout(10000);
                        // getResponseCode sends the default GET. Any exception, including a
                        // malformed url, records status -1, and the time still counts the failed
                        // attempt.
                        status = c.getResponseCode();
                    } catch (Exception e) {
                        status = -1;
                    } finally {
                        if (c != null) {
                            c.disconnect();
                        }
                    }
                    JSONObject r = new JSONObject();
                    try {
                        r.put("url", u);
                        r.put("status", status);
                        r.put("time", System.currentTimeMillis() - start);
                    } catch (Exception ignore) {
                    }
                    results.put(r);
                }
                JSONObject params = new JSONObject();
                try {
                    params.put("dsid", mDsid);
                    params.put("results", results);
                } catch (Exception ignore) {
                }
                // postSync is called directly because this already runs on a worker thread. The
                // report is gzipped, carries no extra headers, and its result is only logged.
                postSync(logAddr, params, null, true, new UnionCallback<String>() {
                    @Override
                    public void callback(int code, String data) {
                        LogUtils.d("requestTestUrls report->" + code);
                    }
                });
            }
        });
    }

    /**
     * 同步角色列表: fetches the account's roles from the server and caches them under
     * "platform_accountId", as the role list actions read them.
     */
    public static void syncUserRoleList(final Context context, int page, int pageSize, final UnionUserInfo userInfo) {
        // Without a user, nothing is sent and no tracker event is reported.
        if (userInfo == null) {
            return;
        }
        final int platformId = userInfo.platform;
        RoleListSyncTracker.create(context).setAccountId(userInfo.accountId).setPlatformId(platformId).reportStart();
        JSONObject params = new JSONObject();
        try {
            params.put("accountId", userInfo.accountId);
            params.put("platformId", String.valueOf(platformId));
            params.put("uniAppId", UnionGameSDK.getUniAppId());
            params.put("page", page);
            params.put("pageSize", pageSize);
        } catch (Exception ignore) {
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Basic " + userInfo.token);
        post(UnionRequest.getApiHostV3() + SYNC_ROLE_LIST_URL, params, headers, false, new UiThreadCallback<String>(new UnionCallback<String>() {
            @Override
            public void callback(int code, String data) {
                if (code == 0) {
                    try {
                        // A missing "list" is stored as "[]" and reported as a success with the
                        // empty flag set.
                        JSONArray roles = new JSONObject(data).optJSONArray("list");
                        if (roles == null) {
                            roles = new JSONArray();
                        }
                        // Example cache key: platform 3 and account "abc" give "3_abc".
                        SdkPreferences.setUserRoleList(context, String.format("%s_%s", userInfo.platform, userInfo.accountId), roles.toString());
                        RoleListSyncTracker.create(context).setAccountId(userInfo.accountId).setPlatformId(platformId).reportSuccess(roles.length() == 0);
                        return;
                    } catch (Exception e) {
                        // A parse failure keeps the exception text as the message and falls
                        // through, so the tracker records a failure with code 0.
                        setMessage(e.getMessage());
                    }
                }
                RoleListSyncTracker.create(context).setAccountId(userInfo.accountId).setPlatformId(platformId)
                        .setCode(code).setResultCode(getResultCode()).setMessage(getMessage()).reportFailure();
            }
        }));
    }

    /**
     * 统计降级上报: an analytics event the analytics SDK could not take is posted (gzip) to the
     * union server instead.
     */
    public static void netEchoEventDegrade(Context context, Bundle event) {
        // The fields put below replace any bundle entries named dsid or uniAppId.
        JSONObject params = UnionTool.bundleToJson(event);
        try {
            params.put("dsid", mDsid);
            params.put("uniAppId", UnionGameSDK.getUniAppId());
        } catch (Exception ignore) {
        }
        // The callback is not wrapped in UiThreadCallback and only logs the code.
        post(UnionRequest.getApiHostV3() + NET_ECHO_DEGRADE_URL, params, null, true, new UnionCallback<String>() {
            @Override
            public void callback(int code, String data) {
                LogUtils.d("netEchoEventDegrade->" + code);
            }
        });
    }
}
