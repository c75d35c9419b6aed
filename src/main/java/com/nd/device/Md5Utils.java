/*
 * Stateless MD5 hex helper; device ids are derived with it.
 */
package com.nd.device;

import java.security.MessageDigest;

/**
 * MD5 工具
 */
public class Md5Utils {

    /**
     * Lower-case hex MD5 of the UTF-8 text; "" for null.
     */
    public static String getMD5(String content) {
        if (content == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte becomes two hex digits, high nibble first: 0xA5 gives "a5". The masks
                // stop negative bytes from sign-extending.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
