/*
 * Delivers a UnionCallback's result on the UI thread: callback() posts a runnable through
 * ThreadUtils, which passes this wrapper's message and error codes to the wrapped callback and
 * then calls it.
 */
package com.nd.union.request;

import com.nd.union.UnionCallback;
import com.nd.union.util.ThreadUtils;

class UiThreadCallback<T> extends UnionCallback<T> {

    final UnionCallback<T> callback;

    UiThreadCallback(UnionCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void callback(int code, T ret) {

        ThreadUtils.runOnUiThread(new CallbackRunnable(code, ret));
    }

    //运行在主线程
    private class CallbackRunnable implements Runnable {

        private int code;
        private T ret;

        CallbackRunnable(int code, T ret) {
            this.code = code;
            this.ret = ret;
        }

        @Override
        public void run() {

            // The message and codes are read when the runnable runs, not when callback() was
            // called. They are set before the wrapped callback is invoked, so it can read them
            // through its own getters.
            callback.setMessage(getMessage());
            callback.setErrorCode(getResultCode(), getUnionErrorCode());
            callback.callback(code, ret);
        }
    }
}
