/*
 * Traces and then pings a url's host on a new thread for each call, and reports through the
 * TracerParam's callback: onSuccess with hop data and ping output, or onFailed with a code. The
 * singleton's only state is limitRepeatTime, so set it before calling trace. With isLimit, a
 * RecordDataSource lookup can refuse the url before any network work starts.
 */
package com.pelmeren.traceroute;

import android.content.Context;
import android.net.Uri;

import com.pelmeren.traceroute.db.RecordDataSource;

import java.io.IOException;
import java.net.UnknownHostException;

/**
 * Traces a url's host on its own thread, then pings it pingMax times. With isLimit, a url traced
 * within the last limitRepeatTime seconds is refused.
 */
public class TraceRoute {
    public static final int CODE_LIMITED = 3;

    private static TraceRoute instance;
    private int limitRepeatTime;

    public static synchronized TraceRoute getInstance() {
        if (instance == null) {
            instance = new TraceRoute();
        }
        return instance;
    }

    public TraceRoute setLimitRepeatTime(int limitRepeatTime) {
        this.limitRepeatTime = limitRepeatTime;
        return this;
    }

    public void trace(final Context context, final TracerParam param) {
        // Read on the caller's thread, so a later setLimitRepeatTime does not affect a trace that
        // has already started.
        final int limitSeconds = limitRepeatTime;
        new Thread(() -> {
            TraceRouteCallback callback = param.getCallback();
            String url = param.getUrl();
            if (param.isLimit()) {
                RecordDataSource records = new RecordDataSource(context);
                // The window is in milliseconds: a limit of 30 checks the last 30000 ms. A refused
                // url is not recorded again.
                if (records.isContainByInterval(url, limitSeconds * 1000)) {
                    callback.onFailed(CODE_LIMITED, "traced within the last " + limitSeconds + "s");
                    return;
                }
                records.createRecord(url);
            }
            // A string without a scheme, such as a bare host name, parses with a null host, so the
            // url itself is then traced.
            String host = Uri.parse(url).getHost();
            if (host == null) {
                host = url;
            }
            try {
                TraceRouteResult result = new TraceRouteResult(0, "Success");
                result.setData(com.nd.netecho.nativelib.traceroute.TraceRoute.hops(host, callback::onUpdate));
                StringBuilder ping = new StringBuilder();
                Ping.launchPing(host, param.getPingMax(), ping);
                result.setPingData(ping.toString());
                callback.onSuccess(result);
            } catch (UnknownHostException e) {
                callback.onFailed(com.nd.netecho.nativelib.traceroute.TraceRoute.CODE_UNKNOWN_HOST, "unknown host " + host);
            } catch (IOException e) {
                callback.onFailed(com.nd.netecho.nativelib.traceroute.TraceRoute.CODE_IO_ERROR, String.valueOf(e.getMessage()));
            }
        }).start();
    }
}
