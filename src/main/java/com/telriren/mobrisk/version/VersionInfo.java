/*
 * Looks up the app's version name once and caches it for the life of the process.
 */
package com.telriren.mobrisk.version;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

public class VersionInfo {
    private static volatile String versionName = null;

    /**
     * Uses double-checked locking on the volatile field. If the lookup throws or finds nothing,
     * the field stays null and the next call tries again, while callers get an empty string
     * instead of null.
     */
    public static String getVersionName(Context context) {
        if (versionName == null) {
            synchronized (VersionInfo.class) {
                try {
                    PackageInfo packageInfo = ContextHolder.getContext().getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0);
                    if (packageInfo != null) {
                        if (versionName == null) {
                            versionName = packageInfo.versionName;
                        }
                    }
                } catch (Throwable e) {
                    //igonore
                }
            }
        }
        return TextUtils.isEmpty(versionName) ? "" : versionName;
    }


}
