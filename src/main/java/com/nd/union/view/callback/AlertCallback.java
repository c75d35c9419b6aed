package com.nd.union.view.callback;

/**
 * AlertDialog 确认按钮的回调; closable tells whether the dialog closes after confirm
 */
public interface AlertCallback {
    void confirm();

    boolean closable();
}
