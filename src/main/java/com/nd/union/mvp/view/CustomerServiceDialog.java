/*
 * Shows the customer centre page in a full-screen dialog: a close button, a hidden progress bar
 * and a WebView filling the rest. onCreate builds the views and only then creates the
 * BaseWebPresenter and loads the url, because the presenter's setWebClient and setWebChromeClient
 * calls reach the WebView through this class. Closing goes through DialogManager.back. Back
 * presses first walk the page's history, and Activity results go to the presenter.
 */
package com.nd.union.mvp.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.nd.union.mvp.manager.DialogManager;
import com.nd.union.mvp.presenter.BaseWebPresenter;
import com.nd.union.mvp.view.iview.IWebView;

/**
 * 客服中心网页: shows the customer centre page the server handed out (BaseWebPresenter handles the
 * page's links, dialogs and file picks), with a close button. Built by DialogManager.showDialog
 * with (Activity, url, title).
 */
public class CustomerServiceDialog extends BaseDialog implements IWebView {

    private final String url;
    private final String title;
    private WebView webView;
    private ProgressBar loading;
    private BaseWebPresenter presenter;

    public CustomerServiceDialog(Activity context, String url, String title) {
        super(context);
        this.url = url;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        Button close = new Button(getContext());
        // An empty title gives "Close"; a title of "Help" gives "Help  ×".
        close.setText(TextUtils.isEmpty(title) ? "Close" : title + "  ×");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through DialogManager.back, not dismiss.
                finish();
            }
        });
        root.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A horizontal indeterminate bar, hidden until showLoading.
        loading = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        loading.setIndeterminate(true);
        loading.setVisibility(View.GONE);
        root.addView(loading, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // Height 0 with weight 1 makes the WebView take all space below the button and bar.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        presenter = new BaseWebPresenter(this) {
        };
        // The presenter is created after the WebView, since setWebClient and setWebChromeClient
        // use webView without a null check.
        presenter.loadPage(url);
    }

    @Override
    public void setPageUrl(String pageUrl) {
        // Empty URLs, and calls made before onCreate, are ignored.
        if (webView != null && !TextUtils.isEmpty(pageUrl)) {
            webView.loadUrl(pageUrl);
        }
    }

    @Override
    public void setWebClient(WebViewClient client) {
        webView.setWebViewClient(client);
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        webView.setWebChromeClient(client);
    }

    @Override
    public void showLoading() {
        if (loading != null) {
            loading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageFinish(WebView view) {
    }

    @Override
    public void finish() {
        DialogManager.back();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // presenter is null until onCreate has run.
        if (presenter != null) {
            presenter.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the page's history and closes only when there is none.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        finish();
    }
}
