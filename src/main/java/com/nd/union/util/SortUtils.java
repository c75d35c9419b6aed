/*
 * Turns parameters into a "key=value&key=value" string ordered by key. Input can be a sorted map,
 * a JSON object or a flat list of key/value pairs. The JSON and list forms copy entries into a
 * TreeMap, whose String order is ASCII order for ASCII keys. They then call the SortedMap version,
 * which joins the entries and optionally drops empty values.
 */
package com.nd.union.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SortUtils {

    /**
     * 提交参数需按参数名的ASCII码顺序排序
     *
     * @param sortMap 默认asc升序
     */
    public static String getParamsAsciiAsc(SortedMap<String, Object> sortMap, boolean needSubKeyEmpty) {
        String paramsStr = "";
        if (sortMap == null || sortMap.size() == 0) return paramsStr;

        Iterator<Map.Entry<String, Object>> it = sortMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = it.next();
            // A value is dropped only when String.valueOf gives an empty string, so a null value
            // is kept as "null". Example: {a=1, b="", c=3} gives "a=1&c=3" with the flag on and
            // "a=1&b=&c=3" with it off.
            if (needSubKeyEmpty && TextUtils.isEmpty(String.valueOf(entry.getValue())))
                continue;
            // The separator depends on what has already been written, so a skipped entry leaves no
            // extra "&".
            if (paramsStr.length() > 0)
                paramsStr += "&";
            paramsStr += entry.getKey() + "=" + entry.getValue();
        }

        return paramsStr;
    }

    public static String getParamsAsciiAscFilterMsgTemp(JSONObject jsonObject, boolean needSubKeyEmpty) {
        if (jsonObject == null) return "";
        TreeMap<String, Object> sortMap = new TreeMap<String, Object>();
        Iterator keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            // Top-level keys ending in "_MSG_TEMP" are dropped, and the matching top-level key
            // keeps its own value.
            if (!TextUtils.isEmpty(key) && key.endsWith("_MSG_TEMP")) {
                continue;
            }
            // A key whose value cannot be read is skipped by the empty catch.
            try {
                Object value = jsonObject.get(key);
                // A nested JSONObject is flattened one level: its keys join the same map and the
                // parent key is left out. A name present at both levels keeps whichever was put
                // last.
                if (value != null && value instanceof JSONObject) {
                    JSONObject extData = (JSONObject) value;
                    Iterator keys1 = extData.keys();
                    while (keys1.hasNext()) {
                        String key1 = (String) keys1.next();
                        // Inside a nested object, a sibling "<key>_MSG_TEMP" replaces the key's
                        // value, e.g. {"ext":{"a":"x","a_MSG_TEMP":"y"}} puts a=y.
                        if (extData.has(key1 + "_MSG_TEMP")) {
                            Object msgTemp = extData.opt(key1 + "_MSG_TEMP");
                            if (msgTemp != null) {
                                sortMap.put(key1, msgTemp);
                            } else {
                                sortMap.put(key1, extData.get(key1));
                            }
                        } else {
                            sortMap.put(key1, extData.get(key1));
                        }
                    }
                } else {
                    sortMap.put(key, jsonObject.get(key));
                }
            } catch (JSONException e) {

            }
        }
        return getParamsAsciiAsc(sortMap, needSubKeyEmpty);
    }

    /**
     * Flattens nested objects the same way as the MSG_TEMP variant, but drops no keys and replaces
     * no values.
     */
    public static String getParamsAsciiAsc(JSONObject jsonObject, boolean needSubKeyEmpty) {
        if (jsonObject == null) return "";
        TreeMap<String, Object> sortMap = new TreeMap<String, Object>();
        Iterator keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            try {
                Object value = jsonObject.get(key);
                if (value != null && value instanceof JSONObject) {
                    JSONObject extData = (JSONObject) value;
                    Iterator keys1 = extData.keys();
                    while (keys1.hasNext()) {
                        String key1 = (String) keys1.next();
                        sortMap.put(key1, extData.get(key1));
                    }
                } else {
                    sortMap.put(key, jsonObject.get(key));
                }
            } catch (JSONException e) {

            }
        }
        return getParamsAsciiAsc(sortMap, needSubKeyEmpty);
    }

    public static String getParamsAsciiAsc(ArrayList<String> keyValArray, boolean needSubKeyEmpty) {
        String paramsStr = "";
        if (keyValArray == null || keyValArray.size() == 0) return paramsStr;
        TreeMap<String, Object> sortMap = new TreeMap<String, Object>();
        // Even positions hold keys and the next position holds the value. An odd-length list
        // throws at get(i + 1), and a repeated key keeps its last value.
        for (int i = 0; i < keyValArray.size(); i += 2) {
            sortMap.put(keyValArray.get(i), keyValArray.get(i + 1));
        }
        return getParamsAsciiAsc(sortMap, needSubKeyEmpty);
    }
}
