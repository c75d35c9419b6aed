/*
 * Web page screen contract combining ActivityView and IWebView: callers set the URL and WebView
 * clients, read the WebView, close the page and report when loading finishes.
 */
package com.nd.overseas.mvp.view.iview;

import com.nd.union.mvp.view.iview.IWebView;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public interface WebPageView extends ActivityView, IWebView {
    /**
     * 设置页面地址
     */
    void setPageUrl(String url);

    void setWebClient(WebViewClient webViewClient);

    void setWebChromeClient(WebChromeClient webChromeClient);

    /**
     * 关闭页面
     */
    void finish();

    WebView getWebView();

    /**
     * 页面加载完成
     */
    void onPageFinish(WebView webView);
}
