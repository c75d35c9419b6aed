package com.nd.overseas.util.serect;

import android.util.Base64;

/**
 * Bytes as text: Base64 without line breaks.
 */
public class ByteStringEncoder {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
