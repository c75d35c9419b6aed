package com.nd.overseas.request.sdk;

import android.content.Context;

import com.nd.overseas.widget.NdToast;

/**
 * Toasts of the request-driven screens: a string resource in the SDK's language.
 */
public class ToastHelper {

    public static void showToast(Context context, int res) {
        NdToast.showToast(context, res);
    }
}
