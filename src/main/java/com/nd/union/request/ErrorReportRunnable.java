/*
 * Runs on the UI thread for UiThreadErrorCallback. It copies the owner's result code, error code
 * and message onto the wrapped callback, then forwards code and data. The wrapped callback is
 * dereferenced without a null check.
 */
package com.nd.union.request;

class ErrorReportRunnable implements Runnable {
    final UiThreadErrorCallback owner;
    final int code;
    final String data;

    ErrorReportRunnable(UiThreadErrorCallback owner, int code, String data) {
        this.owner = owner;
        this.code = code;
        this.data = data;
    }

    public void run() {
        this.owner.callback.setErrorCode(this.owner.getResultCode(), this.owner.getUnionErrorCode());
        this.owner.callback.setMessage(this.owner.getMessage());
        this.owner.callback.callback(this.code, this.data);
    }
}
