/*
 * Prepares a dialog window by removing the title bar, making the background transparent and,
 * optionally, applying system UI flags to the decor view.
 */
package com.nd.paysdk.core.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * 对话框窗口设置
 */
public class WindowUtils {
    /**
     * 无标题、透明背景；uiOptions 非 -1 时同时设为窗口的系统界面标志。须在 setContentView 之前调用
     */
    public static void setupWindow(Window window, int uiOptions) {
        if (window == null) {
            return;
        }
        // The platform rejects requestFeature once content has been added to the window, which is
        // why the call order matters.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A value of -1 leaves the decor view's current flags untouched.
        if (uiOptions != -1) {
            window.getDecorView().setSystemUiVisibility(uiOptions);
        }
    }
}
