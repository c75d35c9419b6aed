/*
 * Hands the loaded entity list to the loader's listener when run; EntityLoader posts it to the UI
 * thread.
 */
package com.nd.analytics.database;

import java.util.List;

class SuccessNotifier implements Runnable {
    final EntityLoader loader;
    final List entities;

    SuccessNotifier(EntityLoader entityLoader, List entities) {
        this.loader = entityLoader;
        this.entities = entities;
    }

    public void run() {
        if (this.loader.listener != null) {
            this.loader.listener.onSuccess(this.entities);
        }
    }
}
