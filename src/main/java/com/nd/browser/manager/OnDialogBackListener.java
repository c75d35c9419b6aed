package com.nd.browser.manager;

/**
 * Told once the last browser dialog has closed.
 */
public interface OnDialogBackListener {
    void onFinish();
}
