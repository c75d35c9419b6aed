/*
 * Handles the config response. On success it stores the dsid and the decrypted access secret in
 * UnionRequestV3's static fields, checks the checksum, applies the config and reports the dsid.
 * Any failure, including a thrown parse or decrypt error, reaches a shared error path. That path
 * either shows a dialog or reports -2 to the caller.
 */
package com.nd.union.request;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.Tq.CQ2ClientAndroid.R;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.analy.AnalyHelper;
import com.nd.union.config.LoadConfigData;
import com.nd.union.config.SdkConfig;
import com.nd.union.util.EncryptTool;
import com.nd.union.util.LanguageUtil;
import com.nd.union.view.AlertDialog;
import com.nd.union.view.RetryDialog;
import com.nd.union.view.callback.AlertCallback;

import java.io.File;

import org.json.JSONObject;

class ConfigLoadCallback extends UnionCallback<String> {
    final Context context;
    final String key;
    final UnionCallback callback;
    final boolean showRetry;

    ConfigLoadCallback(Context context, String key, UnionCallback callback, boolean showRetry) {
        this.context = context;
        this.key = key;
        this.callback = callback;
        this.showRetry = showRetry;
    }

    @Override
    public void callback(int code, String data) {
        int ec;
        String msg = getMessage();
        int resultCode = getResultCode();
        Log.d("hwsdk", "loadConfg->code=" + code + ",msg=" + getMessage() + ",data=" + data);
        // A non-zero code or an empty body counts as failure. It is logged for analytics, and the
        // test URLs are requested with no config-supplied addresses.
        if (code != 0 || TextUtils.isEmpty(data)) {
            AnalyHelper.uploadLoadConfigFail(this.context, String.valueOf(code), data, getMessage());
            UnionRequestV3.requestTestUrls(context);
        } else {
            AnalyHelper.uploadLoadConfigSuccess(this.context, String.valueOf(code), data);
            try {
                JSONObject reJson = new JSONObject(data);
                UnionRequestV3.mDsid = reJson.getString("dsid");
                // The secret arrives AES-encrypted with the key this callback was given. The
                // decrypted value later serves as the key InitDeviceTokenCallback uses to decrypt
                // its own secret.
                UnionRequestV3.mAccessSecret = new String(EncryptTool.AesDecryptWithKey(reJson.getString("secret"), this.key));
                // When the checksum is invalid the method returns at once, so neither the caller's
                // callback nor the error path runs from here.
                if (!UnionRequestV3.checkSumIsValid(this.context, reJson, this.key, true, true)) {
                    return;
                }
                LoadConfigData.setData(reJson, UnionRequestV3.mAccessSecret);
                // Stays -1 when the config or the field is missing, so the cache-time message goes
                // out on every successful parse.
                int admobPreLoadAdCacheTime = -1;
                JSONObject configJson = reJson.optJSONObject("config");
                if (configJson != null) {
                    SdkConfig.getInstance().parseConfig(configJson.toString());
                    UnionRequest.setIsV3Api(SdkConfig.isV3Api());
                    if (context != null) {
                        // A file named ForceSdkV3 in the app's external files directory forces the
                        // V3 API. It is checked after the server value is applied, so the file
                        // wins.
                        File forceSdkV3 = new File(context.getExternalFilesDir(""), "ForceSdkV3");
                        boolean isForceSdkV3 = forceSdkV3.exists();
                        Log.d("sdk", "ForceSdkV3=" + isForceSdkV3);
                        if (isForceSdkV3) {
                            UnionRequest.setIsV3Api(true);
                        }
                    }
                    UnionRequestV3.requestTestUrls(context, configJson.optString("logAddr"), configJson.optString("requestTestUrls"));
                    // 设置admob预加载广告的缓存时长
                    if (configJson.has("admobPreLoadAdCacheTime")) {
                        admobPreLoadAdCacheTime = configJson.optInt("admobPreLoadAdCacheTime");
                    }
                    if (!TextUtils.isEmpty(SdkConfig.getLiveChatLicense())) {
                        Bundle info = new Bundle();
                        info.putString("license", SdkConfig.getLiveChatLicense());
                        UnionGameSDK.sendMessage(context, "initLiveChat", info, null);
                    }
                }
                if (reJson.has("maRegion")) {
                    UnionRequestV3.xMaRegion = reJson.optString("maRegion");
                }
                Bundle info = new Bundle();
                info.putInt("admobPreLoadAdCacheTime", admobPreLoadAdCacheTime);
                UnionGameSDK.sendMessage(context, "setPreloadAdCacheTime", info, null);
                // Only a non-empty dsid and secret count as success. Otherwise execution continues
                // into the error path below, even though the response parsed.
                if (!TextUtils.isEmpty(UnionRequestV3.mDsid) && !TextUtils.isEmpty(UnionRequestV3.mAccessSecret)) {
                    this.callback.callback(0, UnionRequestV3.mDsid);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With no server message, a generic network-error text plus error code 6310000 is used,
        // and 6310000 becomes the reported code. Otherwise the server's result code is kept.
        if (TextUtils.isEmpty(msg)) {
            msg = LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_net_error);
            msg = msg + LanguageUtil.getString(UnionGameSDK.getContext(), R.string.nd_union_error_code, 6310000);
            ec = 6310000;
        } else {
            ec = resultCode;
        }
        if (showRetry) {
            // 4823：提示后退出游戏
            if (getResultCode() == 4823) {
                // The ND channel shows the alert through the SDK message bus, and other channels
                // build an AlertDialog directly. Either way, confirming exits the process.
                if (UnionGameSDK.isNdChannel()) {
                    Bundle info = new Bundle();
                    info.putString("title", "");
                    info.putString("content", msg);
                    info.putString("confirmText", "");
                    UnionGameSDK.sendMessage(context, "show_alert_dialog", info, new UnionCallback<String>() {
                        @Override
                        public void callback(int code, String data) {
                            System.exit(0);
                        }
                    });
                } else {
                    new AlertDialog(context, "", msg, "", new AlertCallback() {
                        @Override
                        public void confirm() {
                            System.exit(0);
                        }

                        @Override
                        public boolean closable() {
                            return true;
                        }
                    }).show();
                }
            } else {
                // Any other failure offers a retry dialog. The context must be an Activity here or
                // the cast throws.
                new RetryDialog((Activity) this.context, 5, msg, new ConfigRetryCallback(ConfigLoadCallback.this)).show();
            }
        } else {
            this.callback.setErrorCode(ec, getUnionErrorCode());
            this.callback.setMessage(msg);
            // Without the retry UI, the caller gets code -2 and an empty body after the error code
            // and message are set.
            this.callback.callback(-2, "");
        }
    }
}
