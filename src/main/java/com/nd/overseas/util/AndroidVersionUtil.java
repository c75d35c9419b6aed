package com.nd.overseas.util;

import android.content.Context;
import android.os.Build;

import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.manager.ThirdPlatformManager;

/**
 * Android version checks, and whether VTC login can be offered (only when a VTC login is
 * registered with ThirdPlatformManager).
 */
public class AndroidVersionUtil {

    public static boolean isAndroid11Above(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /** Before Android 6 there are no runtime permissions to ask for. */
    public static boolean isLegacyAndroid(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public static boolean isVtcAvailable(Context context) {
        return ThirdPlatformManager.getThirdLoginInfo(Platform.VTC) != null;
    }

    public static boolean isVtcLoginEnabled(Context context) {
        return isVtcAvailable(context);
    }
}
