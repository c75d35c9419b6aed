package com.Tq.CQ2ClientAndroid;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

/** Loopback-only proxy that forwards native resource requests to the HTTPS origin. */
final class AshveilResourceTransport implements Closeable {
    /**
     * Upstream opener; the single-argument constructor casts url.openConnection(), while the
     * two-argument one takes any implementation.
     */
    interface Connections { HttpsURLConnection open(URL url) throws IOException; }
    private static final Logger LOG = Logger.getLogger("ResourceTransport");
    /**
     * Must match the whole target, so only files under check/nextcheck or data/nextdata with the
     * listed extensions pass; space is allowed because serve decodes %20 before matching, e.g.
     * "/ydzf/android/zf/data/nextdata/a b.pak".
     */
    private static final Pattern PATH = Pattern.compile("/ydzf/android/zf/(?:check/nextcheck|data/nextdata)/[A-Za-z0-9_./ ~-]+\\.(?:dat|7z|pak|ogg|wav|mp4)");
    /**
     * Accepts exactly one range with at most 12 digits per bound, such as "bytes=0-99",
     * "bytes=100-" or "bytes=-500"; comma-separated multiple ranges do not match.
     */
    private static final Pattern RANGE = Pattern.compile("bytes=(?:[0-9]{1,12}-[0-9]{0,12}|-[0-9]{1,12})");
    private static final Pattern CONTENT_RANGE = Pattern.compile("bytes (?:[0-9]+-[0-9]+|\\*)/[0-9]+");
    private final URL origin;
    private final Connections connections;
    private final ServerSocket listener;
    private final ThreadPoolExecutor workers;
    private volatile boolean closed;
    /**
     * traced limits request logging to the first six requests and errors limits warnings to the
     * first eight failures.
     */
    private final AtomicInteger traced = new AtomicInteger();
    private final AtomicInteger errors = new AtomicInteger();

    AshveilResourceTransport(URL origin) throws IOException {
        this(origin, new Connections() {
            @Override public HttpsURLConnection open(URL url) throws IOException {
                return (HttpsURLConnection) url.openConnection();
            }
        });
    }

    AshveilResourceTransport(URL origin, Connections connections) throws IOException {
        // The origin must be a bare https host with no user info, query, fragment or path beyond
        // "/", on the default port or 443, so resolving a target against it keeps only the host.
        if (!"https".equals(origin.getProtocol()) || origin.getHost().isEmpty() || origin.getUserInfo() != null || origin.getQuery() != null || origin.getRef() != null || (!origin.getPath().isEmpty() && !"/".equals(origin.getPath())) || (origin.getPort() != -1 && origin.getPort() != 443)) {
            throw new IOException("Invalid resource HTTPS origin");
        }
        this.origin = origin;
        this.connections = connections;
        ThreadFactory factory = new ThreadFactory() {
            @Override public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "ResourceTransport");
                thread.setDaemon(true);
                return thread;
            }
        };
        // Four threads with a 16-slot queue; when both are full execute throws
        // RejectedExecutionException, which accept catches by closing the socket, and idle threads
        // exit after 30 seconds.
        workers = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(16), factory);
        workers.allowCoreThreadTimeOut(true);
        listener = new ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"));
        factory.newThread(new Runnable() {
            @Override public void run() {
                accept();
            }
        }).start();
    }

    String loopbackOrigin() {
        return "http://127.0.0.1:" + listener.getLocalPort();
    }

    /**
     * Loops until close sets closed; close also closes the listener, which makes accept throw so
     * the loop rechecks the flag and exits.
     */
    private void accept() {
        while (!closed) {
            Socket socket = null;
            try {
                socket = listener.accept();
                // Bounds how long readHeader blocks on a silent client.
                socket.setSoTimeout(5000);
                final Socket request = socket;
                workers.execute(new Runnable() {
                    @Override public void run() {
                        serve(request);
                    }
                });
            } catch (IOException | RejectedExecutionException ex) {
                if (socket != null) {
                    try { socket.close(); } catch (IOException ignored) {}
                }
            }
        }
    }

    private void serve(Socket socket) {
        HttpsURLConnection upstream = null;
        boolean transferred = false;
        String stage = "request header";
        try {
            // A null header means the client closed before sending any byte, so nothing is
            // replied.
            String header = readHeader(new BufferedInputStream(socket.getInputStream()));
            if (header == null) return;
            String[] lines = header.split("\r\n");
            // The target is everything between the first and last space, e.g. "GET /x HTTP/1.1"
            // gives GET, /x and HTTP/1.1.
            int firstSpace = lines[0].indexOf(' ');
            int secondSpace = lines[0].lastIndexOf(' ');
            if (firstSpace < 1 || secondSpace <= firstSpace) {
                reply(socket.getOutputStream(), 400, 0, null);
                return;
            }
            String method = lines[0].substring(0, firstSpace);
            String httpVersion = lines[0].substring(secondSpace + 1);
            if (("GET".equals(method) || "HEAD".equals(method))
                    && ("HTTP/1.0".equals(httpVersion) || "HTTP/1.1".equals(httpVersion))) {
                // Only %20 is decoded; any other percent escape keeps its '%' and then fails PATH.
                String target = lines[0].substring(firstSpace + 1, secondSpace).replace("%20", " ");
                boolean trace = traced.incrementAndGet() <= 6;
                if (trace) {
                    int pathStart = target.indexOf("/ydzf/android/zf/");
                    int queryStart = target.indexOf('?');
                    // The logged path is cut from the resource prefix to the query and replaced by
                    // "unsupported" unless it matches PATH; an absolute-form target is only
                    // flagged, and it later fails PATH because the pattern must match from the
                    // leading slash.
                    String safePath = pathStart < 0 ? "unsupported" : target.substring(pathStart, queryStart > pathStart ? queryStart : target.length());
                    if (!PATH.matcher(safePath).matches()) safePath = "unsupported";
                    LOG.info("Native resource request: " + method + "; absolute="
                            + target.startsWith("http://") + "; query=" + (queryStart >= 0)
                            + "; path=" + safePath);
                }
                int query = target.indexOf('?');
                if (query >= 0) target = target.substring(0, query);
                // PATH's character class allows '.' and '/', so dot segments and empty segments
                // are rejected here.
                if (!PATH.matcher(target).matches() || target.contains("..") || target.contains("//")) {
                    reply(socket.getOutputStream(), 404, 0, null);
                    return;
                }
                Map<String, String> headers = new HashMap<>();
                for (int i = 1; i < lines.length; i++) {
                    int colon = lines[i].indexOf(':');
                    // Folded continuation lines and lines without a name before the colon throw,
                    // as do duplicate names, and the catch block turns these into a 502.
                    if (colon < 1 || Character.isWhitespace(lines[i].charAt(0))) throw new IOException("Invalid resource header");
                    String name = lines[i].substring(0, colon).toLowerCase(Locale.ROOT);
                    String value = lines[i].substring(colon + 1).trim();
                    if (headers.put(name, value) != null) throw new IOException("Duplicate resource header");
                }
                // Requests carrying a body, credentials or cookies get 400; Content-Length is
                // tolerated only when it is exactly "0".
                if (headers.containsKey("transfer-encoding") || headers.containsKey("authorization") || headers.containsKey("cookie") || (headers.containsKey("content-length") && !"0".equals(headers.get("content-length")))) {
                    reply(socket.getOutputStream(), 400, 0, null);
                    return;
                }
                String range = headers.get("range");
                if (range != null && !RANGE.matcher(range).matches()) {
                    reply(socket.getOutputStream(), 400, 0, null);
                    return;
                }
                stage = "HTTPS upstream";
                // Spaces are re-encoded and the absolute target is resolved against the origin
                // host.
                upstream = connections.open(new URL(origin, target.replace(" ", "%20")));
                upstream.setConnectTimeout(10000);
                upstream.setReadTimeout(20000);
                // Redirects are not followed; any 3xx becomes a 502 below.
                upstream.setInstanceFollowRedirects(false);
                upstream.setUseCaches(false);
                upstream.setRequestMethod(method);
                // Identity encoding keeps Content-Length equal to the bytes streamed; any other
                // Content-Encoding is rejected further down.
                upstream.setRequestProperty("Accept-Encoding", "identity");
                if (target.endsWith("/version.dat")) upstream.setRequestProperty("Cache-Control", "no-cache");
                if (range != null) upstream.setRequestProperty("Range", range);
                int status = upstream.getResponseCode();
                if (trace) LOG.info("Resource HTTPS status: " + status);
                if (status >= 300 && status < 400) {
                    reply(socket.getOutputStream(), 502, 0, null);
                    return;
                }
                String contentRange = upstream.getHeaderField("Content-Range");
                if (contentRange != null && !CONTENT_RANGE.matcher(contentRange).matches()) throw new IOException("Invalid resource range response");
                if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL) {
                    // 4xx and 5xx statuses are passed through with an empty body, along with any
                    // Content-Range such as for 416; 1xx and other 2xx become 502.
                    reply(socket.getOutputStream(), status >= 400 && status <= 599 ? status : 502, 0, contentRange);
                    return;
                }
                String encoding = upstream.getHeaderField("Content-Encoding");
                if (encoding != null && !"identity".equalsIgnoreCase(encoding)) throw new IOException("Encoded resource response");
                long length;
                // A missing header yields null, parseLong throws NumberFormatException, and the
                // result is a 502 from the catch block.
                try { length = Long.parseLong(upstream.getHeaderField("Content-Length")); }
                catch (RuntimeException ex) { throw new IOException("Missing resource length", ex); }
                // Lengths above 4 GiB are refused, and a 206 without Content-Range cannot be
                // relayed.
                if (length < 0 || length > 4L * 1024 * 1024 * 1024 || (status == HttpURLConnection.HTTP_PARTIAL && contentRange == null)) throw new IOException("Invalid resource length or range");
                OutputStream out = socket.getOutputStream();
                // HEAD gets the same headers and length as GET but no body.
                reply(out, status, length, contentRange);
                // Response headers are out; a later failure must not write a second status line.
                transferred = true;
                stage = "resource body";
                if ("GET".equals(method)) {
                    try (InputStream in = upstream.getInputStream()) {
                        byte[] buffer = new byte[32768];
                        while (length > 0) {
                            // Never reads past the declared length; with 40000 bytes the loop
                            // reads 32768 then 7232, and the min always fits in an int because the
                            // buffer is 32 KiB.
                            int read = in.read(buffer, 0, (int) Math.min(buffer.length, length));
                            if (read < 0) throw new IOException("Incomplete resource response");
                            out.write(buffer, 0, read);
                            length -= read;
                        }
                    }
                }
                out.flush();
            } else {
                reply(socket.getOutputStream(), 400, 0, null);
            }
        } catch (IOException | RuntimeException ex) {
            // After headers are sent a SocketException is treated as the client hanging up; other
            // failures log only the stage and exception class.
            if (transferred && ex instanceof SocketException) LOG.fine("Native resource connection closed during transfer");
            else if (errors.incrementAndGet() <= 8) LOG.warning("Resource transfer failed at " + stage + " (" + ex.getClass().getSimpleName() + ")");
            // Before any header is written the client still gets a 502; afterwards it just sees
            // the connection close.
            if (!transferred && !socket.isClosed()) {
                try { reply(socket.getOutputStream(), 502, 0, null); }
                catch (IOException ignored) {}
            }
        } finally {
            if (upstream != null) upstream.disconnect();
            try { socket.close(); } catch (IOException ignored) {}
        }
    }

    /**
     * Reads byte by byte, up to 8192 characters, and returns the text before the blank line, e.g.
     * "GET /a HTTP/1.1\r\nHost: x\r\n\r\n" yields "GET /a HTTP/1.1\r\nHost: x".
     */
    private static String readHeader(InputStream input) throws IOException {
        StringBuilder out = new StringBuilder();
        while (out.length() < 8192) {
            int value = input.read();
            if (value < 0) {
                if (out.length() == 0) return null;
                throw new IOException("Invalid resource request");
            }
            // Only printable ASCII plus CR and LF are allowed, so tabs, DEL and non-ASCII bytes
            // throw.
            if (value > 126 || (value < 32 && value != '\r' && value != '\n')) throw new IOException("Invalid resource request");
            out.append((char) value);
            int length = out.length();
            if (length >= 4 && out.substring(length - 4).equals("\r\n\r\n")) return out.substring(0, length - 4);
        }
        throw new IOException("Resource headers too large");
    }

    /**
     * Writes a complete header block with Connection: close, since each socket carries one
     * response; error replies pass length 0 so no body follows, and codes outside the table get
     * the reason "Error".
     */
    private static void reply(OutputStream output, int code, long length, String range) throws IOException {
        String reason = code == 200 ? "OK" : code == 206 ? "Partial Content"
                : code == 400 ? "Bad Request" : code == 404 ? "Not Found"
                : code == 416 ? "Range Not Satisfiable" : code == 502 ? "Bad Gateway" : "Error";
        output.write(("HTTP/1.1 " + code + " " + reason + "\r\nConnection: close\r\n"
                + "Content-Type: application/octet-stream\r\nAccept-Ranges: bytes\r\n"
                + "Content-Length: " + length + "\r\n"
                + (range == null ? "" : "Content-Range: " + range + "\r\n") + "\r\n")
                .getBytes("US-ASCII"));
        output.flush();
    }

    /**
     * closed is set before the listener closes so the accept loop exits on the resulting
     * exception; shutdownNow interrupts running workers and drops queued tasks.
     */
    @Override public void close() throws IOException {
        closed = true;
        listener.close();
        workers.shutdownNow();
    }
}
