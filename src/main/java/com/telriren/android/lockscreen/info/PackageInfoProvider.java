package com.telriren.android.lockscreen.info;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.telriren.android.shell.inter.InvokeHandler;

class PackageInfoProvider implements InvokeHandler {
    final Context context ;

    PackageInfoProvider(Context context) {
        this.context = context ;
    }

    @Override
    public Object invoke() {
        return getPackageInfo3() ;
    }

    public PackageInfo getPackageInfo3() {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(Constants.PACKAGE_NAME,
                    64);
            return packageInfo;
        } catch (Exception e) {
            return null;
        }
    }
}
