package com.nd.overseas.util;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The settings the SDK's web pages need: JavaScript, DOM storage, wide viewport.
 */
public class WebViewUtils {

    public static void applyDefaultSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }
}
