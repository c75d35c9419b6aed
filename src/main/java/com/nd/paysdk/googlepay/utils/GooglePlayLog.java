/*
 * Prefixes a tag to a message, as in "GooglePlayPay: msg", and passes it to Logger as a debug
 * entry.
 */
package com.nd.paysdk.googlepay.utils;

import com.nd.paysdk.log.Logger;

/**
 * Google Play 支付日志，写入支付sdk日志
 */
public class GooglePlayLog {
    public static final String GOOGLE_PLAYPAY = "GooglePlayPay";

    public static void log(String tag, String msg) {
        Logger.d("%s: %s", tag, msg);
    }
}
