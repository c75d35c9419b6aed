/*
 * Receives the invitation code from the deep-link component and moves further processing to the UI
 * thread through InvitationCodeRunnable.
 */
package com.nd.union.impl;

import android.content.Context;

import com.nd.union.UnionCallback;
import com.nd.union.util.ThreadUtils;

class InvitationCodeCallback extends UnionCallback<String> {
    final ChannelSdkBase owner;
    final Context context;

    InvitationCodeCallback(final ChannelSdkBase owner,
            final Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void callback(int i, final String invitationCode) {
        // The result code is not checked; the string is handed on unchanged.
        ThreadUtils.runOnUiThread(new InvitationCodeRunnable(this,
                invitationCode));
    }
}
