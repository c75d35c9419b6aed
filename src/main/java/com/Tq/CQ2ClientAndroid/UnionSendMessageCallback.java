/*
 * Holds the activity it was built with and only logs the status code it receives, tagged as a
 * UnionGameSDK.sendMessage result.
 */
package com.Tq.CQ2ClientAndroid;

import com.nd.union.UnionCallback;

class UnionSendMessageCallback extends UnionCallback<Void> {

    final CQ2ClientActivity activity;

    UnionSendMessageCallback(CQ2ClientActivity activity) {
        this.activity = activity;
    }

    public void callback(int code, Void message) {
        com.Tq.CQ2ClientAndroid.BaseCode.LogMsg(String.format("UnionGameSDK.sendMessage ret:%d", code));
    }
}
