/*
 * Posts each result to the UI thread through NullableMessageRunnable. That runnable forwards only
 * the message and tolerates a null wrapped callback.
 */
package com.nd.union.request;

import com.nd.union.UnionCallback;
import com.nd.union.util.ThreadUtils;

class UiThreadMessageCallback extends UnionCallback<String> {
    final UnionCallback callback;

    UiThreadMessageCallback(UnionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void callback(int code, String data) {
        ThreadUtils.runOnUiThread(new NullableMessageRunnable(UiThreadMessageCallback.this, code, data));
    }
}
