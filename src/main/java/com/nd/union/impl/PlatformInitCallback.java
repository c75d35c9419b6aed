/*
 * Final step of init: receives the channel SDK's init result and forwards its message, error codes
 * and code to the wrapped callback, which is init's loadCallback.
 */
package com.nd.union.impl;

import android.os.Bundle;
import android.util.Log;

import com.nd.union.UnionCallback;

class PlatformInitCallback extends UnionCallback<String> {
    final DeviceTokenCallback deviceTokenCallback;

    PlatformInitCallback(final DeviceTokenCallback deviceTokenCallback) {
        this.deviceTokenCallback = deviceTokenCallback;
    }

    @Override
    public void callback(int i, String s) {
        Log.d("hwsdk", "initPlatformSdk->code=" + i + ",msg=" + s);
        // Only a successful init sends setFcmParam with the app id and numeric platform id;
        // failures are forwarded without it.
        if (i == 0) {
            Bundle bundle = new Bundle();
            bundle.putString("appId", deviceTokenCallback.owner.getAppId());
            bundle.putInt("platformId",
                    deviceTokenCallback.owner.getChargePlatform());
            deviceTokenCallback.owner.sendMessage(deviceTokenCallback.context,
                    "setFcmParam", bundle, null);
        }
        deviceTokenCallback.callback.setMessage(s);
        deviceTokenCallback.callback.setErrorCode(getResultCode(), getUnionErrorCode());
        deviceTokenCallback.callback.callback(i, null);
    }
}
