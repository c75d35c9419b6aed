package com.nd.union.util;

/**
 * Google Play 服务检查结果
 */
public interface CheckGsCallback {
    void onResult(boolean hasBeenInit);
}
