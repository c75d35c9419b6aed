/*
 * A ShareCallback whose four handlers are all empty: success, cancel, termination and error codes
 * are discarded.
 */
package com.Tq.CQ2ClientAndroid;

import com.nd.tool.share.ShareCallback;

class ShareNoopCallbackB implements ShareCallback {

    public void onSuccess() {

    }

    public void onCancel() {

    }

    public void onTerminate() {

    }

    public void onError(int code) {
    }
}
