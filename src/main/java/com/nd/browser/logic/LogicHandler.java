package com.nd.browser.logic;

/**
 * A host-registered JS handler (NDBrowser.registerLogic): gets the page's data, answers through the callback.
 */
public interface LogicHandler {
    void handler(String data, LogicCallBack callBack);
}
