/*
 * Holds the outcome of a trace route run: a code, a message and two free-form text payloads, one
 * for ping output and one for other data. Each is set and read through plain accessors, and
 * toString prints all four together.
 */
package com.nd.netecho.nativelib.traceroute;

public class TraceRouteResult {
    private int code;
    private String message;
    private String pingData;
    private String data;

    public final int getCode() {
        return code;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final String getMessage() {
        return message;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public TraceRouteResult() {
    }

    public TraceRouteResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Builds a new instance from the two arguments alone and reads nothing from this object, so
     * pingData and data come back null.
     */
    public final TraceRouteResult copy(int code, String message) {
        return new TraceRouteResult(code, message);
    }

    @Override
    public String toString() {
        return "TraceRouteResult{" +
                "code=" + code +
                ", pingData='" + pingData + '\'' +
                ", data='" + data + '\'' +
                ", message='" + message + '\'' +
                '}';
    }

    public String getPingData() {
        return pingData;
    }

    public void setPingData(String pingData) {
        this.pingData = pingData;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
