package com.nd.tqlib;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Reports root as a complete JSON object: the su binary (or Superuser app) found, else "UNKNOW",
 * and Enabled when one is found or the build is signed with test keys.
 */
public class CheckRoot {
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/xbin/su", "/data/local/bin/su",
            "/su/bin/su", "/system/app/Superuser.apk"
    };

    private String findSu() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return path;
            }
        }
        return "UNKNOW";
    }

    public String checkRoot(Context context) {
        String name = findSu();
        String tags = Build.TAGS;
        boolean enabled = !name.equals("UNKNOW") || (tags != null && tags.contains("test-keys"));
        return "{\"name\":\"" + name + "\",\"Enabled\":" + enabled + "}";
    }
}
