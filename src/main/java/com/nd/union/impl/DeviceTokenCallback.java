/*
 * Continues init once device-token registration reports back. It holds the context, the channel
 * config and the wrapped init callback, which PlatformInitCallback later reads through its
 * reference to this object.
 */
package com.nd.union.impl;

import android.content.Context;
import android.util.Log;

import com.nd.union.UnionCallback;

import org.json.JSONObject;

class DeviceTokenCallback extends UnionCallback<Void> {
    final ChannelSdkBase owner;
    final Context context;
    final JSONObject config;
    final UnionCallback callback;

    DeviceTokenCallback(final ChannelSdkBase owner_, final Context context,
            final JSONObject config_, final UnionCallback callback_) {
        owner = owner_;
        this.context = context;
        config = config_;
        callback = callback_;
    }

    @Override
    public void callback(int i, Void aVoid) {
        // The code is only logged; platform SDK init proceeds whatever the result.
        Log.d("hwsdk", "initDeviceToken->code=" + i);
        owner.initPlatformSdk(context, config, new PlatformInitCallback(this));
    }
}
