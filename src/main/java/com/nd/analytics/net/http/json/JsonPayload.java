package com.nd.analytics.net.http.json;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * A server answer read as a JSON object (an empty one when the bytes are no JSON object).
 */
public class JsonPayload {
    private JSONObject json;

    public JsonPayload(byte[] data) {
        try {
            json = new JSONObject(new String(data, StandardCharsets.UTF_8));
        } catch (Exception e) {
            json = new JSONObject();
        }
    }

    /** The key's value as text, null when it is missing. */
    public String getString(String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    public long getLong(String key) {
        return json.optLong(key);
    }

    public String toJsonString() {
        return json.toString();
    }
}
