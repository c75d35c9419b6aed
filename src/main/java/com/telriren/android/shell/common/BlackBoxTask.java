/*
 * Turns a separator-delimited payload of result entries into code and message pairs and delivers
 * them to the callback held in FMAgent.mFMGetBlackBoxCodeCallback. notifyCallbacks builds a task
 * and calls getCodes. getCodes falls back to the base-class readPayload and readSignature when
 * either field is empty, then hands both to parseCodes, which matches each trimmed entry against
 * the ResultCode values. resolveStatus and resolveAltStatus map a single value against StatusCode
 * or AltStatus values, returning code -1 with a fallback message when nothing matches. Every
 * message is produced by decodeString.
 */
package com.telriren.android.shell.common;

import android.text.TextUtils;

import com.telriren.android.shell.FMAgent;

public class BlackBoxTask extends BlackBoxBase {

    private String payload;
    private String signature;

    public BlackBoxTask() {
    }

    public BlackBoxTask(String payload, String signature) {
        this.payload = payload;
        this.signature = signature;
    }

    // Splits the payload into entries and maps each one to a result code and message
    private StatusResult[] parseCodes(String payload, String signature) {
        // Returns null when payload or signature is empty, or when payload equals a decoded
        // sentinel; signature is only tested for emptiness and plays no other part in parsing.
        if (!TextUtils.isEmpty(payload) && !decodeString("", 0).equals(payload) && !TextUtils.isEmpty(signature)) {
            // Code and message are set before the loop, so an unmatched first entry gets -1 and
            // this default message; for parts ["x", CODE_101] the results are (-1, default) then
            // (101, its message).
            int code = -1;
            String separator = decodeString("", 38);
            String removedToken = decodeString("", 36);
            String ignoredToken = decodeString("", 0);
            // Both tokens are stripped from the whole payload before splitting, so they never
            // appear inside an entry; split treats the separator as a regular expression.
            String[] parts = payload.replace(removedToken, "").replace(ignoredToken, "").split(separator);
            String message = decodeString("", 2);
            int count = parts.length;
            // One result slot per split part, including parts that match no code, so the array
            // length always equals parts.length.
            StatusResult[] results = new StatusResult[count];

            for(int i = 0; i < count; ++i) {
                String item = parts[i].trim();
                if (item.equals(ResultCode.CODE_100.getCode())) {
                    message = decodeString("", 40);
                    code = 100;
                } else if (item.equals(ResultCode.CODE_101.getCode())) {
                    message = decodeString("", 53);
                    code = 101;
                } else if (item.equals(ResultCode.CODE_102.getCode())) {
                    message = decodeString("", 126);
                    code = 102;
                } else if (!item.equals(ResultCode.CODE_200_PRIMARY.getCode()) && !item.equals(ResultCode.CODE_200_PRIMARY_ALT.getCode())) {
                    if (item.equals(ResultCode.CODE_200_SECONDARY.getCode())) {
                        message = decodeString("", 47);
                        code = 200;
                    } else if (item.equals(ResultCode.CODE_200_TERTIARY.getCode())) {
                        message = decodeString("", 112);
                        code = 200;
                    } else if (item.equals(ResultCode.CODE_201.getCode())) {
                        message = decodeString("", 2);
                        code = 201;
                    } else if (item.equals(ResultCode.CODE_202.getCode())) {
                        message = decodeString("", 105);
                        code = 202;
                    } else if (item.equals(ResultCode.CODE_203.getCode())) {
                        message = decodeString("", 94);
                        code = 203;
                    } else if (item.equals(ResultCode.CODE_301.getCode())) {
                        message = decodeString("", 103);
                        code = 301;
                    } else if (item.equals(ResultCode.CODE_302.getCode())) {
                        message = decodeString("", 71);
                        code = 302;
                    } else if (item.equals(ResultCode.CODE_400.getCode())) {
                        message = decodeString("", 95);
                        code = 400;
                    }
                } else {
                    message = decodeString("", 77);
                    code = 200;
                }

                // Unmatched entries reuse the code and message of the previous entry
                results[i] = new StatusResult(code, message);
            }

            return results;
        } else {
            return null;
        }
    }

    // Decodes an obfuscated hex-encoded string constant
    private static String decodeString(String s, int i) {
        String result = "";
        try {
            String key = "";
            String text = s;
            // Each pair of characters yields one byte, the key positions of the first and second
            // characters becoming its high and low nibbles.
            int len = text.length() / 2;
            char[] chars_text = text.toCharArray();
            byte[] bytes = new byte[len];
            for (int i1 = 0; i1 < len; i1++) {
                bytes[i1] = (byte) ((key.indexOf(chars_text[i1 * 2]) << 4) | (key.indexOf(chars_text[i1 * 2 + 1])));
            }

            // The first byte is XORed with a fixed constant, and each later byte with the previous
            // decoded byte and k; for i = 38, k = 0x26 ^ 0x3e = 0x18.
            byte k = (byte) (i ^ 0x3e);
            bytes[0] = (byte) (bytes[0] ^ 0x7b);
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

    /**
     * Forwards one pair, skipped when no callback is registered or the message is empty; unlike
     * notifyCallbacks it does not catch exceptions thrown by the callback.
     */
    public static void dispatchResult(int code, String message) {
        if ( null != FMAgent.mFMGetBlackBoxCodeCallback && !TextUtils.isEmpty(message)) {
            FMAgent.mFMGetBlackBoxCodeCallback.onResult(code, message);
        }

    }

    /**
     * Does nothing without a registered callback; any Throwable, including one from the callback
     * itself, is swallowed, so once a callback throws, the remaining results are not delivered.
     */
    public static void notifyCallbacks(String payload, String signature) {
        try {
            if (null != FMAgent.mFMGetBlackBoxCodeCallback) {
                BlackBoxTask task = new BlackBoxTask(payload, signature);
                StatusResult[] results = task.getCodes();
                if (null != results) {
                    for (int i = 0; i < results.length; i++) {
                        FMAgent.mFMGetBlackBoxCodeCallback.onResult(results[i].code, results[i].message);
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    public StatusResult[] getCodes() {
        // If either field is empty, both are replaced by the base-class readers and stored, so a
        // task built with the no-argument constructor reads its own data and later calls reuse it.
        if (TextUtils.isEmpty(this.payload) || TextUtils.isEmpty(this.signature)) {
            this.payload = this.readPayload();
            this.signature = this.readSignature();
        }

        return this.parseCodes(this.payload, this.signature);
    }

    /**
     * Returns null for empty input; the three StatusCode matches all give code 200, each with its
     * own message.
     */
    public StatusResult resolveStatus(String value) {
        if (!TextUtils.isEmpty(value)) {
            int code = -1;
            String message = decodeString("", 80);
            if (value.equals(StatusCode.MATCH_PRIMARY.getCode())) {
                message = decodeString("", 79);
                code = 200;
            } else if (value.equals(StatusCode.MATCH_SECONDARY.getCode())) {
                message = decodeString("", 46);
                code = 200;
            } else if (value.equals(StatusCode.MATCH_TERTIARY.getCode())) {
                message = decodeString("", 19);
                code = 200;
            }

            // A value that matches none of the codes returns code -1 with this message.
            if (code == -1) {
                message = decodeString("", 22);
            }

            return new StatusResult(code, message);
        } else {
            return null;
        }
    }

    /**
     * Same pattern as resolveStatus with two AltStatus values; empty input returns null and
     * unmatched input returns code -1.
     */
    public StatusResult resolveAltStatus(String value) {
        if (!TextUtils.isEmpty(value)) {
            int code = -1;
            String message = decodeString("", 87);
            if (value.equals(AltStatusPrimary.MATCH.getCode())) {
                message = decodeString("", 36);
                code = 200;
            } else if (value.equals(AltStatusSecondary.MATCH.getCode())) {
                message = decodeString("", 40);
                code = 200;
            }

            if (code == -1) {
                message = decodeString("", 116);
            }

            return new StatusResult(code, message);
        } else {
            return null;
        }
    }

}
