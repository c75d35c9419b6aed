/*
 * Supplied by the host app to fetch credentials, answering through the callback.
 */
package com.nd.components.oss;

public interface OssTokenRequest {

    void onRequest(OssTokenResponseCallback cb);

}
