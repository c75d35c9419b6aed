/*
 * Receives the result of the UnionGameSDK.init call started by ChannelAdapter.ChannelInit and
 * writes ChannelAdapter's shared init flags. On success it starts a pending login. It then
 * requests the device id and hands that id to Cocos2dxHelper and MyAppsFlyer.
 */
package com.Tq.CQ2ClientAndroid;

import com.Tq.C3Engine.Cocos2dxHelper;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;

class ChannelInitCallback extends UnionCallback<Void> {

    @Override
    public void callback(int code, Void v) {
        BaseCode.LogMsg("==ChannelInit callback code=" + code);
        // Only code 0 sets the init code to 1. The device-id request below runs whatever the code
        // is.
        if (code == 0) {
            ChannelAdapter.m_nInitCode = 1;
        } else {
            ChannelAdapter.m_nInitCode = 0;
        }
        if (code == 0) {
            ChannelAdapter.bInitSDK = true;
            if (ChannelAdapter.bInitToLogin) {
                ChannelAdapter.ChannelLogin();
            }
        }
        UnionGameSDK.getUniDeviceId(ChannelAdapter.sContext ,new UnionCallback<String>() {
            @Override
            public void callback(int i, String s) {
                Cocos2dxHelper.SetDeviceID(s);
                // 设置afid
                MyAppsFlyer.MyAFEventSetCustomerUserId(s);
            }
        });
    }
}
