package com.nd.net.stetho;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.EventListener;

/**
 * OkHttp 请求计时: each request gets an id; its listener notes when the call starts and ends so the
 * time taken can be reported afterwards.
 */
public class NetworkListener extends EventListener {

    private static final AtomicInteger nextId = new AtomicInteger();
    private static final ConcurrentHashMap<Integer, long[]> times = new ConcurrentHashMap<>();

    private final int requestId;

    private NetworkListener(int requestId) {
        this.requestId = requestId;
    }

    public static int getNextRequestId() {
        return nextId.incrementAndGet();
    }

    public static EventListener.Factory get(final String requestId) {
        final int id = Integer.parseInt(requestId);
        return new EventListener.Factory() {
            @Override
            public EventListener create(Call call) {
                return new NetworkListener(id);
            }
        };
    }

    /**
     * The request's time in ms, forgotten once taken; -1 when it was not measured.
     */
    public static long takeElapsed(int requestId) {
        long[] t = times.remove(requestId);
        if (t == null || t[1] == 0) {
            return -1;
        }
        return t[1] - t[0];
    }

    @Override
    public void callStart(Call call) {
        times.put(requestId, new long[]{System.currentTimeMillis(), 0});
    }

    @Override
    public void callEnd(Call call) {
        end();
    }

    @Override
    public void callFailed(Call call, java.io.IOException ioe) {
        end();
    }

    @Override
    public void responseHeadersEnd(Call call, okhttp3.Response response) {
        end();
    }

    private void end() {
        long[] t = times.get(requestId);
        if (t != null) {
            t[1] = System.currentTimeMillis();
        }
    }
}
