/*
 * Adapts a package manager lookup to InvokeHandler: invoke returns this app's own PackageInfo,
 * fetched with no extra flags. It returns null whenever the lookup throws, since every exception
 * is swallowed.
 */
package com.telriren.android.storage;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.telriren.android.shell.inter.InvokeHandler;

class PackageInfoProvider implements InvokeHandler {
    final Context context;

    PackageInfoProvider(Context c) {
        context = c;
    }

    @Override
    public Object invoke() {
        return getPackageInfo2();
    }

    public PackageInfo getPackageInfo2() {
        PackageInfo ret = null;
        try {
            ret = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception ignored) {
        }
        return ret;
    }
}
