/*
 * Turns the SDK's login result into one native login call. Each string starts as a single space,
 * so a null accountId, token or extra reaches native as a space. A failing code or null user info
 * sends status 0 with those placeholders. Success sends status 1 with the account id, the SDK app
 * id, the token and the extra.
 */
package com.Tq.CQ2ClientAndroid;

import com.Tq.C3Engine.RelayNative;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.model.UnionUserInfo;

class LoginCallback extends UnionCallback<UnionUserInfo> {

    @Override
    public void callback(int code, UnionUserInfo data) {
        String accountId, partnerUid,partnerAccount, accessToken, accessTokenSecret, accountName;
        accountId = " ";
        partnerUid = " ";
        partnerAccount = " ";
        accessToken = " ";
        accessTokenSecret = " ";
        accountName = " ";
        // This branch passes partnerUid, partnerAccount and accessToken in the positions where
        // success passes accountName, accessToken and accessTokenSecret; all are single spaces
        // here.
        if (code != 0 || data == null) {
            try {
                RelayNative.nativeChannelCommonSdkOnLogin(0, accountId, partnerUid, partnerAccount, accessToken);
                return;
            } catch (Exception e) {
                BaseCode.LogMsg("OnLogin: error"+e.getMessage());
            }
        } else {
            if (data.accountId != null) {
                accountId = data.accountId;
            }
            if (data.token != null) {
                accessToken = data.token;
            }
            if (data.extra != null) {
                accessTokenSecret = data.extra;
            }

            // The account name is the SDK's app id, not a field of the user info.
            accountName = UnionGameSDK.getAppId();

            BaseCode.LogMsg(("==accountId="+accountId));
            // The token and extra values are never written to the log.
            BaseCode.LogMsg(("==accessToken=<hidden>"));
            BaseCode.LogMsg(("==accessTokenSecret=<hidden>"));
            BaseCode.LogMsg(("==accountName="+accountName));
            // If the native call throws, the error is logged and the callback ends; there is no
            // retry.
            try {
                RelayNative.nativeChannelCommonSdkOnLogin(1, accountId, accountName, accessToken, accessTokenSecret);
                return;
            } catch (Exception e) {
                BaseCode.LogMsg("OnLogin: error"+e.getMessage());
            }
        }
    }
}
