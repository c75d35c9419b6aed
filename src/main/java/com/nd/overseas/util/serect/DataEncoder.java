package com.nd.overseas.util.serect;

import java.security.MessageDigest;

/**
 * The digest the account password is sent as: MD5, lower-case hex.
 */
public class DataEncoder {

    public static String encode(byte[] data) {
        try {
            return HexUtils.bytesToHex(MessageDigest.getInstance("MD5").digest(data)).toLowerCase();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
