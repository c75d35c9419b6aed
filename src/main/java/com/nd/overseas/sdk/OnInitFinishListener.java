/*
 * Callback with no arguments, called once initialization has finished.
 */
package com.nd.overseas.sdk;

public interface OnInitFinishListener {
    void onInitFinish();
}
