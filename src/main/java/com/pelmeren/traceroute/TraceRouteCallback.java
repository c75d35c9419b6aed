/*
 * Gets a trace's log lines through onUpdate and its outcome through onSuccess or onFailed.
 */
package com.pelmeren.traceroute;

public interface TraceRouteCallback {

    void onSuccess(TraceRouteResult result);

    void onUpdate(String log);

    void onFailed(int code, String reason);

    void onCancel();
}
