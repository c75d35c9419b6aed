package com.nd.netecho.nativelib.ping;

/**
 * Ping with its outcome in one value: the exit status of {@link Ping} and its output.
 */
public class CPing {

    public static class Result {
        public final int code;
        public final String message;

        public Result(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    public static Result launchPing(String host, int count) {
        StringBuilder res = new StringBuilder();
        int code = Ping.launchPing(host, count, res);
        return new Result(code, res.toString());
    }
}
