/*
 * Passes every customer-center callback code to native, tagged SET_CUSTOMER_CENTER_CALLBACK; if
 * the native call throws, the exception is caught and only logged.
 */
package com.Tq.CQ2ClientAndroid;

import com.Tq.C3Engine.RelayNative;
import com.nd.union.UnionCallback;

class CustomerCenterCallback extends UnionCallback<Void> {
    @Override
    public void callback(int code, Void v) {
        try {
            RelayNative.nativeChannelCommonSdkOnExtraData(code, "SET_CUSTOMER_CENTER_CALLBACK");
        } catch (Exception e) {
            BaseCode.LogMsg("extraAction ACTION_OPEN_CUSTOMER_SERVICE_CENTER_WITHOUT_LOGIN_V2: error"+e.getMessage());
        }
    }
}
