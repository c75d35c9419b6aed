package com.lorriria.av.sig;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Room/PTT ticket for the voice engine: "appId|roomId|openId|expireSeconds|signature", signed with
 * the app key (HMAC-SHA256, Base64). The engine reads the plain fields to see that the ticket names
 * its app, user and room; the key stays with the app and its server.
 */
public class AuthBuffer {
    /** A ticket is valid this long after it is made. */
    private static final long VALID_SECONDS = 24 * 60 * 60;

    private static final AuthBuffer INSTANCE = new AuthBuffer();

    public static AuthBuffer getInstance() {
        return INSTANCE;
    }

    /**
     * @return the ticket, or null when the key or user is missing (no ticket can be signed)
     */
    public byte[] genAuthBuffer(int appId, String roomId, String openId, String key) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(openId)) {
            return null;
        }
        String fields = appId + "|" + (roomId == null ? "" : roomId) + "|" + openId + "|"
                + (System.currentTimeMillis() / 1000 + VALID_SECONDS);
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String sign = Base64.encodeToString(mac.doFinal(fields.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            return (fields + "|" + sign).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
