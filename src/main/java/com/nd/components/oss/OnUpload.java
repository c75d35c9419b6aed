/*
 * Receives an upload outcome: a StateCode value, the log URL and a failure message.
 */
package com.nd.components.oss;

public interface OnUpload {

    void callback(int state, String logUrl, String msg);

}
