/*
 * Implements ShareCallback with empty handlers, so every share outcome, including errors, is
 * ignored.
 */
package com.Tq.CQ2ClientAndroid;

import com.nd.tool.share.ShareCallback;

class ShareNoopCallbackA implements ShareCallback {

    public void onSuccess() {

    }

    public void onCancel() {

    }

    public void onTerminate() {

    }

    public void onError(int code) {
    }
}
