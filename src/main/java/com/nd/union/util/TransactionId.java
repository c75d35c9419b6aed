/*
 * Holds one login transaction id, a fresh 32-character hex UUID on each generateLoginTransId call,
 * and "" before the first.
 */
package com.nd.union.util;

import android.content.Context;

import java.util.UUID;

/**
 * 登录流水号: 每次登录/切换账号前生成, 登录结果和统计带上它
 */
public class TransactionId {
    private static String loginTransId = "";

    public static synchronized void generateLoginTransId(Context context) {
        loginTransId = UUID.randomUUID().toString().replace("-", "");
    }

    public static synchronized String getLoginTransId() {
        return loginTransId;
    }
}
