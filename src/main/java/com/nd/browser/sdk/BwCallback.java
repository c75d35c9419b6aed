package com.nd.browser.sdk;

/**
 * Told when the browser opens and closes, and of the messages its pages send (JS sendMessage).
 */
public interface BwCallback {
    void onLaunch();

    void onClose();

    void sendMessage(String message);
}
