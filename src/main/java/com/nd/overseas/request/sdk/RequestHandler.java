/*
 * Routes messages posted to the given Looper's queue to at most one of four optional listeners,
 * chosen by msg.what, and runs that listener on the Looper's thread. For every kind, arg1 carries
 * the request id and arg2 a code, while data and error messages also carry a payload in obj. Each
 * setter replaces the single listener of its kind, and a message that arrives while its listener
 * is unset is dropped.
 */
package com.nd.overseas.request.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class RequestHandler extends Handler {
    private ResultCallback2 resultCallback;
    private ProgressCallback progressCallback;
    private DataCallback dataCallback;
    private ErrorCallback errorCallback;

    public interface ProgressCallback {
        void onProgress(int requestId, int httpCode);
    }

    public interface ResultCallback2 {
        void onResult(int requestId, int code);
    }

    public interface DataCallback {
        void onData(int requestId, int httpCode, Object data);
    }

    public interface ErrorCallback {
        void onError(int requestId, int code, Exception e);
    }

    public RequestHandler(Looper looper) {
        super(looper);
    }

    public void setResultCallback(ResultCallback2 resultCallback) {
        this.resultCallback = resultCallback;
    }

    public void setProgressCallback(ProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    public void setDataCallback(DataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    public void setErrorCallback(ErrorCallback callback) {
        this.errorCallback = callback;
    }

    // msg.what: -1 error, 0 result, 1 progress, 3 data; other values are ignored
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (resultCallback != null) {
                    resultCallback.onResult(msg.arg1, msg.arg2);
                }
                break;
            case 1:
                if (progressCallback != null) {
                    progressCallback.onProgress(msg.arg1, msg.arg2);
                }
                break;
            case 3:
                if (dataCallback != null) {
                    // obj is passed on without a cast, so a data message may carry any type or
                    // null.
                    dataCallback.onData(msg.arg1, msg.arg2, msg.obj);
                }
                break;
            case -1:
                if (errorCallback != null) {
                    // This cast needs an error message's obj to be an Exception or null; any other
                    // type throws ClassCastException on the Looper thread.
                    errorCallback.onError(msg.arg1, msg.arg2, (Exception) msg.obj);
                }
                break;
        }
    }
}
