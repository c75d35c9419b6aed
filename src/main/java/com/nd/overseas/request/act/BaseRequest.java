package com.nd.overseas.request.act;

import android.content.Context;
import android.os.Looper;

import com.nd.overseas.account.Account;
import com.nd.overseas.account.AccountManager;
import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.internal.SdkCallbacks;
import com.nd.overseas.request.constant.ApiHostConfig;
import com.nd.overseas.request.sdk.HttpDelegate;
import com.nd.overseas.request.sdk.RequestConfig;
import com.nd.overseas.request.sdk.RequestHandler;
import com.nd.overseas.request.sdk.RequestManager;
import com.nd.overseas.request.util.CryptoUtils;
import com.nd.overseas.request.util.ErrorCodeMapper;
import com.nd.overseas.request.util.NdErrorCode;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.sdk.PlatformBindInfo;
import com.nd.overseas.util.DeviceUtils2;
import com.nd.overseas.util.LogDebug;
import com.nd.overseas.util.serect.HexUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;

/**
 * One call of the account API. The request is a JSON object: the act's own fields plus AppId,
 * SessionId, DeviceId, PackageName, Language, Timestamp and Sign = MD5 hex of
 * AppId + path + Timestamp + AppKey. It is gzipped and, once the server's public key is known
 * (GuestAuthRequest stores it), RSA-encrypted with it (query enc=1), then POSTed to the API
 * host + path. The answer is gzipped JSON {"code", "msg", "data"}: code is mapped by
 * ErrorCodeMapper, msg is left on the listener (getResult), data is handed to parse. Network
 * failures give -2 (-408 on a timeout), a request that cannot be encrypted -24, an invalid
 * session -4 (and the SDK's session-invalid event).
 */
public abstract class BaseRequest<T> {
    protected final Context context;
    protected final NdCallbackListener<T> callback;
    private final RequestHandler handler;
    private JSONObject sent;

    protected BaseRequest(Context context, NdCallbackListener<T> callback) {
        this.context = context;
        this.callback = callback;
        this.handler = new RequestHandler(Looper.getMainLooper());
    }

    /** The API path of this act, e.g. "/account/login". */
    protected abstract String path();

    /** Turns the answer's data into the listener's result, storing what the answer carries. */
    protected T parse(JSONObject data) throws Exception {
        return null;
    }

    /** False only for the session handshake, which is how the client learns the server's key. */
    protected boolean encrypted() {
        return true;
    }

    public int execute() {
        return send(new JSONObject());
    }

    public int start() {
        return execute();
    }

    /** Sends the act with the given fields (name, value, name, value ...). */
    protected int send(Object... fields) {
        JSONObject body = new JSONObject();
        try {
            // A field without a value is left out.
            for (int i = 0; i + 1 < fields.length; i += 2) {
                if (fields[i + 1] != null) {
                    body.put((String) fields[i], fields[i + 1]);
                }
            }
        } catch (Exception e) {
            LogDebug.e("BaseRequest", String.valueOf(e), context);
        }
        return send(body);
    }

    protected int send(JSONObject body) {
        sent = body;
        final RequestConfig config = new RequestConfig();
        byte[] data;
        boolean enc = encrypted() && DeviceUtils2.loadKeyString(context) != null;
        try {
            NdAppInfo appInfo = NdSdkFacade.getInstance().getAppInfo();
            String appId = appInfo == null ? "" : String.valueOf(appInfo.getAppId());
            String appKey = appInfo == null || appInfo.getAppKey() == null ? "" : appInfo.getAppKey();
            String timestamp = String.valueOf(System.currentTimeMillis());
            String sessionId = NdSdkFacade.getInstance().getSessionId();
            body.put("AppId", appId);
            body.put("SessionId", sessionId == null ? "" : sessionId);
            body.put("DeviceId", DeviceUtils2.getDeviceId(context));
            body.put("PackageName", context.getPackageName());
            body.put("Language", DeviceUtils2.getLanguage(context) == null ? "" : DeviceUtils2.getLanguage(context));
            body.put("Timestamp", timestamp);
            body.put("Sign", md5(appId + path() + timestamp + appKey));
            data = CryptoUtils.gzip(body.toString().getBytes(StandardCharsets.UTF_8));
            if (enc) {
                data = CryptoUtils.encrypt(data, context);
            }
        } catch (Exception e) {
            data = null;
        }
        if (data == null) {
            finish(NdErrorCode.ND_COM_PLATFORM_FAIL_ENCRY_DATA, "", null);
            return 0;
        }
        final String url = ApiHostConfig.getDefaultBaseUrl() + path();
        handler.setErrorCallback(new RequestHandler.ErrorCallback() {
            @Override
            public void onError(int requestId, int code, Exception e) {
                LogDebug.w("BaseRequest", url + " failed: " + e, context);
                finish(ErrorCodeMapper.mapErrorCode(code), "", null);
            }
        });
        handler.setDataCallback(new RequestHandler.DataCallback() {
            @Override
            public void onData(int requestId, int httpCode, Object raw) {
                SdkCallbacks.notifyUploadLogRequestTime(url);
                handleAnswer(config.getResponseData());
            }
        });
        HashMap<String, Object> query = new HashMap<>();
        query.put("enc", enc ? 1 : 0);
        return RequestManager.getInstance().requestBytes(url, HttpDelegate.METHOD_POST, data, config, query, handler, context);
    }

    private void handleAnswer(byte[] raw) {
        JSONObject answer;
        try {
            answer = new JSONObject(new String(CryptoUtils.gunzip(raw), StandardCharsets.UTF_8));
        } catch (Exception e) {
            finish(NdErrorCode.ND_COM_PLATFORM_ERROR_SERVER_RETURN_ERROR, "", null);
            return;
        }
        int serverCode = answer.optInt("code", 1001);
        int code = ErrorCodeMapper.mapErrorCode(serverCode);
        String msg = answer.optString("msg", "");
        if (callback != null) {
            callback.setCommonErrorCode(answer.optString("commonErrorCode", null));
        }
        if (code == NdErrorCode.ND_COM_PLATFORM_ERROR_SESSIONID_INVALID) {
            SdkCallbacks.notifySessionInvalid(context);
        }
        T result = null;
        if (code == 0) {
            try {
                JSONObject data = answer.optJSONObject("data");
                result = parse(data == null ? new JSONObject() : data);
            } catch (Exception e) {
                finish(NdErrorCode.ND_COM_PLATFORM_ERROR_SERVER_RETURN_ERROR, msg, null);
                return;
            }
        }
        finish(code, msg, result);
    }

    /** Answers the listener on the UI thread (the request handler's looper). */
    private void finish(final int code, final String msg, final T result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null && !callback.isDestroy()) {
                    callback.setResult(msg);
                    callback.callback(code, result);
                }
            }
        });
    }

    /** The logged-in user: becomes the SDK's user and is kept (with its token) for token login. */
    protected void loggedIn(NdUserInfo user, JSONObject data) {
        NdSdkFacade.getInstance().setUserInfo(user);
        DeviceUtils2.saveUserInfo(context, user.toJson());
        DeviceUtils2.saveToken(context, data.optString("Token", ""));
        DeviceUtils2.saveLastLogin(context, user.getUserName(), data.optString("LoginInfo", user.getUserName()));
        DeviceUtils2.setLogout(context, false);
        // Kept for the fast-login list and the login history: the sign is what logs in again.
        Account account = new Account(user.getUserName(), user.isGuest() ? user.getPwd() : sent.optString("Password"));
        Account old = AccountManager.getAccount(context, user.getUserName());
        account.setId(user.getUin());
        account.setNick(user.getNickName());
        account.setAccountType(user.isGuest() ? 0 : 1);
        account.setTimestamp(System.currentTimeMillis());
        account.setCount(old == null ? 1 : old.getCount() + 1);
        AccountManager.saveAccount(context, account);
    }

    /** A user as the server and NdUserInfo.toJson write it. */
    public static NdUserInfo parseUser(JSONObject json) {
        NdUserInfo user = new NdUserInfo();
        user.setUin(json.optString("uin", null));
        user.setSessionId(json.optString("sessionId", null));
        user.setUserName(json.optString("userName", null));
        user.setPayUserName(json.optString("payUserName", null));
        user.setNickName(json.optString("nickName", null));
        user.setEmail(json.isNull("email") ? null : json.optString("email"));
        user.setGuest(json.optBoolean("isGuest", false));
        user.setPwd(json.isNull("pwd") ? null : json.optString("pwd"));
        user.setThirdPlatformOpenId(json.optString("thirdPlatformOpenId", null));
        user.setThirdPlatformType(json.optInt("thirdPlatformType", 0));
        user.setPasspodStatus(json.optString("passpodStatus", null));
        user.setIsNewUser(json.optInt("isNewUser", 0));
        user.setUserSource(json.optInt("userSource", 0));
        user.setUserCode(json.optString("userCode", null));
        user.setSource(json.optString("source", null));
        user.setRegPlat(json.optString("regPlat", ""));
        user.setAutoShardServer(json.optInt("autoShardServer", 0));
        JSONArray third = json.optJSONArray("ThirdAccountList");
        for (int i = 0; third != null && i < third.length(); i++) {
            JSONObject item = third.optJSONObject(i);
            if (item != null) {
                user.addHasBindPlatform(new PlatformBindInfo(item.optInt("PlatformType"), item.optString("OpenId"),
                        item.optString("UserName"), item.optString("AddTime", "")));
            }
        }
        return user;
    }

    static String md5(String text) {
        try {
            return HexUtils.bytesToHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))).toLowerCase();
        } catch (Exception e) {
            return "";
        }
    }
}
