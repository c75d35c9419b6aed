package com.nd.browser.jsbridge;

/**
 * Native side of one JS bridge call: the page's data, and the function that answers the page.
 */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
