package com.nd.overseas.util;

import android.content.Context;

import java.util.UUID;

/**
 * Starts a login transaction: each login attempt gets one id, sent with its analytics events
 * so they can be told apart.
 */
public class SdkInitializer {
    private static String transactionId;

    public static synchronized void init(Context context) {
        transactionId = UUID.randomUUID().toString();
    }

    public static String getTransId() {
        return transactionId;
    }

    public static String getTransactionId() {
        return transactionId;
    }
}
