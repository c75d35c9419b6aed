/*
 * A lazily built process-wide singleton hands out one OkHttpClient, so every caller shares its
 * connection pool and timeouts.
 */
package com.nd.net.utils;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 共享的 OkHttpClient (one connection pool for the SDK's requests)
 */
public class OkHttpManager {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile OkHttpManager instance;
    private OkHttpClient client;

    public static OkHttpManager getInstance() {
        if (instance == null) {
            synchronized (OkHttpManager.class) {
                if (instance == null) {
                    instance = new OkHttpManager();
                }
            }
        }
        return instance;
    }

    /**
     * The client is built on the first call, with 15 s connect and 30 s read and write timeouts.
     * Later calls return that same client.
     */
    public synchronized OkHttpClient getOkHttpClient(Context context) {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }
}
