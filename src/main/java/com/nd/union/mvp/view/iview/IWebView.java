/*
 * What BaseWebPresenter drives on a web page screen: page URL, web clients, loading bar,
 * page-finished notice and closing.
 */
package com.nd.union.mvp.view.iview;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页界面: what BaseWebPresenter drives
 */
public interface IWebView {
    Activity getActivityContext();

    void setPageUrl(String url);

    void setWebClient(WebViewClient client);

    void setWebChromeClient(WebChromeClient client);

    void showLoading();

    void hideLoading();

    void onPageFinish(WebView webView);

    void finish();
}
