package com.nd.browser.jsbridge;

import android.view.View;

/**
 * A web view with a JS bridge: pages call named native handlers and get their answers back.
 */
public interface IBridgeWebView {
    View getWebView();

    void loadUrl(String url);

    boolean canGoBack();

    boolean canGoForward();

    void goBack();

    void goForward();

    void reload();

    void stopLoading();

    void onResume();

    void onPause();

    void resumeTimers();

    void pauseTimers();

    void onCustomViewHidden();

    void cleanWebClient();

    void destroy();

    void setDefaultHandler(BridgeHandler handler);

    void registerHandler(String name, BridgeHandler handler);
}
