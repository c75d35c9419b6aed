/*
 * Immutable value that TraceRoute.trace reads on its worker thread. The url's host is traced,
 * pingMax sets the ping count, and isLimit turns on the repeat check; every outcome goes to the
 * callback.
 */
package com.pelmeren.traceroute;

public class TracerParam {
    private final String url;
    private final int pingMax;
    private final boolean isLimit;
    private final TraceRouteCallback callback;

    public TracerParam(String url, int pingMax, boolean isLimit, TraceRouteCallback callback) {
        this.url = url;
        this.pingMax = pingMax;
        this.isLimit = isLimit;
        this.callback = callback;
    }

    public String getUrl() {
        return url;
    }

    public int getPingMax() {
        return pingMax;
    }

    public boolean isLimit() {
        return isLimit;
    }

    public TraceRouteCallback getCallback() {
        return callback;
    }
}
