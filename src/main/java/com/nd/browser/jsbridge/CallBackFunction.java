package com.nd.browser.jsbridge;

/**
 * Answers one JS bridge call; the page's callback gets the data.
 */
public interface CallBackFunction {
    void onCallBack(String data);
}
