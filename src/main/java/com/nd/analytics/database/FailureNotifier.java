/*
 * Delivers a loader's failure code and message to its listener when run; EntityLoader posts it to
 * the UI thread.
 */
package com.nd.analytics.database;

class FailureNotifier implements Runnable {
    final EntityLoader loader;
    final int code;
    final String message;

    FailureNotifier(EntityLoader entityLoader, int code, String message) {
        this.loader = entityLoader;
        this.code = code;
        this.message = message;
    }

    public void run() {
        if (this.loader.listener != null) {
            this.loader.listener.onFailure(this.code, this.message);
        }
    }
}
