package com.nd.overseas.mvp.view;

import android.view.View;
import android.widget.ImageView;

import com.nd.overseas.r.Res;

/**
 * The logo at the top of the login screens.
 */
public class LoginIconConfig {
    public static void display(View view) {
        if (view instanceof ImageView && Res.drawable.nd_icon_nd_official_logo != 0) {
            ((ImageView) view).setImageResource(Res.drawable.nd_icon_nd_official_logo);
        }
    }
}
