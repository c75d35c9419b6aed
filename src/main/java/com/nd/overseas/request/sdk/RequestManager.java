/*
 * Gives the process one shared entry point that forwards HTTP requests and cancellations to a
 * single HttpDelegate, and picks the OkHttp byte transport when the SDK app info enables it.
 */
package com.nd.overseas.request.sdk;

import android.content.Context;

import com.nd.overseas.internal.NdSdkFacade;

import java.util.HashMap;

public class RequestManager {
    private static RequestManager instance;
    /**
     * Static, but assigned only in the private constructor, so it is set once getInstance first
     * builds the singleton.
     */
    private static HttpDelegate handler;

    private RequestManager() {
        handler = new HttpDelegate();
    }

    public static RequestManager getInstance() {
        // The outer check skips locking once the instance exists, and the inner check stops two
        // threads that both saw null from each building one.
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null)
                    instance = new RequestManager();
            }
        }
        return instance;
    }

    public int request(String url, RequestConfig cfg, HashMap<String, Object> data, RequestHandler bh, Context context) {
        return handler.request(url, cfg, data, bh, context);
    }

    public int requestBytes(String url, int method, byte[] data, RequestConfig cfg, HashMap<String, Object> baseParams,
                            RequestHandler bh, Context context) {

        // Use the OkHttp transport when the app info enables it
        if (null != NdSdkFacade.getInstance().getAppInfo() && NdSdkFacade.getInstance().getAppInfo().isOkHttp()) {
            return handler.requestBytesByOkHttp(url, method, data, cfg, baseParams, bh, context);
        } else {
            return handler.requestBytes(url, method, data, cfg, baseParams, bh, context);
        }
    }

    public void cancel(int id, RequestHandler requestHandler) {
        handler.cancel(id, requestHandler);
    }

}
