/*
 * Receives a trace's progress: each hop line, then the result or a failure code.
 */
package com.nd.netecho.nativelib.traceroute;

public interface TraceRouteCallback {

    void onSuccess(TraceRouteResult result);

    void onUpdate(String message);

    void onFailed(int resultCode, String result);

    void onCancel();
}
