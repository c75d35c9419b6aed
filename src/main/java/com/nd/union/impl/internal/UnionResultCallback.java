/*
 * Receives a result string on success, or an error code and message on failure.
 */
package com.nd.union.impl.internal;

public interface UnionResultCallback {

    void onSuccess(String res);

    void onFailure(int errCode, String errMessage);
}
