/*
 * Handles the single message "uploadLogWithOss". For that message it installs a TokenRequest on
 * the shared NdOssManager and starts the log upload. The upload's state, log address and message
 * are then passed to the game's callback. TokenRequest fetches the STS token on a background
 * thread from the URL in the string resource nd_pay_oss_token_url. It answers through
 * OssTokenResponseCallback with a success state and TokenResult, or a failure state, code and
 * reason.
 */
package com.nd.union.component.oss;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nd.components.oss.NdOssManager;
import com.nd.components.oss.OnUpload;
import com.nd.components.oss.OssTokenRequest;
import com.nd.components.oss.OssTokenResponseCallback;
import com.nd.components.oss.StateCode;
import com.nd.components.oss.TokenResult;
import com.nd.union.UnionCallback;
import com.nd.union.component.IComponent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 日志上传组件：消息 "uploadLogWithOss"（logPath 日志目录，logSuffix 日志后缀）把日志压缩后上传到 OSS，
 * 回调给出日志地址（失败时消息是失败原因）。上传用的 STS token 取自设置 nd_pay_oss_token_url。
 */
public class OssUploadComponent implements IComponent {

    @Override
    public <T> boolean sendMessage(final Context context, String action, Bundle data, final UnionCallback<T> callback) {
        if (!"uploadLogWithOss".equals(action)) {
            // Returning false lets ComponentManager offer the message to the next component.
            return false;
        }
        NdOssManager manager = NdOssManager.getInstance();
        // The token request is replaced on every upload and holds only the application context, so
        // no Activity is kept by its thread.
        manager.setRequest(new TokenRequest(context.getApplicationContext()));
        // data must be non-null here, since getString is called on it directly.
        manager.uploadLog(context, data.getString("logPath"), data.getString("logSuffix"), 0, new OnUpload() {
            @Override
            @SuppressWarnings("unchecked")
            public void callback(int state, String logUrl, String msg) {
                if (callback != null) {
                    // The message is set before callback so the receiver can read it with
                    // getMessage. StateCode.SUCCESS becomes 0 and any other state is passed on as
                    // is; T is assumed to be String.
                    callback.setMessage(msg);
                    ((UnionCallback<String>) callback).callback(state == StateCode.SUCCESS ? 0 : state, logUrl);
                }
            }
        });
        return true;
    }

    /**
     * GET 设置的 token 地址，答 {"code":0,"data":{"ed","bn","dl","aki","aks","st"}}
     */
    static class TokenRequest implements OssTokenRequest {
        private final Context context;

        TokenRequest(Context context) {
            this.context = context;
        }

        @Override
        public void onRequest(final OssTokenResponseCallback cb) {
            // The request runs on a new thread because Android forbids network calls on the main
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // getIdentifier returns 0 when the resource is missing, and getString(0)
                        // then throws, which ends in the FAIL -1 branch below.
                        int id = context.getResources().getIdentifier("nd_pay_oss_token_url", "string", context.getPackageName());
                        String url = context.getString(id) + "?device=" + URLEncoder.encode(context.getPackageName(), "UTF-8");
                        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                        c.setConnectTimeout(15000);
                        c.setReadTimeout(15000);
                        // A non-200 status fails with that status as the code, for example "http
                        // 404".
                        if (c.getResponseCode() != 200) {
                            cb.onResponse(StateCode.FAIL, c.getResponseCode(), null, "http " + c.getResponseCode());
                            c.disconnect();
                            return;
                        }
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        try (InputStream in = c.getInputStream()) {
                            byte[] buffer = new byte[4096];
                            int len;
                            while ((len = in.read(buffer)) != -1) {
                                out.write(buffer, 0, len);
                            }
                        }
                        Gson gson = new Gson();
                        JsonObject json = gson.fromJson(out.toString("UTF-8"), JsonObject.class);
                        // A body without "code" counts as -1 and fails, as does any non-zero code
                        // or a missing "data".
                        int code = json.has("code") ? json.get("code").getAsInt() : -1;
                        if (code == 0 && json.has("data")) {
                            cb.onResponse(StateCode.SUCCESS, 0, gson.fromJson(json.get("data"), TokenResult.class), "");
                        } else {
                            cb.onResponse(StateCode.FAIL, code, null, json.has("msg") ? json.get("msg").getAsString() : "");
                        }
                    } catch (Exception e) {
                        // Any exception fails with code -1 and the exception's text, including an
                        // empty body, for which Gson gives null.
                        cb.onResponse(StateCode.FAIL, -1, null, String.valueOf(e));
                    }
                }
            }).start();
        }
    }
}
