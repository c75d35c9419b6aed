package com.nd.overseas.sdk;

/**
 * Result callback of the account SDK: callback(code, result), 0 meaning success. A request may
 * also leave its result and the server's error code on the listener, and a closed screen marks
 * its listener destroyed so late answers are dropped.
 */
public abstract class NdCallbackListener<T> {
    private T result;
    private String commonErrorCode;
    private boolean destroyed;

    public abstract void callback(int code, T result);

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public String getCommonErrorCode() {
        return commonErrorCode;
    }

    public void setCommonErrorCode(String commonErrorCode) {
        this.commonErrorCode = commonErrorCode;
    }

    public boolean isDestroy() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
    }
}
