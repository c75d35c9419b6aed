/*
 * Detects the device ROM once and keeps its name and version in two static fields. check fills
 * them, and getName, getVersion and isEmui read them. Detection reads one system property through
 * the getprop command, then looks at Build.DISPLAY, and otherwise falls back to the manufacturer
 * name.
 */
package com.nd.union.util;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 识别的ROM：EMUI、Flyme，其他ROM取厂商名
 */
public class RomUtil {
    public static final String ROM_EMUI = "EMUI";
    public static final String ROM_FLYME = "FLYME";
    private static final String KEY_VERSION_EMUI = "ro.build.version.emui";
    private static String sName;
    private static String sVersion;

    public static boolean check(String rom) {
        // After the first detection, calls only compare against the cached name.
        if (sName != null) {
            return sName.equals(rom);
        }

        // A non-empty property means ROM_EMUI, with the property value as the version. Otherwise
        // Build.DISPLAY becomes the version and is checked for "FLYME" after upper-casing.
        if (!TextUtils.isEmpty(sVersion = getProp(KEY_VERSION_EMUI))) {
            sName = ROM_EMUI;
        } else if ((sVersion = Build.DISPLAY).toUpperCase().contains(ROM_FLYME)) {
            sName = ROM_FLYME;
        } else {
            sVersion = Build.UNKNOWN;
            // Example: a manufacturer "foo" gives the name "FOO" and the version Build.UNKNOWN.
            sName = Build.MANUFACTURER.toUpperCase();
        }
        return sName.equals(rom);
    }

    public static String getName() {
        if (null == sName) {
            // check runs with "" only to fill the cache, and its result is ignored.
            check("");
        }
        return sName;
    }

    public static String getProp(String name) {
        String line = null;
        BufferedReader input = null;
        Process p = null;
        try {
            // Only the first output line is read. No output or an IOException gives null, and the
            // process is destroyed in finally either way.
            p = Runtime.getRuntime().exec("getprop " + name);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
        } catch (IOException ex) {
            LogUtils.e("Unable to read prop " + name);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
        return line;
    }

    public static String getVersion() {
        if (null == sVersion) {
            check("");
        }
        return sVersion;
    }

    public static boolean isEmui() {
        return check(ROM_EMUI);
    }

}
