/*
 * Sends one analytics report and hands on the result. A subclass fixes the entity type, the event
 * key and name, the request type and a ResponseParser; the base builds the JSON envelope, posts it
 * and passes the answer or the failure to that parser. The payload entity is made by reflection
 * from the subclass's type argument when the task is constructed. report() works on the calling
 * thread and sendRequest blocks on the network, so it cannot run on Android's main thread.
 */
package com.nd.analytics.report;

import android.content.Context;

import com.nd.analytics.common.utils.AnalyticsLog;
import com.nd.analytics.constant.ConstantParam;
import com.nd.analytics.model.entity.AnalyticsEntity;
import com.nd.analytics.net.response.Callback2;
import com.nd.analytics.net.response.ResponseParser;
import com.nd.analytics.sdk.engine.EventCountController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * One report to the analytics server: report() runs onBegin, then onFinished, which sends the
 * request (a JSON POST to the request's URL) and hands the answer to the request's parser, which
 * tells its listener. The payload is a new entity of the task's type argument.
 */
public abstract class ReportTask<T extends AnalyticsEntity> implements Callback2 {
    protected final Context context;
    protected final T payload;

    /**
     * The payload is created first, so the package and version set here are on the entity that
     * buildPayload later serialises.
     */
    public ReportTask(Context context, String packageName, String versionName) {
        this.context = context;
        this.payload = newPayload();
        payload.setPackageName(packageName);
        payload.setVersionName(versionName);
    }

    @SuppressWarnings("unchecked")
    private T newPayload() {
        // Starts at the runtime class and climbs until a superclass is declared with type
        // arguments. Example: for an anonymous subclass of a class declared as extends
        // ReportTask<E>, the first check sees a plain superclass, climbs once, then reads E.
        Class<?> cls = getClass();
        while (!(cls.getGenericSuperclass() instanceof ParameterizedType)) {
            cls = cls.getSuperclass();
        }
        // Only the first type argument is used, and the cast holds only when it is a concrete
        // class; newInstance needs an accessible no-argument constructor, and any failure aborts
        // construction with IllegalStateException.
        Type type = ((ParameterizedType) cls.getGenericSuperclass()).getActualTypeArguments()[0];
        try {
            return ((Class<T>) type).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Called once per sendRequest, so each send gets a fresh parser for its URL, body, parsing and
     * error reports.
     */
    protected abstract ResponseParser createRequest();

    protected abstract String getEventName();

    public abstract String getEventKey();

    protected abstract String getRequestType();

    /**
     * Subclasses hook in by overriding onBegin or onFinished; an onFinished override that skips
     * super sends nothing.
     */
    public void report() {
        onBegin();
        onFinished();
    }

    public void onBegin() {
    }

    public void onFinished() {
        sendRequest();
    }

    @Override
    public void onSuccess(String state, String stateMsg) {
        AnalyticsLog.postLog(context, "NdAnalytics", "event:" + getEventKey() + " reported, state=" + state);
    }

    @Override
    public void onError(int errorCode, Exception e) {
        AnalyticsLog.postLog(context, "NdAnalytics", "event:" + getEventKey() + "::errorCode=" + errorCode + ";Exception=" + e);
    }

    /** Posts the request body; an answer other than HTTP 200, or none, is error -1. */
    protected void sendRequest() {
        ResponseParser request = createRequest();
        byte[] answer;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            // The body is written and its stream closed before the status is read.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(request.buildRequestBody());
            }
            // A non-200 status, e.g. 500, becomes IOException("HTTP 500") and so the same -1 error
            // as a timeout or a lost connection.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) {
                    bytes.write(buf, 0, n);
                }
            }
            answer = bytes.toByteArray();
        } catch (Exception e) {
            // The return keeps parse from running after an error; the finally block still
            // disconnects first.
            request.notifyError(-1, e);
            return;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        request.parse(answer);
    }

    /** The request's JSON: what it is, the app, session and device it comes from, and the payload. */
    protected String buildPayload() {
        // Session, channel and identity values are read from ConstantParam at call time, so a
        // report built before init has set them carries whatever they hold then. Any exception is
        // logged and yields "{}", so the caller always gets a body string.
        try {
            JSONObject json = new JSONObject();
            json.put("requestType", getRequestType());
            json.put("eventKey", getEventKey());
            json.put("eventName", getEventName());
            json.put("appId", ConstantParam.app_id);
            json.put("channel", ConstantParam.channel);
            json.put("adChannel", ConstantParam.adChannel);
            json.put("apiVersion", ConstantParam.api_version);
            json.put("deviceType", ConstantParam.device_type);
            json.put("sessionId", ConstantParam.sessionId);
            json.put("identityCode", ConstantParam.identityCode);
            json.put("clientSessionId", EventCountController.getInstance().getClientSessionId());
            json.put("deviceId", EventCountController.getInstance().getDeviceId());
            json.put("time", System.currentTimeMillis());
            json.put("data", payload.toJson());
            return json.toString();
        } catch (Exception e) {
            AnalyticsLog.error(context, "NdAnalytics", "buildPayload: " + e);
            return "{}";
        }
    }
}
