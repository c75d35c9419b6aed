/*
 * Requests a union token, a one-time token, a device session id, activity details and orders from
 * the SDK server, and turns the JSON replies into results for a UnionCallback. Each request method
 * fills a parameter map, usually signs it or DES-encrypts it into one field, and hands it to
 * postAsync. postAsync builds the form body and runs postSync on a worker thread. postSync sends
 * the POST through OkHttp or HttpURLConnection and reports through a UiThreadCallback, so each
 * method's anonymous callback runs on the UI thread and finds the transport's message and codes
 * already set on itself. initDeviceToken stores the session id that requestUnionToken later sends
 * as Dsid.
 */
package com.nd.union.request;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.Tq.CQ2ClientAndroid.R;
import com.nd.device.Md5Utils;
import com.nd.net.stetho.NetworkListener;
import com.nd.net.utils.OkHttpManager;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.analy.AnalyHelper;
import com.nd.union.internal.SdkManager;
import com.nd.union.model.UnionOrderInfo;
import com.nd.union.model.UnionPayInfo;
import com.nd.union.model.UnionRoleInfo;
import com.nd.union.model.UnionUserInfo;
import com.nd.union.util.ApiMsgHandleUtils;
import com.nd.union.util.DataUtils;
import com.nd.union.util.DesHelper;
import com.nd.union.util.DeviceUtils;
import com.nd.union.util.EncryptTool;
import com.nd.union.util.LanguageUtil;
import com.nd.union.util.LogUtils;
import com.nd.union.util.RSAHelper;
import com.nd.union.util.StringUtils;
import com.nd.union.util.ThreadUtils;
import com.nd.union.view.LoadingDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

/**
 * All members are static; the only mutable state is mUniSessionId.
 */
public class UnionRequestV1 {

    /**
     * Joined to UnionRequest.getApiHost() by requestUnionToken, like the one-time token path; the
     * /jsdk paths are joined to getNewApiHost() instead.
     */
    private static final String GET_UNION_TOKEN_URL = "/Token/Verify.html";
    //init sdk token获取地址
    private static final String INIT_DEVICE_TOKEN_URL = "/jsdk/unisdk/init";

    /**
     * Saved by a code-1 reply to initDeviceToken and sent as Dsid by requestUnionToken, so until
     * an init succeeds that field is sent empty. A later init reply without a data object keeps
     * the previous value.
     */
    private static String mUniSessionId = "";// sdk的会话id

    private static final String GET_ONETIME_TOKEN = "/Oauth/GetCode.html";

    // 资源handle 获取详情
    private static final String ACTIVITY_GET_DETAIL = "/jsdk/act/detial";

    // 资源handle 创建订单
    private static final String ACTIVITY_CREATE_ORDER = "/jsdk/act/createOrder";

    /**
     * Returns {"oneTimeToken":"<data>"} with code 0, or "" with code -2. user and roleInfo must be
     * non-null because their fields are read directly.
     */
    public static void getOneTimeToken(final Context context, String asAccountId, String accountSign, String gameSign, final UnionUserInfo user, UnionRoleInfo roleInfo, final UnionCallback<String> callback) {

        // JSON errors are swallowed, so a failing put just leaves that key out of the payload.
        JSONObject json = new JSONObject();
        try {
            json.put("appId", UnionGameSDK.getAppId());
            json.put("platformId", UnionGameSDK.getPlatformId());
            json.put("accountId", user.accountId);
            json.put("asAccountId", asAccountId);
            json.put("uniTokenId", user.token);
            json.put("roleId", roleInfo.roleId);
            json.put("roleName", roleInfo.roleName);
            json.put("serverName", roleInfo.serverName);
            json.put("serverId", roleInfo.serverId);
            json.put("accountSign", accountSign);
            json.put("gameSign", gameSign);
        } catch (Exception e) {
        }

        Map<String, String> parms = new HashMap<>();

        try {
            // The encrypted bytes are turned into a String with the platform default charset and
            // then URL-encoded. If this throws, Info is left out and the request is still sent.
            byte[] temp = EncryptTool.DesEncrypt(json.toString());
            parms.put("Info", URLEncoder.encode(new String(temp), "UTF-8"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        String url = UnionRequest.getApiHost() + GET_ONETIME_TOKEN;
        // Raw UnionCallback: the callback(int, Object) override casts and forwards to the String
        // overload below, which handles the reply. The other requests use the same pattern.
        postAsync(url, parms, new UnionCallback() {
            @Override
            public void callback(int code, Object ret) {
                callback(code, (String) ret);
            }

            public void callback(int code, String ret) {
                // These start from what postSync left on this callback. A transport failure
                // delivers an empty body, so parsing fails and the transport's own message and
                // code are kept.
                String msg = getMessage();
                int unionErrorCode = getResultCode();
                try {
                    JSONObject response = new JSONObject(ret);
                    unionErrorCode = response.optInt("code", 0);
                    String content = response.optString("data");
                    msg = response.optString("msg", "");
                    // Example: {"code":1,"data":"abc"} gives {"oneTimeToken":"abc"}. Code 1 with
                    // empty data falls through to the failure path.
                    if (unionErrorCode == 1 && !TextUtils.isEmpty(content)) {
                        // success
                        String result = "{\"oneTimeToken\":\"" + content + "\"}";
                        callback.callback(0, result);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    // The generic 6310000 network-error text is used only when the body isn't JSON
                    // and no message was set. The code is appended through the nd_union_error_code
                    // string.
                    if (TextUtils.isEmpty(msg)) {
                        unionErrorCode = 6310000;
                        msg = LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_net_error) + LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_error_code, unionErrorCode);
                    }
                }

                callback.setMessage(msg);
                callback.setErrorCode(unionErrorCode, getUnionErrorCode());
                callback.callback(-2, "");

            }
        });
    }

    /**
     * Returns the token with code 0 on a code-1 reply that carries one. An empty user.extra is
     * replaced by "", which changes the caller's object.
     */
    public static void requestUnionToken(final Context context, final UnionUserInfo user, final UnionCallback<String> callback) {

        long time = System.currentTimeMillis() / 1000;
        String timeSpan = String.valueOf(time);

        // TimeSpan is in seconds, and Nonce is a fresh random UUID for each call.
        String nonce = UUID.randomUUID().toString();

        if (TextUtils.isEmpty(user.extra)) {
            user.extra = "";
        }

        Map<String, String> parms = new HashMap<>();
        parms.put("PlatformId", UnionGameSDK.getPlatformId());
        parms.put("AccountId", user.accountId);
        parms.put("AppId", UnionGameSDK.getAppId());
        //uskid
        parms.put("SessionId", user.token);
        parms.put("SessionSecret", user.extra);
        parms.put("TimeSpan", timeSpan);
        parms.put("Nonce", nonce);
        //dsid 登录时候使用后获取到的设备id
        parms.put("Dsid", UnionRequestV1.getUniSessionId());
        // The sign is computed before Sign is added, so it covers only the fields above. A field
        // put after this line would be sent but not signed.
        String content = StringUtils.getSignParam(parms, true);
        parms.put("Sign", RSAHelper.encipher(Md5Utils.getMD5(content)));


        Map<String, String> parms2 = new HashMap<>();

        try {
            // The whole map, Sign included, is serialized to JSON, DES-encrypted and sent as the
            // single Info field.
            byte[] temp = EncryptTool.DesEncrypt(new JSONObject(parms).toString());
            parms2.put("Info", URLEncoder.encode(new String(temp), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = UnionRequest.getApiHost() + GET_UNION_TOKEN_URL;
        postAsync(url, parms2, new UnionCallback() {
            @Override
            public void callback(int code, Object ret) {
                callback(code, (String) ret);
            }

            public void callback(int code, String ret) {
                String msg = getMessage();
                int unionErrorCode = getResultCode();
                String unionToken = "";
                try {
                    JSONObject response = new JSONObject(ret);
                    unionErrorCode = response.optInt("code", 0);
                    // The caller's codes are set as soon as the reply parses; on failure they are
                    // set again below.
                    callback.setErrorCode(unionErrorCode, getUnionErrorCode());
                    unionToken = response.optString("token", "");
                    msg = response.optString("message", "");
                    long expireTime = response.optLong("expireTime", 0);
                    long requestTime = response.optLong("requestTime", 0);
                    // The lifetime is stored as expireTime minus requestTime, both defaulting to
                    // 0; for example 5000 - 3200 gives "1800". This runs for any reply that
                    // parses, even when code isn't 1.
                    UnionTokenManager.getInstance().updateTokenV1(user, String.valueOf(expireTime - requestTime));
                    if (unionErrorCode == 1 && !TextUtils.isEmpty(unionToken)) {
                        callback.callback(0, unionToken);
                        return;
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                    if (TextUtils.isEmpty(msg)) {
                        unionErrorCode = 6310000;
                        msg = LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_net_error) + LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_error_code, unionErrorCode);
                    }
                }
                callback.setMessage(msg);
                callback.setErrorCode(unionErrorCode, getUnionErrorCode());
                // On failure the token read from the reply is still passed with code -2, and it
                // may be non-empty when code isn't 1.
                callback.callback(-2, unionToken);

            }
        });
    }


    /**
     * Posts device identifiers to the new API host; callback may be null. On code 1 it saves
     * data.dsid as the session id and returns it with code 0.
     */
    public static void initDeviceToken(final Context context, String businessId, String deviceId, String extraData, String deviceToken, final int deviceTokenSource, final UnionCallback<String> callback) {

        // The MD5 input is these values joined in this exact order with no separators, ending with
        // the sign key. Reordering them or changing any value changes the sign.
        String tempString = UnionGameSDK.getAppId()
                + businessId
                + deviceId
                + deviceToken
                + String.valueOf(deviceTokenSource)
                + extraData
                //Android
                + String.valueOf(2)
                + UnionGameSDK.getPlatformId()
                + new String(DesHelper.sign_key);
        String sign = Md5Utils.getMD5(tempString);

        Map<String, String> parms = new HashMap<>();
        parms.put("appId", UnionGameSDK.getAppId());
        parms.put("businessId", businessId);
        parms.put("deviceId", deviceId);
        parms.put("extraData", extraData);
        //Android
        parms.put("osType", String.valueOf(2));
        parms.put("platformId", UnionGameSDK.getPlatformId());
        parms.put("deviceToken", deviceToken);
        parms.put("deviceTokenSource", String.valueOf(deviceTokenSource));
        parms.put("sign", sign);

        Map<String, String> mapInfo = new HashMap<>();
        try {
            // This request encrypts the JSON through DesHelper with des_key and sends it under a
            // lowercase "info" key, without the URLEncoder step the other requests use.
            String rspInfo = DesHelper.encrypt(new JSONObject(parms).toString(), new String(DesHelper.des_key));
            mapInfo.put("info", rspInfo);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        String url = UnionRequest.getNewApiHost() + INIT_DEVICE_TOKEN_URL;
        postAsync(url, mapInfo, new UnionCallback() {
            @Override
            public void callback(int code, Object ret) {

                callback(code, (String) ret);
            }

            public void callback(int code, String ret) {

                LogUtils.d("initDeviceToken->code=" + code + ",msg=" + getMessage());
                String msg = getMessage();
                int unionErrorCode = getResultCode();
                try {
                    JSONObject response = new JSONObject(ret);
                    // msg falls back to the raw body when the reply has no msg field.
                    msg = response.optString("msg", ret);
                    unionErrorCode = response.optInt("code");
                    if (unionErrorCode == 1) {
                        JSONObject data = response.optJSONObject("data");
                        // A code-1 reply without a data object keeps the previously stored session
                        // id.
                        if (data != null) {
                            mUniSessionId = data.optString("dsid", "");
                        }

                        if (callback != null) {
                            callback.setMessage(msg);
                            callback.callback(0, mUniSessionId);
                        }
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    if (TextUtils.isEmpty(msg)) {
                        unionErrorCode = 6310000;
                        msg = LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_net_error) + LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_error_code, unionErrorCode);
                    }
                }
                if (callback != null) {
                    callback.setMessage(msg);
                    callback.setErrorCode(unionErrorCode, getUnionErrorCode());
                    // A failure still passes the stored session id, which may come from an earlier
                    // successful init.
                    callback.callback(-2, mUniSessionId);
                }
            }
        });
    }

    /**
     * 异步请求
     *
     * @param url
     * @param parms
     * @param callback
     */
    public static void postAsync(final String url, Map<String, String> parms, final UnionCallback<String> callback) {

        // The map is converted to a form string on the caller's thread; postSync then runs on a
        // worker thread because its HttpURLConnection branch blocks until the reply arrives.
        final String params = DataUtils.parseRequestForm(parms);

        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                postSync(url, params, callback);
            }
        });
    }

    /**
     * 同步请求
     *
     * @param urlStr
     * @param params
     * @param callback
     */
    public static void postSync(final String urlStr, String params, final UnionCallback<String> callback) {

        // Every outcome below goes through this wrapper, so the caller's callback always runs on
        // the UI thread, not on the worker or OkHttp thread.
        final UnionCallback<String> finalCallback = new UiThreadCallback<>(callback);
        final String url = UnionRequest.buildFullRequestUrl(urlStr);
        // An empty full URL fails at once with 6310000 and the network-error message, and no
        // request is sent.
        if (TextUtils.isEmpty(url)) {
            finalCallback.setErrorCode(0, 6310000);
            finalCallback.setMessage(LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_net_error) + LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_error_code, 6310000));
            finalCallback.callback(-2, "");
            return;
        }

        // Both transports follow the same contract: code 0 with the body text, or code -2 with an
        // error code and a message set first.
        if (UnionRequest.isUserOKHttp()) {
            LogUtils.d("use okhttp");
            // The id ties the event listener and the later uploadLogRequestTime call to this one
            // request.
            int requestId = NetworkListener.getNextRequestId();

            OkHttpClient okHttpsClient;
            // A per-call builder derived from the shared client, so the listener and the debug
            // body logging apply only to this call.
            OkHttpClient.Builder httpsBuilder = OkHttpManager.getInstance().getOkHttpClient(UnionGameSDK.getContext()).newBuilder();
            httpsBuilder.eventListenerFactory(NetworkListener.get(String.valueOf(requestId)));
            if (UnionGameSDK.isDebug()) {
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                httpsBuilder.addNetworkInterceptor(loggingInterceptor);
            }
            okHttpsClient = httpsBuilder.build();

            // An empty form is sent in place of a null params string.
            if (params == null) {
                params = "";
            }
            RequestBody formBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), params);
            Request.Builder request = new Request.Builder()
                    .url(url).post(formBody);

            // The shadow header is added in both transports whenever UnionRequest.getMdShadow() is
            // true.
            if (UnionRequest.getMdShadow()) {
                request.addHeader("x-md-shadow", "1");
            }
            // enqueue returns at once, so this branch doesn't block the calling thread and the
            // reply is handled on an OkHttp thread.
            okHttpsClient.newCall(request.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    String message = LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_net_error);
                    // Timeouts get 6310001 and the time-out text; any other IOException, unknown
                    // host included, gets 6310000 and the network-error text.
                    int code = 6310000;
                    if (e != null) {
                        e.printStackTrace();
                        if (e instanceof UnknownHostException) {
                            //normal
                        } else if (e instanceof SocketTimeoutException) {
                            //time out
                            message = LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_net_time_out);
                            code = 6310001;
                        }
                    }

                    finalCallback.setErrorCode(0, code);
                    message += LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_error_code, code);
                    finalCallback.setMessage(message);
                    finalCallback.callback(-2, "");
                    UnionRequest.uploadLogRequestTime(requestId, url);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    // isSuccessful accepts any 2xx status, while the HttpURLConnection branch
                    // accepts only 200.
                    if (response != null && response.isSuccessful()) {
                        String result = response.body().string();
                        // An error code from the headers is appended to the body text. If it is
                        // all digits it is also recorded as the union error code, otherwise that
                        // code stays 0. The call still reports code 0, leaving the JSON check to
                        // the caller.
                        String errorCode = ApiMsgHandleUtils.parseHeaderErrorCode(response.headers());
                        String apiMsg = result;
                        if (!TextUtils.isEmpty(errorCode)) {
                            apiMsg = ApiMsgHandleUtils.rspMsgAppendCode(UnionGameSDK.getContext(), result, errorCode);
                        }
                        int unionErrorCode = 0;
                        if (!TextUtils.isEmpty(errorCode) && TextUtils.isDigitsOnly(errorCode)) {
                            unionErrorCode = Integer.parseInt(errorCode);
                        }

                        finalCallback.setUnionErrorCode(unionErrorCode);
                        finalCallback.callback(0, apiMsg);
                    } else {
                        int responseCode = 0;
                        if (response != null) {
                            responseCode = response.code();
                            response.close();
                        }
                        // A non-2xx status becomes 6310000 plus the status, for example 503 gives
                        // 6310503. A null response gives 6310000.
                        responseCode = 6310000 + responseCode;
                        finalCallback.setErrorCode(0, responseCode);
                        String msg = LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_error_server_busy) + LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_error_code, responseCode);
                        finalCallback.setMessage(msg);
                        finalCallback.callback(-2, "");
                    }
                    // This logs both 2xx and non-2xx replies; onFailure logs on its own.
                    UnionRequest.uploadLogRequestTime(requestId, url);
                }
            });
        } else {
            // Runs synchronously on the calling thread with a 15 s connect timeout and a 30 s read
            // timeout.
            byte[] data = params.getBytes();
            InputStream is;
            HttpURLConnection conn = null;
            long start = 0;
            long requestTime;
            try {
                start = System.currentTimeMillis();
                URL oUrl = new URL(url);
                conn = (HttpURLConnection) oUrl.openConnection();
                conn.setConnectTimeout(15000);//设置连接超时时间
                conn.setDoInput(true);//打开输入流，以便从服务器获取数据
                conn.setDoOutput(true);//打开输出流，以便向服务器提交数据
                conn.setRequestMethod("POST");//设置以Post方式提交数据
                conn.setUseCaches(false);//使用Post方式不能使用缓存
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("Content-Length", String.valueOf(data.length));
                if (UnionRequest.getMdShadow()) {
                    conn.setRequestProperty("x-md-shadow", "1");
                }
                //设置读取超时
                conn.setReadTimeout(30000);
                //获得输出流，向服务器写入数据
                OutputStream outputStream = conn.getOutputStream();
                outputStream.write(data);
                outputStream.close();

                // getResponseCode sends the request and waits for the status; requestTime is
                // measured up to this point.
                int responseCode = conn.getResponseCode();
                requestTime = System.currentTimeMillis() - start;

                // Only status 200 counts as success in this branch.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    is = conn.getInputStream();
                    String result = DataUtils.parseResponse(is);
                    is.close();
                    String errorCode = ApiMsgHandleUtils.parseHeaderErrorCode(conn.getHeaderFields());
                    String apiMsg = result;
                    if (!TextUtils.isEmpty(errorCode)) {
                        apiMsg = ApiMsgHandleUtils.rspMsgAppendCode(UnionGameSDK.getContext(), result, errorCode);
                    }
                    int unionErrorCode = 0;
                    if (!TextUtils.isEmpty(errorCode) && TextUtils.isDigitsOnly(errorCode)) {
                        unionErrorCode = Integer.parseInt(errorCode);
                    }
                    finalCallback.setUnionErrorCode(unionErrorCode);
                    finalCallback.callback(0, apiMsg);
                } else {

                    // For example, status 404 reports 6310404 with the server-busy text.
                    finalCallback.setErrorCode(0, 6310000 + responseCode);
                    finalCallback.setMessage(LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_error_server_busy) + LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_error_code, 6310000 + responseCode));
                    finalCallback.callback(-2, "");
                }
            } catch (SocketTimeoutException e) {
                requestTime = System.currentTimeMillis() - start;
                e.printStackTrace();
                finalCallback.setErrorCode(0, 6310001);
                finalCallback.setMessage(LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_net_time_out) + LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_error_code, 6310001));
                finalCallback.callback(-2, "");
            } catch (IOException e) {
                requestTime = System.currentTimeMillis() - start;
                e.printStackTrace();
                finalCallback.setErrorCode(0, 6310000);
                finalCallback.setMessage(LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_net_error) + LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_error_code, 6310000));
                finalCallback.callback(-2, "");
            } finally {
                // The connection is released whether the request succeeded or failed.
                if (conn != null) {
                    conn.disconnect();
                }
            }

            // Each handled outcome has set requestTime. The elapsed time is logged on the UI
            // thread after the result has been posted there.
            final long elapsedTime = requestTime;
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // log upload
                    AnalyHelper.logRequestTime(SdkManager.getInstance().getContext(), url, elapsedTime);
                }
            });
        }
    }

    /**
     * requestTime reads this as its Dsid parameter.
     */
    public static String getUniSessionId() {
        return mUniSessionId;
    }


    /**
     * 获取活动信息
     */
    public static void getActivityDetail(Context context, UnionUserInfo userInfo, String appId, String platformId, String platform_ad_id, String platform_act_code, final UnionCallback<String> callback) {

        // A null user sends an empty accountId. The sign is computed over the five fields and then
        // added to the same map.
        String accountId = "";
        if (userInfo != null) {
            accountId = userInfo.accountId;
        }

        String url = UnionRequest.getNewApiHost() + ACTIVITY_GET_DETAIL;

        Map<String, String> parms = new HashMap<>();
        parms.put("accountId", accountId);
        parms.put("appId", appId);
        parms.put("platformId", platformId);
        parms.put("actCode", platform_act_code);
        parms.put("businessRule", platform_ad_id);
        String content = StringUtils.getSignParam(parms, true);
        parms.put("sign", RSAHelper.encipher(Md5Utils.getMD5(content)));

        // The dialog is shown before the request and dismissed first in the reply callback, which
        // UiThreadCallback runs on the UI thread.
        final LoadingDialog dialog = new LoadingDialog.Builder(context).setCancelable(true).setCancelOutside(true).create();
        dialog.show();
        postAsync(url, parms, new UnionCallback() {

            @Override
            public void callback(int code, Object ret) {
                callback(code, (String) ret);
            }

            public void callback(int code, String ret) {
                dialog.dismiss();
                LogUtils.d("code=" + code + ";data=" + ret);
                String data = "";
                int resultCode = getResultCode();
                String message = getMessage();
                // Only a transport success is parsed. On -2 the transport's code and message pass
                // straight through with empty data.
                if (code == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(ret);
                        int errCode = jsonObject.optInt("code", 0);
                        String msg = jsonObject.optString("msg", "");

                        if (errCode == 1) {
                            // getJSONObject throws when data is missing or isn't an object. The
                            // catch then reports failure with the transport's code and message,
                            // because they haven't been replaced yet.
                            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                            if (jsonObject1 != null) {
                                data = jsonObject1.toString();
                            }

                            callback.callback(0, data);
                            return;
                        }
                        // A parsed reply whose code isn't 1 replaces the transport's code and
                        // message with the server's.
                        resultCode = errCode;
                        message = msg;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                callback.setErrorCode(resultCode, getUnionErrorCode());
                callback.setMessage(message);
                callback.callback(-2, data);
            }
        });
    }

    /**
     * 创建订单接口
     */
    public static void createOrder(Context context, final String callbackUrl, String appId, int platformId, UnionPayInfo payInfo, UnionUserInfo userInfo, JSONObject payDataExt, String mGameSdkVersion, final UnionCallback<UnionOrderInfo> callback) {

        // The request is posted to callbackUrl as given, not to a fixed path. context, payInfo and
        // payDataExt must be non-null; a null userInfo only omits thirdAccountId.
        Map<String, String> parms = new HashMap<>();

        parms.put("osType", "2");
        parms.put("appId", appId);
        parms.put("platformId", String.valueOf(platformId));

        if (userInfo != null) {
            parms.put("thirdAccountId", userInfo.accountId);
        }
        parms.put("serverId", payInfo.serverId);
        parms.put("roleId", payInfo.roleId);
        parms.put("goodsCount", String.valueOf(payInfo.count));
        parms.put("goodsInfo", payInfo.description);
        parms.put("orderAmount", String.valueOf(payInfo.amount));
        parms.put("productPrice", String.valueOf(payInfo.price));
        parms.put("productId", payInfo.productId);
        parms.put("productName", payInfo.productName);
        parms.put("packageName", context.getPackageName());
        parms.put("platformSdkVersion", mGameSdkVersion);
        parms.put("osVersion", android.os.Build.VERSION.RELEASE);
        parms.put("mobileModel", android.os.Build.MODEL);
        parms.put("customData", payInfo.extra);
        parms.put("payDataExt", payDataExt.toString());
        parms.put("currency", payInfo.currency);
        parms.put("outOrderCode", payInfo.orderId);
        parms.put("productList", payInfo.productList);
        Map<String, String> args = new HashMap<>();
        try {
            // The order fields are DES-encrypted as JSON and sent URL-encoded as the single
            // OrderInfo field. If this throws, the field is left out.
            byte[] encryData = EncryptTool.DesEncrypt(new JSONObject(parms).toString());
            args.put("OrderInfo", URLEncoder.encode(new String(encryData), "UTF-8"));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        postAsync(callbackUrl, args, new UnionCallback() {
            @Override
            public void callback(int code, Object ret) {
                callback(code, (String) ret);
            }

            public void callback(int code, String ret) {
                String msg = getMessage();
                int errCode = getResultCode();
                if (code == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(ret);
                        String resultCode = jsonObject.optString("ResultCode");
                        msg = jsonObject.optString("Msg", ret);

                        // "K" with a non-empty Data builds the order with its id, notify URL and
                        // ItemType, defaulting to 1 when Product lacks it. "K" with an empty Data
                        // falls through to the generic -2 failure.
                        if ("K".equals(resultCode)) {
                            String orderId = jsonObject.optString("Data");
                            String payNotifyUrl = jsonObject.optString("PayNotifyUrl");
                            JSONObject productJson = jsonObject.optJSONObject("Product");
                            if (!TextUtils.isEmpty(orderId)) {
                                // 成功
                                UnionOrderInfo tempOrderInfo = new UnionOrderInfo();
                                tempOrderInfo.orderId = orderId;
                                tempOrderInfo.payNotifyUrl = payNotifyUrl;
                                if (productJson != null) {
                                    tempOrderInfo.itemType = productJson.optInt("ItemType", 1);
                                }
                                // code is 0 here, since parsing runs only on a transport success.
                                callback.callback(code, tempOrderInfo);
                                return;
                            }
                        } else if ("L".equals(resultCode)) {
                            // "L" returns -7 with the localized create-order error before the
                            // server text, as "<error>:<Msg>", and sets no error codes.
                            msg = LanguageUtil.getString(context, R.string.nd_union_error_create_order) + ":" + msg;
                            callback.setMessage(msg);
                            callback.callback(-7, null);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (TextUtils.isEmpty(msg)) {
                            errCode = 6310000;
                            msg = LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_net_error) + LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_error_code, errCode);
                        }
                    }
                }
                callback.setMessage(msg);
                callback.setErrorCode(errCode, getUnionErrorCode());
                // Any other ResultCode, unparsable body or transport failure ends here with -2 and
                // a null order.
                callback.callback(-2, null);
            }
        });
    }

    /**
     * 创建订单接口
     */
    public static void createActivityOrder(Context mContext, UnionUserInfo userInfo, Intent intent, String appId, String platformId, String activityCredential, String mGameSdkVersion, final UnionCallback<String> callback) {

        // Reads the order fields from the intent's activityExtra JSON and posts a signed form to
        // the new API host. A transport success passes the reply body through unparsed.
        String accountId = "";
        if (userInfo != null) {
            accountId = userInfo.accountId;
        }

        String timeSpan = String.valueOf(System.currentTimeMillis() / 1000);
        String nonce = UUID.randomUUID().toString();

        // Missing or empty extras become empty strings, so they are still put into the map and
        // covered by the sign.
        String customData = intent.getStringExtra("customData");
        if (TextUtils.isEmpty(customData)) {
            customData = "";
        }
        String payExt = intent.getStringExtra("payDataExt");
        if (TextUtils.isEmpty(payExt)) {
            payExt = "";
        }
        String activityExtra = intent.getStringExtra("activityExtra");
        if (TextUtils.isEmpty(activityExtra)) {
            activityExtra = "";
        }
        String serverId = "";
        String roleId = "";
        String productId = "";
        String productName = "";
        String amount = "";
        String actCode = "";
        String packageName = "";


        // A malformed or missing activityExtra leaves every field below empty. ItemId is read into
        // productId.
        try {
            // {"ActCode":"asdf","ServerId":"adf","RoleId":"adf","ProductName":"asdf","ItemId":"adf","Amount":"asdf","PackageName":""}
            JSONObject json = new JSONObject(activityExtra);
            actCode = json.optString("ActCode");
            serverId = json.optString("ServerId");
            roleId = json.optString("RoleId");
            productId = json.optString("ItemId");
            productName = json.optString("ProductName");
            amount = json.optString("Amount");
            packageName = json.optString("PackageName");
        } catch (Exception e) {

        }
        // An empty PackageName falls back to the app's own package name.
        if (TextUtils.isEmpty(packageName)) {
            packageName = DeviceUtils.getPackageName(mContext);
        }
        String firmwareVersion = DeviceUtils.getFirmwareVersion();
        String mobileModule = DeviceUtils.getDeviceMode();

        String url = UnionRequest.getNewApiHost() + ACTIVITY_CREATE_ORDER;

        Map<String, String> parms = new HashMap<>();
        parms.put("osType", "2");
        parms.put("appId", appId);
        parms.put("platformId", String.valueOf(platformId));

        parms.put("serverId", serverId);
        parms.put("roleId", roleId);
        parms.put("productId", productId);
        parms.put("productName", productName);
        parms.put("customData", customData);
        parms.put("timeSpan", timeSpan);
        parms.put("amount", amount);
        parms.put("accountId", accountId);

        parms.put("actCode", actCode);
        parms.put("nonce", nonce);
        parms.put("activityCredential", activityCredential);
        parms.put("packageName", packageName);
        parms.put("platformSdkVersion", mGameSdkVersion);
        parms.put("osVersion", firmwareVersion);
        parms.put("mobileModel", mobileModule);
        parms.put("payDataExt", payExt);
        // The sign covers the raw productName; the GBK URL-encoded name replaces it only
        // afterwards. Encoding before this line would change what is signed.
        String content = StringUtils.getSignParam(parms, true);
        parms.put("sign", RSAHelper.encipher(Md5Utils.getMD5(content)));
        try {
            // If encoding fails, the raw product name stays in the map.
            productName = URLEncoder.encode(productName, "GBK");
            parms.put("productName", productName);
        } catch (Exception e) {
            e.printStackTrace();
        }


        postAsync(url, parms, new UnionCallback() {
            @Override
            public void callback(int code, Object ret) {
                callback(code, (String) ret);
            }

            public void callback(int code, String ret) {
                Log.d("UNION_SDKImpl", "code=" + code + ";data=" + ret);
                // A transport success returns the raw reply even when the server reports an error
                // inside it. Only a -2 passes on the transport's codes and message.
                if (code == 0) {
                    callback.callback(0, ret);
                    return;
                }

                callback.setErrorCode(getResultCode(), getUnionErrorCode());
                callback.setMessage(getMessage());
                callback.callback(-2, "");
            }
        });
    }
}
