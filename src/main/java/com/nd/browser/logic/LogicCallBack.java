package com.nd.browser.logic;

/**
 * Carries a LogicHandler's answer back to the page.
 */
public interface LogicCallBack {
    void onCallBack(String data);
}
