package com.nd.union.request;

import com.nd.union.UnionCallback;
import com.nd.union.util.ThreadUtils;

class UiThreadCallback extends UnionCallback<String> {
    final UnionCallback callback;

    UiThreadCallback(UnionCallback callback) {
        this.callback = callback;
    }

    /**
     * Delivers the result on the UI thread instead of the calling thread.
     */
    @Override
    public void callback(int code, String data) {
        ThreadUtils.runOnUiThread(new UiThreadRunnable(UiThreadCallback.this, code, data));
    }
}
