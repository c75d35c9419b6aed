package com.nd.overseas.sdk;

/**
 * Result callback of the account SDK: callback(code, result), 0 meaning success. Before calling
 * back, a request leaves the server's message (getResult) and its raw error code
 * (getCommonErrorCode) on the listener; a closed screen marks its listener destroyed.
 */
public abstract class NdCallbackListener<T> {
    private String result;
    private String commonErrorCode;
    private boolean destroyed;

    public abstract void callback(int code, T result);

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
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
