package com.nd.union.request;

import android.content.Context;
import android.text.TextUtils;

import com.nd.union.UnionCallback;
import com.nd.union.model.UnionUserInfo;
import com.nd.union.util.LogUtils;
import com.nd.union.util.ThreadUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 联运token管理: remembers the union token of the logged-in user and when it runs out, and trades
 * an old token for a new one at the server (V3 /jsdk/user/token/refresh_token).
 */
public class UnionTokenManager {

    static final String REFRESH_TOKEN_URL = "/jsdk/user/token/refresh_token";

    private static volatile UnionTokenManager instance;

    /** token lifetime from ChannelConfig "tokenExpireTime", seconds; 0 means the server's */
    private int tokenExpireTime;
    private UnionUserInfo userInfo;
    private String token;
    /** when the token runs out, ms since the epoch; 0 means unknown */
    private long expireAt;

    public static UnionTokenManager getInstance() {
        if (instance == null) {
            synchronized (UnionTokenManager.class) {
                if (instance == null) {
                    instance = new UnionTokenManager();
                }
            }
        }
        return instance;
    }

    public synchronized void init(int tokenExpireTime) {
        this.tokenExpireTime = tokenExpireTime;
    }

    public synchronized void clean() {
        userInfo = null;
        token = null;
        expireAt = 0;
    }

    /**
     * V1: the server told how many seconds the token lasts.
     */
    public synchronized void updateTokenV1(UnionUserInfo user, String expireIn) {
        long seconds = 0;
        try {
            seconds = Long.parseLong(expireIn);
        } catch (Exception ignore) {
        }
        remember(user, seconds);
    }

    /**
     * V3: the token is the user's; its lifetime is read from the token the server issued (the
     * "exp" it carries), or counted from now with the configured lifetime.
     */
    public synchronized void updateTokenV3(UnionUserInfo user) {
        if (user == null) {
            return;
        }
        if (TextUtils.equals(user.token, token) && expireAt > 0) {
            userInfo = user;
            return;
        }
        long exp = tokenExp(user.token);
        if (exp > 0) {
            userInfo = user;
            token = user.token;
            expireAt = exp * 1000;
        } else {
            remember(user, tokenExpireTime);
        }
    }

    private void remember(UnionUserInfo user, long seconds) {
        userInfo = user;
        token = user == null ? null : user.token;
        if (tokenExpireTime > 0 && (seconds <= 0 || tokenExpireTime < seconds)) {
            seconds = tokenExpireTime;
        }
        expireAt = seconds > 0 ? System.currentTimeMillis() + seconds * 1000 : 0;
    }

    /**
     * The expiry (seconds since the epoch) a V3 token carries in its first dot-separated part
     * (Base64 JSON with "exp"), 0 when it carries none.
     */
    static long tokenExp(String token) {
        if (TextUtils.isEmpty(token) || !token.contains(".")) {
            return 0;
        }
        try {
            String payload = token.substring(0, token.indexOf('.'));
            byte[] raw = android.util.Base64.decode(payload, android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING);
            return new JSONObject(new String(raw, "UTF-8")).optLong("exp", 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * True when the remembered token has run out (or there is none).
     */
    public synchronized boolean isExpireIn() {
        if (TextUtils.isEmpty(token)) {
            return true;
        }
        return expireAt > 0 && System.currentTimeMillis() >= expireAt;
    }

    /**
     * Trades the remembered token for a new one. The callback runs on a worker thread with 0 and
     * the new token, or the server's code (-11 for an invalid session) and null.
     */
    public void refreshToken(final Context context, final UnionCallback<String> callback) {
        final String oldToken;
        synchronized (this) {
            oldToken = token;
        }
        if (TextUtils.isEmpty(oldToken)) {
            if (callback != null) {
                callback.setMessage("no union token to refresh");
                callback.callback(-11, null);
            }
            return;
        }
        final JSONObject params = new JSONObject();
        try {
            params.put("dsid", UnionRequestV3.mDsid);
            params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        } catch (Exception ignore) {
        }
        final Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Basic " + oldToken);
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                UnionRequestV3.postSync(UnionRequest.getApiHostV3() + REFRESH_TOKEN_URL, params, headers, false, new UnionCallback<String>() {
                    @Override
                    public void callback(int code, String data) {
                        String newToken = null;
                        if (code == 0) {
                            try {
                                JSONObject json = new JSONObject(data);
                                newToken = json.optString("token", "");
                                synchronized (UnionTokenManager.this) {
                                    if (!TextUtils.isEmpty(newToken) && TextUtils.equals(token, oldToken)) {
                                        if (userInfo != null) {
                                            userInfo.token = newToken;
                                        }
                                        token = newToken;
                                        long exp = tokenExp(newToken);
                                        expireAt = exp > 0 ? exp * 1000 : (tokenExpireTime > 0 ? System.currentTimeMillis() + tokenExpireTime * 1000L : 0);
                                    }
                                }
                            } catch (Exception e) {
                                LogUtils.w("refreshToken parse error:" + e.getMessage());
                                code = -2;
                            }
                        }
                        if (code == 0 && TextUtils.isEmpty(newToken)) {
                            code = -2;
                        }
                        if (callback != null) {
                            callback.setErrorCode(getResultCode(), getUnionErrorCode());
                            callback.setMessage(getMessage());
                            callback.callback(code, code == 0 ? newToken : null);
                        }
                    }
                });
            }
        });
    }
}
