/*
 * Immutable value object with one getter per field. The curl result code and the HTTP status are
 * kept apart, because a transfer can fail before any status arrives.
 */
package com.nd.netecho.nativelib.http;

/**
 * Result of the native HTTP probe: curl's result code, the HTTP status and curl's timings in
 * microseconds, made by the native layer.
 */
public class HttpResponse {
    /**
     * curl's own result code for the transfer, separate from the HTTP status below.
     */
    private final int curlCode;
    private final int httpCode;
    private final long namelookupTime;
    private final long connectTime;
    private final long appconnectTime;
    private final long redirectTime;
    /**
     * A count of redirects followed, unlike the time fields around it.
     */
    private final int redirectCount;
    private final long pretransferTime;
    private final long starttransferTime;
    private final long totalTime;
    private final String realIp;

    public HttpResponse(int curlCode, int httpCode, long namelookupTime, long connectTime, long appconnectTime,
                        long redirectTime, int redirectCount, long pretransferTime, long starttransferTime,
                        long totalTime, String realIp) {
        this.curlCode = curlCode;
        this.httpCode = httpCode;
        this.namelookupTime = namelookupTime;
        this.connectTime = connectTime;
        this.appconnectTime = appconnectTime;
        this.redirectTime = redirectTime;
        this.redirectCount = redirectCount;
        this.pretransferTime = pretransferTime;
        this.starttransferTime = starttransferTime;
        this.totalTime = totalTime;
        // A null address is stored as an empty string, so getRealIp never returns null.
        this.realIp = realIp == null ? "" : realIp;
    }

    public int getCurlCode() {
        return curlCode;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public long getNamelookupTime() {
        return namelookupTime;
    }

    public long getConnectTime() {
        return connectTime;
    }

    public long getAppconnectTime() {
        return appconnectTime;
    }

    public long getRedirectTime() {
        return redirectTime;
    }

    public int getRedirectCount() {
        return redirectCount;
    }

    public long getPretransferTime() {
        return pretransferTime;
    }

    public long getStarttransferTime() {
        return starttransferTime;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public String getRealIp() {
        return realIp;
    }
}
