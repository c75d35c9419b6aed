/*
 * Calls the native method n0 with a code and an argument. When the first call fails with
 * UnsatisfiedLinkError, it loads the native library and retries once. Any other failure, or a
 * failed retry, is turned into error info by BlackBoxBase and reported as NATIVE_CALL_FAILED, and
 * the call returns null. decodeString supplies the library name.
 */
package com.telriren.android.shell.common;

import org.json.JSONObject;

public class HelperJNI {
    public static native Object n0(int code, Object arg);

    public static Object invokeNative(int code, Object arg) {
        Object result;
        try {
            result = n0(code, arg);
        } catch (Throwable error) {
            JSONObject errorInfo;
            if (error instanceof UnsatisfiedLinkError) {
                // The native library was not loaded yet: load it and retry once
                try {
                    System.loadLibrary(decodeString("", 10));
                    result = n0(code, arg);
                    return result;
                } catch (Throwable retryError) {
                    errorInfo = BlackBoxBase.buildErrorInfo(retryError);
                }
            } else {
                errorInfo = BlackBoxBase.buildErrorInfo(error);
            }

            // Every failure path returns null, so callers cannot tell a failure from a native call
            // that itself returned null.
            result = null;
            BlackBoxBase.reportError(BlackBoxBase.ResultCode.NATIVE_CALL_FAILED, errorInfo);
        }

        return result;
    }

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

            // Same scheme as in BlackBoxTask but with k = i ^ 0x12 and the first byte XORed with
            // 0x36; for i = 10, k = 0x0a ^ 0x12 = 0x18.
            byte k = (byte) (i ^ 0x12);
            bytes[0] = (byte) (bytes[0] ^ 0x36);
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
}
