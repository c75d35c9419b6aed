package com.nd.analytics.common.utils.sign;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * The text a signature is computed over: the top-level keys of a JSON object in sorted order as
 * key=value joined by '&', leaving out the signature's own key (matched exactly when caseSensitive,
 * else ignoring case) and null values.
 */
public class SignatureUtils {
    public static String sign(String json, boolean caseSensitive, String signKey) {
        try {
            JSONObject object = new JSONObject(json);
            List<String> keys = new ArrayList<>();
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                String key = it.next();
                boolean isSignKey = caseSensitive ? key.equals(signKey) : key.equalsIgnoreCase(signKey);
                if (!isSignKey && !object.isNull(key)) {
                    keys.add(key);
                }
            }
            Collections.sort(keys);
            StringBuilder sb = new StringBuilder();
            for (String key : keys) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(key).append('=').append(object.opt(key));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
