package com.nd.tool.share;

/**
 * Result of a share: success, cancel, termination, or an error code from
 * {@link com.nd.tool.share.model.ShareError}.
 */
public interface ShareCallback {

    void onSuccess();

    void onCancel();

    void onTerminate();

    void onError(int code);
}
