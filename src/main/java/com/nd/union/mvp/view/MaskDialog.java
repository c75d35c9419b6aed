/*
 * Full-screen dialog with no content, a transparent background and no dimming. The game stays
 * visible but gets no touches until the dialog is closed from code.
 */
package com.nd.union.mvp.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 登录过程中的透明遮罩: a full-screen, see-through dialog that keeps touches off the game until
 * the login result comes back (DialogManager.hideMaskDialog closes it).
 */
public class MaskDialog extends BaseDialog {

    public MaskDialog(Activity context) {
        super(context);
        // Neither back nor a touch outside closes it, so only code can remove it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(new View(getContext()));
        Window window = getWindow();
        if (window != null) {
            // The transparent background and zero dim amount leave the game's picture unchanged
            // under the mask.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(0f);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }
}
