/*
 * Formats each message with String.format under Locale.US, writes it to logcat and, when a log
 * directory is set, appends it with a timestamp and a level letter to a file. Debug entries reach
 * logcat only after setDebug(true), while error entries always do; both go to the file whatever
 * the debug flag is. All settings are static fields shared by every caller.
 */
package com.nd.paysdk.log;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 支付sdk日志：格式串加参数写到logcat；设置了日志目录（extraAction setLogPath）时同时追加到该目录下的 ndpaysdk.log
 */
public class Logger {
    private static final String TAG = "ndpaysdk";
    private static boolean debug = false;
    private static String logPath;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void setLogPath(String path) {
        logPath = path;
    }

    public static void d(String format, Object... args) {
        String msg = format(format, args);
        if (debug) {
            Log.d(TAG, msg);
        }
        write("D", msg);
    }

    public static void e(String format, Object... args) {
        String msg = format(format, args);
        Log.e(TAG, msg);
        write("E", msg);
    }

    /**
     * With no arguments the format string is returned untouched, so a lone message containing % is
     * never parsed. A format mismatch also falls back to the raw string, and a null format yields
     * "null".
     */
    private static String format(String format, Object... args) {
        if (format == null || args == null || args.length == 0) {
            return String.valueOf(format);
        }
        try {
            return String.format(Locale.US, format, args);
        } catch (Exception e) {
            return format;
        }
    }

    /**
     * Synchronized, so entries from different threads are appended one at a time.
     */
    private static synchronized void write(String level, String msg) {
        if (TextUtils.isEmpty(logPath)) {
            return;
        }
        File dir = new File(logPath);
        // The directory is created on first use; if that fails, the entry is dropped without any
        // error.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        // The writer is opened in append mode and closed after each entry. Each line holds a
        // timestamp with milliseconds, D or E, and the message, separated by spaces.
        try (FileWriter writer = new FileWriter(new File(dir, "ndpaysdk.log"), true)) {
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                    + " " + level + " " + msg + "\n");
        } catch (Exception ignored) {
        }
    }
}
