/*
 * Builds a string from a byte array by applying a decoded format pattern to each byte in turn
 * under Locale.US, so the output does not change with the device locale. decodeString uses the
 * same pairwise XOR scheme as the other helpers, with its own constants.
 */
package com.telriren.android.shell.common;

import java.util.Locale;

public class HexUtil {
    // Decodes an obfuscated hex-encoded string constant
    private static String decodeString(String s, int i) {
        String result = "";
        try {
            String key = "";
            String text = s;
            int len = text.length() / 2;
            char[] chars_text = text.toCharArray();
            byte[] bytes = new byte[len];
            for (int i1 = 0; i1 < len; i1++) {
                bytes[i1] = (byte) ((key.indexOf(chars_text[i1 * 2]) << 4) | (key.indexOf(chars_text[i1 * 2 + 1])));
            }

            // For i = 65 (0x41), k = 0x41 ^ 0x48 = 0x09; the first byte is XORed with 0x9.
            byte k = (byte) (i ^ 0x48);
            bytes[0] = (byte) (bytes[0] ^ 0x9);
            byte r = bytes[0];
            for (int i2 = 1; i2 < bytes.length; i2++) {
                bytes[i2] = (byte) (r ^ bytes[i2] ^ k);
                r = bytes[i2];
            }
            result = new String(bytes, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String toHexString(byte[] bytes) {
        // Output is the per-byte formatted pieces joined in array order; an empty array gives an
        // empty string and a null array throws.
        StringBuilder stringBuilder = new StringBuilder();
        // Byte.valueOf boxes the signed byte, so the format pattern receives values from -128 to
        // 127.
        for (int i = 0; i < bytes.length; i++)
            stringBuilder.append(String.format(Locale.US, decodeString("", 65), new Object[]{Byte.valueOf(bytes[i])}));
        return stringBuilder.toString();
    }
}
