/*
 * One boolean method, so the caller learns success or failure with no error detail.
 */
package com.nd.paysdk;

/**
 * 初始化结果回调
 */
public interface CallBack {
    void callback(boolean success);
}
