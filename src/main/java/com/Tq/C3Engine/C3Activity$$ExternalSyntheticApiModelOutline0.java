/*
 * Static helper that stores the given display-cutout mode value into the supplied window layout
 * parameters.
 */
package com.Tq.C3Engine;

import android.view.WindowManager;

public final class C3Activity$$ExternalSyntheticApiModelOutline0 {
    public static void setCutoutMode(WindowManager.LayoutParams layoutParams, int layoutInDisplayCutoutMode) {
        layoutParams.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
    }
}
