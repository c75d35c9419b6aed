/*
 * Runs network probes for one or more URLs and reports each result through a ProbeCallback on the
 * Android main thread. HTTP, ping and traceroute work is submitted to the shared TaskSerialQueue,
 * and each task posts its outcome back through a Handler bound to the main looper. HTTP is queued
 * before the URL is parsed, so it does not depend on a host; ping and traceroute need the parsed
 * host and fail early without one. When GZIP is requested, results are gzip-compressed and
 * Base64-encoded, and the callback receives both the raw and the encoded text.
 */
package com.nd.netecho.nativelib;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.nd.netecho.nativelib.http.HttpResponse;
import com.nd.netecho.nativelib.ping.CPing;
import com.nd.netecho.nativelib.traceroute.TraceRoute;
import com.nd.netecho.nativelib.traceroute.TraceRouteCallback;
import com.nd.netecho.nativelib.traceroute.TraceRouteResult;
import com.nd.netecho.nativelib.traceroute.TracerParam;
import com.nd.netecho.nativelib.utils.GZipUtil;
import com.nd.netecho.nativelib.utils.TaskSerialQueue;

import java.io.IOException;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p>
 * Native Libraries of NetEcho
 */
public class NetEcho {
    static {
        // Runs during class initialization, before any native method such as initSSL or probeHTTP
        // can be called; if the library cannot be loaded, the class fails to initialize with an
        // UnsatisfiedLinkError.
        System.loadLibrary("netecho_android");
    }

    /**
     * No instances allowed for NetEcho.
     *
     * @throws AssertionError an error when anyone try to create a new instance
     */
    private NetEcho() {
        // Throwing here also blocks construction through reflection, since the private constructor
        // itself refuses to complete.
        throw new AssertionError("No instances allowed");
    }

    /**
     * Each value selects one kind of probe, and the same value is passed back to the callback so
     * the receiver can tell which probe reported.
     */
    public enum NetEchoProbeOption {
        HTTP,
        PING,
        TRACEROUTE
    }

    /**
     * GZIP makes each probe also produce a Base64 string of the gzip bytes as the encoded result;
     * NONE leaves the encoded result equal to the raw text.
     */
    public enum CompressionFlag {
        NONE, GZIP
    }

    public interface ProbeCallback {

        void onSuccess(String url,NetEchoProbeOption option,String content);

        /**
         * When isEncode is true this forwards the encoded text, otherwise the raw text;
         * implementers override it to receive both forms at once.
         */
        default void onSuccessWithRawData(String url, NetEchoProbeOption option, String rawData, String encodeData,boolean isEncode){
            onSuccess(url,option,isEncode?encodeData:rawData);
        }

        void onFailed(String url,NetEchoProbeOption option,String error);

    }

    /**
     * Passes the paths and password straight to the native layer, with no checks on the Java side.
     */
    public static native void initSSL(String cabundlePath, String serverCertFile, String serverKeyFile, String serverKeyPwd);

    /**
     * 远程探测
     *
     * @param urls     需要探测的数据源Url
     * @param option   探测选项
     * @param callback 回调
     */
    public static void probe(List<String> urls, EnumSet<NetEchoProbeOption> option, CompressionFlag flag, ProbeCallback callback) {
        // Each URL is probed independently, so callbacks for different URLs arrive in the order
        // the queue runs their tasks; a null list throws NullPointerException.
        for (String url : urls) {
            probe(url, option,flag, callback);
        }
    }

    /**
     * 远程探测
     *
     * @param originUrl url
     * @param option    探测选项
     * @param callback  回调
     */
    public static void probe(String originUrl, EnumSet<NetEchoProbeOption> option, CompressionFlag flag, ProbeCallback callback) {
        // With no callback, nothing is probed at all, because no result could be delivered.
        if (null == callback) {
            return;
        }
        // A null originUrl throws NullPointerException here. An empty URL fails every selected
        // option at once on the calling thread, not through the main handler.
        if (originUrl.isEmpty()) {
            for (NetEchoProbeOption o : option) {
                callback.onFailed(originUrl, o, "url is empty");
            }
            return;
        }
        String host;
        final String url = originUrl;
        TaskSerialQueue taskQueue = TaskSerialQueue.getInstance();
        // Every result is posted through this handler, so callbacks run on the main thread no
        // matter which thread the queue uses.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        if (option.contains(NetEchoProbeOption.HTTP)) {
            taskQueue.submitTask(() -> {
                final HttpResponse resp = probeHTTP(url, new HashMap<>());
                JSONObject log = new JSONObject();
                try {
                    log.put("url", url);
                    log.put("curlCode", resp.getCurlCode());
                    log.put("httpCode", resp.getHttpCode());
                    // Each native timing is divided by 1000 and labeled ms, so a raw value of
                    // 12345 is logged as "12.345ms".
                    double nameLookUpTime = (double) resp.getNamelookupTime() / 1000;
                    log.put("namelookupTime", nameLookUpTime + "ms");
                    double connectTime = (double) resp.getConnectTime() / 1000;
                    log.put("connectTime", connectTime + "ms");
                    double appConnectTime = (double) resp.getAppconnectTime() / 1000;
                    log.put("appconnectTime", appConnectTime + "ms");
                    double redirectTime = (double) resp.getRedirectTime() / 1000;
                    log.put("redirectTime", redirectTime + "ms");
                    log.put("redirectCount", resp.getRedirectCount());
                    double preTransferTime = (double) resp.getPretransferTime() / 1000;
                    log.put("pretransferTime", preTransferTime + "ms");
                    double startTransferTime = (double) resp.getStarttransferTime() / 1000;
                    log.put("starttransferTime", startTransferTime + "ms");
                    double totalTime = (double) resp.getTotalTime() / 1000;
                    log.put("totalTime", totalTime + "ms");
                    // The client IP is included only when it is not empty.
                    if (!resp.getRealIp().isEmpty()) {
                        log.put("clientIp", resp.getRealIp());
                    }
                    String result = log.toString();
                    String encodeResult = result;
                    boolean isEncode = false;
                    // A null flag throws NullPointerException in this switch; the catch below
                    // reports it as an HTTP failure.
                    switch (flag){
                        case GZIP:
                            encodeResult = compress(result);
                            isEncode = true;
                            break;
                        case NONE:
                            break;
                    }
                    // These effectively final copies are needed so the posted lambda can capture
                    // the values.
                    String finalResult = result;
                    String finalEncodeResult = encodeResult;
                    boolean finalIsEncode = isEncode;
                    mainHandler.post(() -> {
                        // Success depends only on curlCode being 0, so a 404 httpCode still counts
                        // as success. On failure, the raw JSON log is passed as the error text.
                        if (resp.getCurlCode() == 0) {
                            callback.onSuccessWithRawData(url, NetEchoProbeOption.HTTP, finalResult, finalEncodeResult,finalIsEncode);
                        } else {
                            callback.onFailed(url, NetEchoProbeOption.HTTP, finalResult);
                        }
                    });
                } catch (final Exception e) {
                    // Any exception from building the JSON or compressing it becomes an HTTP
                    // failure on the main thread.
                    mainHandler.post(() -> callback.onFailed(url, NetEchoProbeOption.HTTP, e.getMessage()));
                }
            }, new TaskSerialQueue.Callback() {
                @Override
                public void onError(Exception error) {
                    // The queue reports here when the task itself fails to run, as opposed to
                    // failures caught inside the task.
                    mainHandler.post(() -> callback.onFailed(url, NetEchoProbeOption.HTTP, error.getMessage()));
                }
            });
        }

        // If parsing throws, every selected option is reported as failed on the calling thread,
        // including HTTP.
        try {
            Uri uri = Uri.parse(url);
            host = uri.getHost();
        } catch (Exception e) {
            for (NetEchoProbeOption o : option) {
                callback.onFailed(url, o, "parse url error");
            }
            return;
        }
        // Without a host, PING and TRACEROUTE are not probed and fail right away.
        if (null == host) {
            // HTTP is skipped because its task is already queued and reports on its own.
            for (NetEchoProbeOption o : option) {
                if (o != NetEchoProbeOption.HTTP) {
                    callback.onFailed(url, o, "url has no host");
                }
            }
            return;
        }
        // This effectively final copy of the host is captured by the ping and traceroute lambdas.
        final String localHost = host;
        if (option.contains(NetEchoProbeOption.PING)) {
            taskQueue.submitTask(() -> {
                try {
                    CPing.Result ret = CPing.launchPing(localHost, 10);
                    String result = ret.message;
                    // An empty ping message is replaced with fixed text, so the callback never
                    // receives an empty result.
                    if (TextUtils.isEmpty(result)) {
                        result = "ping failed, no result.";
                    }
                    String finalResult = result;
                    String encodeResult = result;
                    boolean isEncode = false;
                    switch (flag) {
                        case GZIP:
                            encodeResult = compress(result);
                            isEncode = true;
                            break;
                        case NONE:
                            break;
                    }
                    String finalEncodeResult = encodeResult;
                    boolean finalIsEncode = isEncode;
                    // A code of 0 means success; on failure only the raw message is passed, never
                    // compressed.
                    if (ret.code == 0) {
                        mainHandler.post(() -> callback.onSuccessWithRawData(url, NetEchoProbeOption.PING, finalResult, finalEncodeResult, finalIsEncode));
                    } else {
                        mainHandler.post(() -> callback.onFailed(url, NetEchoProbeOption.PING, finalResult));
                    }
                } catch (Exception exception) {
                    mainHandler.post(() -> callback.onFailed(url, NetEchoProbeOption.PING, exception.getMessage()));
                }
            }, new TaskSerialQueue.Callback() {
                @Override
                public void onError(Exception error) {
                    mainHandler.post(() -> callback.onFailed(url, NetEchoProbeOption.PING, error.getMessage()));
                }
            });
        }
        if (option.contains(NetEchoProbeOption.TRACEROUTE)) {
            taskQueue.submitTask(() -> {
                // Only onSuccess and onFailed are forwarded. onUpdate and onCancel do nothing, so
                // intermediate updates and cancellations never reach the ProbeCallback.
                TracerParam traceParam = new TracerParam(localHost, new TraceRouteCallback() {
                    @Override
                    public void onSuccess(TraceRouteResult result) {
                        // A compression failure in this method is caught and reported as a
                        // TRACEROUTE failure.
                        String res = result.getData();
                        String encodeResult = res;
                        boolean isEncode = false;
                        try {
                            switch (flag) {
                                case GZIP:
                                    encodeResult = compress(res);
                                    isEncode = true;
                                    break;
                                case NONE:
                                    break;
                            }
                            String finalRes = res;
                            String finalEncodeResult = encodeResult;
                            boolean finalIsEncode = isEncode;
                            mainHandler.post(() -> callback.onSuccessWithRawData(url, NetEchoProbeOption.TRACEROUTE, finalRes, finalEncodeResult, finalIsEncode));
                        } catch (Exception exception) {
                            mainHandler.post(() -> callback.onFailed(url, NetEchoProbeOption.TRACEROUTE, exception.getLocalizedMessage()));
                        }
                    }

                    @Override
                    public void onUpdate(String message) {
                    }

                    @Override
                    public void onFailed(int resultCode, String result) {
                        // The failure text puts the code after the message, so a result of "x"
                        // with code 3 becomes "x code: 3".
                        mainHandler.post(() -> callback.onFailed(url, NetEchoProbeOption.TRACEROUTE, result + " code: " + resultCode));
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                // The trace is started from inside the queued task, so it follows any earlier
                // queued probes.
                TraceRoute.getInstance().trace(traceParam);
            }, new TaskSerialQueue.Callback() {
                @Override
                public void onError(Exception error) {
                    // Reports only failures of the queued task itself; trace outcomes arrive
                    // through the TraceRouteCallback above.
                    mainHandler.post(() -> callback.onFailed(url, NetEchoProbeOption.TRACEROUTE, error.getMessage()));
                }
            });
        }
    }

    /**
     * Base64 with NO_WRAP makes the compressed bytes a single line without line breaks, so they
     * can be sent as a plain string. An IOException from compression propagates to the caller's
     * catch block.
     */
    private static String compress(String data) throws IOException {
        byte[] encode = GZipUtil.compressToBytes(data);
        return Base64.encodeToString(encode, Base64.NO_WRAP);
    }

    /**
     * Run NetEcho Probe in native layer
     *
     * @param url     The url to request
     * @param headers User defined headers
     * @return The HTTP response {@link HttpResponse}
     */
    private static native HttpResponse probeHTTP(String url, Map<String, String> headers);
}
