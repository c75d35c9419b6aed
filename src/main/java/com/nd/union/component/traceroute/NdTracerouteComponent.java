/*
 * Handles the "tracerRoute" action: it reads trace options from the Bundle, runs a trace through
 * the TraceRoute singleton and sends the outcome to the caller's callback as a JSON string.
 * sendMessage dispatches to doTracerRoute, which hands TraceRoute an anonymous callback that turns
 * success or failure into JSON through the two toJson overloads. Both overloads produce the same
 * four keys, so the receiver can parse either outcome the same way.
 */
package com.nd.union.component.traceroute;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.nd.union.UnionCallback;
import com.nd.union.component.IComponent;
import com.pelmeren.traceroute.TraceRoute;
import com.pelmeren.traceroute.TraceRouteCallback;
import com.pelmeren.traceroute.TraceRouteResult;
import com.pelmeren.traceroute.TracerParam;

import org.json.JSONObject;

/**
 * 路由追踪工具
 *
 */
public class NdTracerouteComponent implements IComponent {
    /**
     * Default for the "pinMax" Bundle key when the caller leaves it out; it becomes the second
     * TracerParam argument.
     */
    private static final int PING_MAX = 20;

    @Override
    public <T> boolean sendMessage(Context context, String action, Bundle data, UnionCallback<T> callback) {
        // Any action other than "tracerRoute" is ignored, and the method returns false whether or
        // not the action was handled.
        switch (action) {
            case "tracerRoute":
                doTracerRoute(context, data, (UnionCallback<String>) callback);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Success payload with keys url, traceroute_info, ping_info and message set to "Success"; a
     * null result or a JSON error yields an empty string instead.
     */
    private String toJson(String url, TraceRouteResult traceRouteResult) {
        if (traceRouteResult != null) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("url", url);
                jo.put("traceroute_info", traceRouteResult.getData());
                jo.put("ping_info", traceRouteResult.getPingData());
                jo.put("message", "Success");
                return jo.toString();
            } catch (Exception e) {
                return "";
            }
        }
        return "";
    }

    /**
     * Failure payload: both info keys hold empty strings and message carries the reason.
     */
    private String toJson(String url, String message) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("url", url);
            jo.put("traceroute_info", "");
            jo.put("ping_info", "");
            jo.put("message", message);
            return jo.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private void doTracerRoute(Context context, Bundle data, final UnionCallback<String> cb) {
        // With a null callback nothing runs, so no trace is started.
        if (cb != null) {
            // data is dereferenced without a null check, so callers must pass a Bundle; isLimit
            // defaults to true and limitRepeatTime to 30.
            boolean isLimit = data.getBoolean("isLimit", true);
            int limitRepeatTime = data.getInt("limitRepeatTime", 30);
            final String url = data.getString("url");
            int pinMax = data.getInt("pinMax", PING_MAX);
            // A null or empty url reports code -2 with a null payload and starts no trace.
            if (TextUtils.isEmpty(url)) {
                cb.callback(-2, null);
                return;
            }
            TraceRoute.getInstance().setLimitRepeatTime(limitRepeatTime)
                    .trace(context, new TracerParam(url, pinMax, isLimit, new TraceRouteCallback() {

                        @Override
                        public void onSuccess(TraceRouteResult result) {
                            cb.callback(0, NdTracerouteComponent.this.toJson(url, result));
                        }

                        @Override
                        public void onUpdate(String log) {
                        }

                        @Override
                        public void onFailed(int code, String reason) {
                            // Failure is also reported with code 0, so the caller tells the
                            // outcomes apart by the message field: onFailed(code, "timeout") gives
                            // url, empty traceroute_info and ping_info, and message "timeout".
                            cb.callback(0, NdTracerouteComponent.this.toJson(url, reason));
                        }

                        @Override
                        public void onCancel() {
                        }
                    }));

        }
    }


}
