/*
 * Turns the SDK's account-switch result into one native switch-account call, mirroring
 * LoginCallback. Each string starts as a single space, so a null accountId, token or extra reaches
 * native as a space. A failing code or null user info sends status 0 with placeholders. Success
 * sends status 1 with the account id, the SDK app id, the token and the extra.
 */
package com.Tq.CQ2ClientAndroid;

import com.Tq.C3Engine.RelayNative;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.model.UnionUserInfo;

class SwitchAccountCallback extends UnionCallback<UnionUserInfo> {

    @Override
    public void callback(int code, UnionUserInfo data) {
        String accountId, partnerUid,partnerAccount, accessToken, accessTokenSecret, accountName;
        accountId = " ";
        partnerUid = " ";
        partnerAccount = " ";
        accessToken = " ";
        accessTokenSecret = " ";
        accountName = " ";
        // Failure fills the same argument positions with partnerUid, partnerAccount and
        // accessToken, all still single spaces.
        if (code != 0 || data == null) {
            try {
                RelayNative.nativeChannelCommonSdkOnSwitchAccount(0, accountId, partnerUid, partnerAccount, accessToken);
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

            // The name passed to native is the SDK's app id rather than anything from the switched
            // account's info.
            accountName = UnionGameSDK.getAppId();

            BaseCode.LogMsg(("==Switch accountId="+accountId));
            // Only placeholders are logged for the token and extra, never their values.
            BaseCode.LogMsg(("==Switch accessToken=<hidden>"));
            BaseCode.LogMsg(("==SwitchaccessTokenSecret=<hidden>"));
            BaseCode.LogMsg(("==Switch accountName="+accountName));

            // A failing native call is logged under the same "OnLogin" text the login callback
            // uses, and nothing is retried.
            try {
                RelayNative.nativeChannelCommonSdkOnSwitchAccount(1, accountId, accountName, accessToken, accessTokenSecret);
                return;
            } catch (Exception e) {
                BaseCode.LogMsg("OnLogin: error"+e.getMessage());
            }
        }
    }
}
