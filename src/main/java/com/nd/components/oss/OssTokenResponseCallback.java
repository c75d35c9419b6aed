/*
 * Delivers the credential result; the upload proceeds only on SUCCESS with a tokenResult.
 */
package com.nd.components.oss;

public interface OssTokenResponseCallback {

    void onResponse(int state, int errorCode, TokenResult tokenResult, String msg);

}
