/*
 * UI-thread half of UiThreadMessageCallback. It forwards code and data with the owner's message to
 * the wrapped callback and does nothing when that callback is null. Unlike ErrorReportRunnable, it
 * does not copy error codes.
 */
package com.nd.union.request;

class NullableMessageRunnable implements Runnable {
    final UiThreadMessageCallback owner;
    final int code;
    final String data;

    NullableMessageRunnable(UiThreadMessageCallback owner, int code, String data) {
        this.owner = owner;
        this.code = code;
        this.data = data;
    }

    public void run() {
        if (this.owner.callback != null) {
            this.owner.callback.setMessage(this.owner.getMessage());
            this.owner.callback.callback(this.code, this.data);
        }
    }
}
