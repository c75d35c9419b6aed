/*
 * Lets a window draw into the display cutout area. On API 28 and above it sets the standard
 * short-edges cutout mode on the window's layout params and writes them back. Below that it tries
 * two vendor methods by reflection, one after the other, and only logs if both fail. A null window
 * is ignored.
 */
package com.nd.overseas.util;

import android.os.Build;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class NotchUtil2 {
    /**
     * 添加刘海屏Flag支持
     *
     * @param window
     */
    public static void addNotchScreenFlag(Window window) {
        if (window == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = window.getAttributes();
//Android Pie 9和API 级别 28和更高的设备需要在全屏级别的窗口中包含对刘海屏幕的额外支持
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        } else {
            // 先尝试华为接口，失败后尝试小米接口
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Class<?> layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
                Object layoutParamsExObj = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class).newInstance(lp);
                Method method = layoutParamsExCls.getMethod("addHwFlags", int.class);
                // The flag value is passed as given to addHwFlags on a LayoutParamsEx built around
                // the window's current params.
                method.invoke(layoutParamsExObj, 0x00010000);
            } catch (Exception e) {
                Log.e("NotchUtil", "hw add notch screen flag api error");
                try {
                    Method method = Window.class.getMethod("addExtraFlags", int.class);
                    method.invoke(window, 0x00000100 | 0x00000200 | 0x00000400);
                } catch (Exception e1) {
                    Log.e("NotchUtil", "xm add notch screen flag api error");
                }
            }
        }
    }
}
