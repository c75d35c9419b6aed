/*
 * Gives HttpDelegate the timeouts to use and receives the body it read. Only classes in this
 * package can fill it.
 */
package com.nd.overseas.request.sdk;

/**
 * Per-request settings and, once the answer has come, its body.
 */
public class RequestConfig {
    private byte[] responseData;
    /**
     * Milliseconds: 15 s to connect and 30 s to read; with no setter shown, these values stay
     * fixed.
     */
    private int connectTimeout = 15000;
    private int readTimeout = 30000;

    public RequestConfig() {
    }

    public byte[] getResponseData() {
        return responseData;
    }

    void setResponseData(byte[] responseData) {
        this.responseData = responseData;
    }

    int getConnectTimeout() {
        return connectTimeout;
    }

    int getReadTimeout() {
        return readTimeout;
    }
}
