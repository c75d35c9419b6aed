/*
 * Handles the result page of a web-based email security binding step. interceptUrl receives each
 * URL the WebView tries to load and passes on those containing the "about:blank?Do=bind" marker.
 * handleBindResult logs that URL to analytics, splits its query with parseQuery and reads the
 * "result" parameter as JSON. It then reports the Message field to the callback given at
 * construction and closes the dialog. The callback is the only state kept.
 */
package com.nd.overseas.mvp.presenter;

import android.text.TextUtils;
import android.webkit.WebView;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.mvp.view.iview.WebPageView;
import com.nd.overseas.sdk.NdCallbackListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 绑定邮箱密保
 */
public class BindEmailPasswordProtectPresenter extends BaseVerifyPresenter {
    /**
     * Every parsed result reaches this callback with status 0; the response code decides whether
     * the message comes as the data argument or through setResult.
     */
    private NdCallbackListener<String> resultCallback;

    public BindEmailPasswordProtectPresenter(WebPageView view, final NdCallbackListener<String> resultCallback) {
        super(view);
        this.resultCallback = resultCallback;
    }

    /**
     * Returns null for an empty URL, no "?" or an empty query. Keys and values are decoded after
     * splitting, so encoded "&" or "=" stay in the value. "a=b=c" keeps a→b; "a=" and "a" are
     * skipped; for a repeated key the last value wins.
     */
    private Map<String, String> parseQuery(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        int index = url.indexOf("?");
        if (index == -1) {
            return null;
        }

        String query = url.substring(index + 1);
        if (TextUtils.isEmpty(query)) {
            return null;
        }

        String[] arr = query.split("&");
        if (arr == null || arr.length == 0) {
            return null;
        } else {
            Map<String, String> result = new HashMap<>();
            for (String str : arr) {
                if (!TextUtils.isEmpty(str)) {
                    String[] strArr = str.split("=");
                    if (strArr == null || strArr.length <= 1) {
                        continue;
                    }
                    String key = strArr[0];
                    String value = strArr[1];
                    try {
                        // If decoding fails, the raw text is kept as it is.
                        key = URLDecoder.decode(key, "UTF-8");
                        value = URLDecoder.decode(value, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    result.put(key, value);
                }
            }
            return result;
        }
    }

    private boolean handleBindResult(String url) {
        // The whole URL, query included, is logged before parsing, so results that fail to parse
        // are still recorded.
        AnalyticsHelper.customEvent(mView.getActivityContext(),
                "ndsdk_bind_email_pwd_protect_url_result", "绑定邮箱密保页面处理结果",
                "{\"url\":\"" + url + "\"}", "绑定邮箱");
        Map<String, String> param = parseQuery(url);
        if (param != null) {
            String result = param.get("result");
            try {
                // A missing "result" parameter or text that is not JSON throws here; the method
                // then returns false without closing the dialog.
                JSONObject jObject = new JSONObject(result);
                String code = jObject.optString("Code", "");
                String mes = jObject.optString("Message");
                // Code 20602 sends the message as callback data. Any other code, including a
                // missing one (empty default), stores the message with setResult and sends null
                // data.
                if ("20602".equals(code)) {
                    resultCallback.callback(0, mes);
                } else {
                    resultCallback.setResult(mes);
                    resultCallback.callback(0, null);
                }
                // The dialog is closed only after a result was parsed and reported.
                mView.closeDialog();
                return true;
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    protected boolean interceptUrl(WebView view, String url) {
        // 绑定邮箱密保结果处理
        if (url.indexOf("about:blank?Do=bind") != -1) {
            // The marker may sit anywhere in the URL because indexOf is used, not a prefix check.
            // The true/false from handleBindResult is returned unchanged.
            return handleBindResult(url);
        }

        // URLs without the marker are never consumed here.
        return false;
    }
}
