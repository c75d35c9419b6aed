package com.nd.overseas.util;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Map;

/**
 * The settings the SDK's web pages need (JavaScript, DOM storage, wide viewport), and the
 * cookies that carry a page's token.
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

    /** Sets each name=value as a cookie of the page's URL. */
    public static void syncCookies(Context context, String url, Map<String, String> cookies) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (Map.Entry<String, String> cookie : cookies.entrySet()) {
            cookieManager.setCookie(url, cookie.getKey() + "=" + cookie.getValue());
        }
        cookieManager.flush();
    }

    /** Sets the page's token as the cookie access_token. */
    public static void syncAccessToken(Context context, String url, String token) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, "access_token=" + token);
        cookieManager.flush();
    }
}
