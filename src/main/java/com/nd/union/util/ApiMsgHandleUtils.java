/*
 * Post-processes API error data. parseHeaderErrorCode pulls an error code from the "x-md-ec"
 * response header. It accepts either a map of header name to value list or OkHttp Headers.
 * rspMsgAppendCode parses a JSON response body and lets append walk it recursively, using
 * isTargetKey to match the message keys in targetKeys. append adds a localized code suffix to the
 * matched messages and keeps each untouched message under its key plus KEY_MSG_TEMP.
 */
package com.nd.union.util;

import android.content.Context;
import android.text.TextUtils;

import com.Tq.CQ2ClientAndroid.R;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiMsgHandleUtils {

    private static final String HEADER_ERROR_CODE_KEY = "x-md-ec";
    public static final String KEY_MSG_TEMP = "_MSG_TEMP";
    private static final String[] targetKeys = new String[]{"ErrMsg", "errorMsg", "Msg", "msg", "ResultMsg", "message"};

    // Appends the suffix to the first message field found and keeps the original under key + KEY_MSG_TEMP
    private static void append(Object node, String suffix) throws JSONException {
        // Inside one object the walk returns at the first matching string key, but the caller's
        // loop continues. So messages in separate branches can each be suffixed:
        // {"a":{"msg":"x"},"b":{"msg":"y"}} gets both. Returning right after the two puts also
        // avoids calling next() on a key set that was just changed. A target key holding a
        // non-string value is recursed into instead of suffixed.
        if (node instanceof JSONObject) {
            JSONObject object = (JSONObject) node;
            Iterator keys = object.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                Object value = object.get(key);
                if (isTargetKey(key) && (value instanceof String)) {
                    object.put(key, value + suffix);
                    object.put(key + KEY_MSG_TEMP, value);
                    return;
                }
                append(value, suffix);
            }
            return;
        }
        if (node instanceof JSONArray) {
            JSONArray array = (JSONArray) node;
            for (int i = 0; i < array.length(); i++) {
                append(array.get(i), suffix);
            }
        }
    }

    public static boolean isTargetKey(String key) {
        for (String targetKey : targetKeys) {
            if (targetKey.equals(key)) {
                return true;
            }
        }
        return false;
    }

    public static String parseHeaderErrorCode(Object source) {
        if (source == null) {
            return null;
        }
        // In the map form, the first entry whose key matches case-insensitively decides the
        // result, and only the first string in its value list is examined.
        if (source instanceof Map) {
            for (Object item : ((Map) source).entrySet()) {
                Map.Entry entry = (Map.Entry) item;
                if (entry != null) {
                    // Only the first list value is used.
                    if (HEADER_ERROR_CODE_KEY.equalsIgnoreCase((String) entry.getKey())) {
                        List values = (List) entry.getValue();
                        if (values != null && !values.isEmpty()) {
                            String value = (String) values.get(0);
                            if (!TextUtils.isEmpty(value)) {
                                String[] parts = value.split(",");
                                if (parts == null || parts.length <= 0) {
                                    return null;
                                }
                                // The last comma-separated part is the code. "E1,E2,E42" yields
                                // "E42". "42," yields "42", because split drops trailing empty
                                // strings. "," yields an empty array and so null.
                                return parts[parts.length - 1];
                            }
                        }
                        return null;
                    }
                }
            }
            return null;
        }
        if (!(source instanceof Headers)) {
            return null;
        }
        String errorCode = null;
        Headers headers = (Headers) source;
        if (headers.names() == null || headers.names().isEmpty()) {
            return null;
        }
        // The name is matched case-insensitively. headers.get returns the last value OkHttp holds
        // for that name, which is then split on commas in the same way as the map form.
        for (String header : headers.names()) {
            if (HEADER_ERROR_CODE_KEY.equalsIgnoreCase(header)) {
                header = headers.get(header);
                if (!TextUtils.isEmpty(header)) {
                    String[] parts = header.split(",");
                    if (parts != null && parts.length > 0) {
                        errorCode = parts[parts.length - 1];
                    }
                }
            }
        }
        return errorCode;
    }

    public static String rspMsgAppendCode(Context context, String response, String code) {
        // An empty response or code returns the response unchanged. Otherwise the suffix is built
        // from the error-code string resource with the code passed as its argument.
        if (!(TextUtils.isEmpty(response) || TextUtils.isEmpty(code))) {
            String suffix = LanguageUtil.getString(context, R.string.nd_union_error_code, code);
            try {
                JSONObject object = new JSONObject(response);
                append(object, suffix);
                return object.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return response;
            }
        }
        return response;
    }
}
