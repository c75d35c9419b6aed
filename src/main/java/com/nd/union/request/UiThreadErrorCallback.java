/*
 * Moves delivery to the UI thread by posting each result as an ErrorReportRunnable. That runnable
 * reads this instance's codes and message only when it runs.
 */
package com.nd.union.request;

import com.nd.union.UnionCallback;
import com.nd.union.util.ThreadUtils;

class UiThreadErrorCallback extends UnionCallback<String> {
    final UnionCallback callback;

    UiThreadErrorCallback(UnionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void callback(int code, String data) {
        ThreadUtils.runOnUiThread(new ErrorReportRunnable(UiThreadErrorCallback.this, code, data));
    }
}
