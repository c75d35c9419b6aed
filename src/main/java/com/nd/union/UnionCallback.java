/*
 * Base for every result listener in the SDK. Subclasses implement callback(resultCode, data). The
 * message, result code, union error code and channel flag live on the listener object, so a caller
 * can set them before invoking callback and the receiver can read them inside it.
 */
package com.nd.union;

/**
 * 联运sdk的结果回调: callback 收到结果码和数据, 其余成员带上提示信息、渠道结果码和联运错误码
 */
public abstract class UnionCallback<T> {

    /**
     * Until a setter runs, message is null, both codes are 0 and channelCallback is false.
     */
    private String message;
    private int resultCode;
    private int unionErrorCode;
    private boolean channelCallback;

    public abstract void callback(int resultCode, T data);

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Sets both codes at once; DeviceLoginCallback copies a finished request's codes onto the next
     * listener this way.
     */
    public void setErrorCode(int resultCode, int unionErrorCode) {
        this.resultCode = resultCode;
        this.unionErrorCode = unionErrorCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getUnionErrorCode() {
        return unionErrorCode;
    }

    public void setUnionErrorCode(int unionErrorCode) {
        this.unionErrorCode = unionErrorCode;
    }

    public boolean isChannelCallback() {
        return channelCallback;
    }

    public void setChannelCallback(boolean channelCallback) {
        this.channelCallback = channelCallback;
    }
}
