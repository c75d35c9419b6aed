/*
 * Order of use: setParams first, then show. onCreate reads the url once, sets the layout,
 * optionally goes full screen, and builds the WebView in initView with JavaScript and DOM storage
 * on. It then asks the subclass for its presenter and has it load the url. The WebPageView methods
 * route straight to that WebView, so they rely on initView having run.
 */
package com.nd.overseas.mvp.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nd.overseas.mvp.presenter.BaseVerifyPresenter;
import com.nd.overseas.mvp.view.iview.WebPageView;
import com.nd.overseas.r.Res;

import java.util.Map;

/**
 * Dialog showing one web page: its layout (getLayoutId) holds a container nd_webview_container
 * that initView fills with a WebView; the presenter (getPresenter) sets the clients and loads
 * the url given to setParams. The cookies given there are for subclasses that send them.
 */
public abstract class BaseWebViewDialog extends BaseDialog implements WebPageView {
    protected WebView mWebView;
    protected Map<String, String> mCookies;
    /**
     * Read only in onCreate; a later setParams does not reload the page.
     */
    private String mUrl;

    protected BaseWebViewDialog(Activity context) {
        super(context);
    }

    /**
     * Must come before the dialog is created for the url to be loaded.
     */
    protected void setParams(String url, Map<String, String> cookies) {
        mUrl = url;
        mCookies = cookies;
    }

    protected abstract int getLayoutId();

    protected abstract BaseVerifyPresenter getPresenter();

    protected boolean isFullScreen() {
        return false;
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void initView() {
        mWebView = new WebView(getActivityContext());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // The subclass layout must contain this container; the WebView fills it completely.
        ViewGroup group = (ViewGroup) findViewById(Res.id.nd_webview_container);
        group.addView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its container.
        setContentView(getLayoutId());
        if (isFullScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The WebView is built before the presenter is fetched and asked to load, so the calls
        // below have a view to act on.
        initView();
        BaseVerifyPresenter presenter = getPresenter();
        // A null or empty url loads nothing; the dialog shows a blank WebView.
        if (!TextUtils.isEmpty(mUrl)) {
            presenter.loadPage(mUrl);
        }
    }

    @Override
    public void setPageUrl(String url) {
        mWebView.loadUrl(url);
    }

    @Override
    public void setWebClient(WebViewClient webViewClient) {
        mWebView.setWebViewClient(webViewClient);
    }

    @Override
    public void setWebChromeClient(WebChromeClient webChromeClient) {
        mWebView.setWebChromeClient(webChromeClient);
    }

    @Override
    public void finish() {
        // Closes only this dialog, not the activity.
        closeDialog();
    }

    @Override
    public WebView getWebView() {
        return mWebView;
    }

    @Override
    public void onPageFinish(WebView webView) {
    }
}
