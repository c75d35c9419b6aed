/*
 * Sends GET or POST requests on a daemon thread pool, through HttpURLConnection (requestBytes) or
 * OkHttp (requestBytesByOkHttp), and reports each step as a Message to a RequestHandler. Each call
 * takes a new id from a shared counter, stores the task's Future under that id in running, and
 * returns the id at once; the task removes its own entry when it ends. cancel marks the id in
 * cancelled so post drops any later message for it, and interrupts the Future if it is still
 * listed. The body is written into the caller's RequestConfig before the what=3 message is posted,
 * so the handler can read it from either place.
 */
package com.nd.overseas.request.sdk;

import android.content.Context;
import android.os.Message;

import com.nd.overseas.request.util.NdErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Runs HTTP requests on a worker pool and reports to the caller's RequestHandler: what=1 with
 * arg1=request id and arg2=HTTP status once the status is known, what=3 with the body in
 * RequestConfig (obj = body) when the answer has been read, what=-1 with the exception when the
 * connection fails (arg2=-408 on a timeout, -2 otherwise). Each call returns its request id;
 * cancel drops the messages of a request that is still running.
 */
public class HttpDelegate {
    /** requestBytes method: POST the bytes. Any other value sends a GET. */
    public static final int METHOD_POST = 1;

    /**
     * Static, so ids keep rising across all HttpDelegate instances; the first request gets 1.
     */
    private static final AtomicInteger ids = new AtomicInteger();
    /**
     * Cached pool: each concurrent request gets its own thread and idle threads are reused; daemon
     * threads do not keep the process alive.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool(new java.util.concurrent.ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "nd-http");
            t.setDaemon(true);
            return t;
        }
    });
    /**
     * Maps id to the Future of a task still running; concurrent maps because worker threads remove
     * entries while the caller's thread adds and cancels.
     */
    private final Map<Integer, Future<?>> running = new ConcurrentHashMap<>();
    /**
     * Ids marked by cancel; post checks this map before sending any message.
     */
    private final Map<Integer, Boolean> cancelled = new ConcurrentHashMap<>();
    /**
     * Built on the first OkHttp request by the synchronized client method, then reused as the base
     * for later ones.
     */
    private OkHttpClient okHttpClient;

    public int request(String url, RequestConfig cfg, HashMap<String, Object> data, RequestHandler bh, Context context) {
        // The map is folded into the query string and the call goes out as a GET, e.g. "/a?x=1"
        // with {b=2} becomes "/a?x=1&b=2".
        String query = toQuery(data);
        if (query.length() > 0) {
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        return requestBytes(url, 0, null, cfg, null, bh, context);
    }

    public int requestBytes(final String url, final int method, final byte[] data, final RequestConfig cfg,
                            final HashMap<String, Object> baseParams, final RequestHandler bh, Context context) {
        final int id = ids.incrementAndGet();
        running.put(id, pool.submit(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    // baseParams go into the query string for both GET and POST; a POST body
                    // carries only data.
                    conn = (HttpURLConnection) new URL(withParams(url, baseParams)).openConnection();
                    conn.setConnectTimeout(cfg.getConnectTimeout());
                    conn.setReadTimeout(cfg.getReadTimeout());
                    if (method == METHOD_POST) {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/octet-stream");
                        // try-with-resources closes the output stream after the body is written
                        // and before the response is read.
                        try (OutputStream os = conn.getOutputStream()) {
                            if (data != null) {
                                os.write(data);
                            }
                        }
                    }
                    // Blocks until the status line arrives; the what=1 message goes out before the
                    // body is read, so the handler sees what=1 and then what=3.
                    int status = conn.getResponseCode();
                    post(bh, id, 1, id, status, null);
                    // For a status of 400 or above, getInputStream throws, so the error stream is
                    // read instead; it can be null, which gives an empty body.
                    InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    cfg.setResponseData(in == null ? new byte[0] : readAll(in));
                    post(bh, id, 3, id, status, cfg.getResponseData());
                } catch (Exception e) {
                    // Any failure here (bad URL, I/O error, connect or read timeout) ends up in
                    // this one message; a SocketTimeoutException picks the time-out code, anything
                    // else the network-fail code, with the exception as obj.
                    post(bh, id, -1, id, e instanceof SocketTimeoutException ? NdErrorCode.ND_COM_PLATFORM_ERROR_NETWORK_TIME_OUT : NdErrorCode.ND_COM_PLATFORM_ERROR_NETWORK_FAIL, e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                    // Runs on success and on failure so a finished task does not stay listed; a
                    // later cancel then finds no Future to interrupt.
                    running.remove(id);
                }
            }
        }));
        return id;
    }

    public int requestBytesByOkHttp(final String url, final int method, final byte[] data, final RequestConfig cfg,
                                    final HashMap<String, Object> baseParams, final RequestHandler bh, Context context) {
        final int id = ids.incrementAndGet();
        running.put(id, pool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Request.Builder builder = new Request.Builder().url(withParams(url, baseParams));
                    if (method == METHOD_POST) {
                        // A POST with null data sends an empty body.
                        builder.post(RequestBody.create(MediaType.parse("application/octet-stream"),
                                data == null ? new byte[0] : data));
                    }
                    // try-with-resources closes the Response and its body; OkHttp does not throw
                    // on 4xx or 5xx, so error bodies are read the same way as any other.
                    try (Response response = client(cfg).newCall(builder.build()).execute()) {
                        post(bh, id, 1, id, response.code(), null);
                        cfg.setResponseData(response.body() == null ? new byte[0] : response.body().bytes());
                        post(bh, id, 3, id, response.code(), cfg.getResponseData());
                    }
                } catch (Exception e) {
                    post(bh, id, -1, id, e instanceof SocketTimeoutException ? NdErrorCode.ND_COM_PLATFORM_ERROR_NETWORK_TIME_OUT : NdErrorCode.ND_COM_PLATFORM_ERROR_NETWORK_FAIL, e);
                } finally {
                    running.remove(id);
                }
            }
        }));
        return id;
    }

    /**
     * The id is marked first, so anything the task posts afterwards is dropped even if the
     * interrupt does not stop it; messages sent before this call stay in the handler's queue.
     */
    public void cancel(int id, RequestHandler requestHandler) {
        cancelled.put(id, Boolean.TRUE);
        Future<?> future = running.remove(id);
        if (future != null) {
            future.cancel(true);
        }
    }

    /**
     * The shared client is built once with the first config's timeouts; each call then derives a
     * client through newBuilder with this config's timeouts, and OkHttp lets derived clients share
     * the base client's connection pool and dispatcher.
     */
    private synchronized OkHttpClient client(RequestConfig cfg) {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(cfg.getConnectTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(cfg.getReadTimeout(), TimeUnit.MILLISECONDS)
                    .build();
        }
        return okHttpClient.newBuilder()
                .connectTimeout(cfg.getConnectTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(cfg.getReadTimeout(), TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * No message without a handler or for a cancelled id; every caller passes the request id as
     * arg1.
     */
    private void post(RequestHandler bh, int id, int what, int arg1, int arg2, Object obj) {
        if (bh == null || cancelled.containsKey(id)) {
            return;
        }
        Message msg = bh.obtainMessage(what, arg1, arg2, obj);
        bh.sendMessage(msg);
    }

    /**
     * Joins with "&" when the URL already has a query and with "?" otherwise; a null or empty map
     * leaves the URL unchanged.
     */
    private static String withParams(String url, HashMap<String, Object> params) {
        String query = toQuery(params);
        return query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
    }

    /**
     * Keys and values are form-encoded as UTF-8, and values go through String.valueOf, so a null
     * value becomes "null"; pair order follows HashMap iteration. For example {k="a b"} gives
     * "k=a+b".
     */
    private static String toQuery(HashMap<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                try {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                } catch (Exception ignored) {
                }
            }
        }
        return sb.toString();
    }

    /**
     * Reads in 4 KB chunks until end of stream, then closes the stream; an I/O error while reading
     * propagates to the calling task's catch.
     */
    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
