/*
 * Applies a fetched invitation code on the UI thread: it stores the code on the channel, notifies
 * the subclass and the analytics helper, then starts analytics.
 */
package com.nd.union.impl;

import com.nd.union.analy.AnalyHelper;

class InvitationCodeRunnable implements Runnable {
    final InvitationCodeCallback invitationCodeCallback;
    final String invitationCode;

    InvitationCodeRunnable(
            final InvitationCodeCallback invitationCodeCallback,
            final String invitationCode) {
        this.invitationCodeCallback = invitationCodeCallback;
        this.invitationCode = invitationCode;
    }

    @Override
    public void run() {
        ChannelSdkBase owner = invitationCodeCallback.owner;
        owner.invitationCode = invitationCode;
        owner.onInvitationCodeLoaded(owner.invitationCode);
        AnalyHelper.setInvitationCode(owner.invitationCode);
        // Comes last because initAnalytics reads owner.invitationCode into the analytics extra.
        owner.initAnalytics(invitationCodeCallback.context);
    }
}
