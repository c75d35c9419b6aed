/*
 * Immutable pair of the host to trace and the callback that TraceRoute.trace reports each hop and
 * its outcome to.
 */
package com.nd.netecho.nativelib.traceroute;

public class TracerParam {
    private final String host;
    private final TraceRouteCallback callback;

    public TracerParam(String host, TraceRouteCallback callback) {
        this.host = host;
        this.callback = callback;
    }

    public String getHost() {
        return host;
    }

    public TraceRouteCallback getCallback() {
        return callback;
    }
}
