// Stand-in for the emulator detector library (not served as a jar here; its native checks are
// absent): looks for the system properties Android's own emulator images carry.
package com.snail.antifake.jni;

import android.content.Context;
import android.os.Build;

public final class EmulatorDetectUtil {
    private EmulatorDetectUtil() {
    }

    public static boolean isEmulator(Context context) {
        String all = (Build.FINGERPRINT + " " + Build.MODEL + " " + Build.HARDWARE + " " + Build.PRODUCT).toLowerCase();
        return all.contains("generic") || all.contains("goldfish") || all.contains("ranchu")
                || all.contains("sdk_gphone") || all.contains("emulator") || all.contains("vbox");
    }
}
