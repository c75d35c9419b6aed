package com.nd.netecho.nativelib.traceroute;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.function.Consumer;

/**
 * Traceroute in Java: probes the host with a growing TTL until it answers. Hops that do not
 * answer are written as "*"; the host is written with its address and round-trip time. Also used
 * by com.pelmeren.traceroute.TraceRoute.
 */
public class TraceRoute {
    public static final int CODE_UNKNOWN_HOST = 1;
    public static final int CODE_IO_ERROR = 2;
    private static final int MAX_HOPS = 30;
    private static final int HOP_TIMEOUT_MS = 1000;

    private static TraceRoute mInstance;

    public static synchronized TraceRoute getInstance() {
        if (mInstance == null) {
            mInstance = new TraceRoute();
        }
        return mInstance;
    }

    /**
     * Traces on the calling thread; each hop goes to onUpdate, the whole trace to onSuccess.
     */
    public void trace(TracerParam param) {
        TraceRouteCallback callback = param.getCallback();
        try {
            TraceRouteResult result = new TraceRouteResult(0, "Success");
            result.setData(hops(param.getHost(), callback::onUpdate));
            callback.onSuccess(result);
        } catch (UnknownHostException e) {
            callback.onFailed(CODE_UNKNOWN_HOST, "unknown host " + param.getHost());
        } catch (IOException e) {
            callback.onFailed(CODE_IO_ERROR, String.valueOf(e.getMessage()));
        }
    }

    /**
     * The hops to host, one line each, up to the first TTL at which the host answers.
     */
    public static String hops(String host, Consumer<String> onHop) throws IOException {
        InetAddress address = InetAddress.getByName(host);
        StringBuilder trace = new StringBuilder();
        for (int ttl = 1; ttl <= MAX_HOPS; ttl++) {
            long start = System.nanoTime();
            boolean reached = address.isReachable(null, ttl, HOP_TIMEOUT_MS);
            String line = reached
                    ? String.format(Locale.US, "%d  %s  %.3fms", ttl, address.getHostAddress(), (System.nanoTime() - start) / 1e6)
                    : ttl + "  *";
            trace.append(line).append("\n");
            if (onHop != null) {
                onHop.accept(line);
            }
            if (reached) {
                break;
            }
        }
        return trace.toString();
    }
}
