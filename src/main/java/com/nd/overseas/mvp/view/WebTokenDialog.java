/*
 * Hosts a WebView that opens a start URL for a signed-in user and passes the access token before
 * each loadUrl, either as a cookie or through WebViewUtils.syncAccessToken. The constructors pick
 * the path: a non-empty cookie key puts the token into a cookie map handed to setParams, and
 * otherwise the token is kept in mCookieAccessToken. onCreate wires the back, forward and refresh
 * buttons to the WebView history and shows a loading panel, which onPageFinish hides. Closing the
 * dialog brings back the dialog that DialogManager reports as current.
 */
package com.nd.overseas.mvp.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.presenter.BaseVerifyPresenter;
import com.nd.overseas.r.Res;
import com.nd.overseas.util.LogDebug;
import com.nd.overseas.util.WebViewUtils;

import java.util.HashMap;
import java.util.Map;

@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
public class WebTokenDialog extends BaseWebViewDialog implements View.OnClickListener {

    private View webContent;
    // Only the five-argument constructor changes these flags. onCreate reads them to hide the
    // bottom bar and to clear the content background.
    private boolean isWithBottom = true;
    private boolean isWebTrans = false;
    private View bottomView;

    private Button mUrlBack, mUrlForward, mRefresh;

    private BaseVerifyPresenter presenter;
    private View pbView;
    private String cookieKey = null;
    private String mCookieAccessToken;

    public WebTokenDialog(Activity context, String initialUrl, String accessToken) {
        super(context);
        LogDebug.d("WebTokenDialog", "url:" + initialUrl, context);
        LogDebug.d("WebTokenDialog", "accessToken set:" + !TextUtils.isEmpty(accessToken), context);
        // cookieKey is still null here. Unless a subclass overrides getCookieTokenKey, the
        // built-in default key is used and the cookie branch is taken.
        if (!TextUtils.isEmpty(getCookieTokenKey())) {
            //cookies
            Map<String, String> cookieMap = new HashMap<String, String>();
            cookieMap.put(getCookieTokenKey(), accessToken);
            setParams(initialUrl, cookieMap);
        } else {
            mCookieAccessToken = accessToken;
            setParams(initialUrl, null);
        }
    }

    public WebTokenDialog(Activity context, String initialUrl, String accessToken, boolean isWithButtom, boolean isWebTrans) {
        super(context);
        LogDebug.d("WebTokenDialog", "url:" + initialUrl, context);
        LogDebug.d("WebTokenDialog", "accessToken set:" + !TextUtils.isEmpty(accessToken), context);
        if (!TextUtils.isEmpty(getCookieTokenKey())) {
            //cookies
            Map<String, String> cookieMap = new HashMap<String, String>();
            cookieMap.put(getCookieTokenKey(), accessToken);
            setParams(initialUrl, cookieMap);
        } else {
            mCookieAccessToken = accessToken;
        }
        this.isWithBottom = isWithButtom;
        this.isWebTrans = isWebTrans;
    }

    public WebTokenDialog(Activity context, String initialUrl, String accessToken, String cookieKey) {
        super(context);
        LogDebug.d("WebTokenDialog", "url:" + initialUrl, context);
        LogDebug.d("WebTokenDialog", "accessToken set:" + !TextUtils.isEmpty(accessToken), context);
        // Assigned before the check so that the caller's key is used. A null key falls back to the
        // default, while an empty key sends the token down the mCookieAccessToken path.
        this.cookieKey = cookieKey;
        if (!TextUtils.isEmpty(getCookieTokenKey())) {
            Map<String, String> cookieMap = new HashMap<String, String>();
            cookieMap.put(getCookieTokenKey(), accessToken);
            setParams(initialUrl, cookieMap);
        } else {
            mCookieAccessToken = accessToken;
            setParams(initialUrl, null);
        }
    }

    public String getCookieTokenKey() {
        // A null field yields the built-in default key, so only an explicitly empty key makes the
        // constructors skip the cookie map.
        return cookieKey == null ? "ND91CommonPassportLogin" : cookieKey;
    }

    @Override
    public void closeDialog() {
        super.closeDialog();
        // After this dialog has closed, re-shows whatever dialog DialogManager holds as current,
        // if there is one.
        BaseDialog dialog = DialogManager.getCurrent();
        if (dialog != null) dialog.show();
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void initView() {
        WebView webView = new WebView(getActivityContext()) {
            @Override
            public void loadUrl(String url) {
                // Each loadUrl call syncs credentials for that URL first. The base class's
                // mCookies take precedence, and the raw token is used only when there are no
                // cookies and the token is non-empty.
                if (mCookies != null) {
                    WebViewUtils.syncCookies(getActivityContext(), url, mCookies);
                } else if (!TextUtils.isEmpty(mCookieAccessToken)) {
                    WebViewUtils.syncAccessToken(getActivityContext(), url, mCookieAccessToken);
                }
                super.loadUrl(url);
            }
        };
        mWebView = webView;

        // Uses hardware layers from API 19 up and software layers on older releases.
        if (Build.VERSION.SDK_INT >= 19) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        WebViewUtils.applyDefaultSettings(webView);
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        if (Build.VERSION.SDK_INT >= 9)
            webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Transparent so that the container's background shows through, or nothing at all when
        // isWebTrans has cleared it.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);
        ViewGroup group = (ViewGroup) findViewById(Res.id.nd_webview_container);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The layout must provide nd_webview_container, and the WebView fills it in both
        // directions.
        group.addView(webView, params);
        webView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Measures the visible frame; the result is not used
                        Rect r = new Rect();
                        mWebView.getWindowVisibleDisplayFrame(r);
                        mWebView.getRootView().getHeight();
                    }
                });
    }

    @Override
    public void onPageFinish(WebView view) {
        hideLoading();
        // The back and forward buttons mirror the WebView history after each page finishes; both
        // start disabled in onCreate.
        if (view.canGoBack()) {
            mUrlBack.setEnabled(true);
        } else {
            mUrlBack.setEnabled(false);
        }
        if (view.canGoForward()) {
            mUrlForward.setEnabled(true);
        } else {
            mUrlForward.setEnabled(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //默认展示返回
        bottomView = findViewById(Res.id.nd_iv_webview_bottom);
        if (!isWithBottom) {
            bottomView.setVisibility(View.GONE);
        }

        webContent = findViewById(Res.id.nd_webview_container);
        if (isWebTrans) {
            // Zero is fully transparent ARGB, so the container draws no background of its own.
            webContent.setBackgroundColor(0x00000000);
        }

        mUrlBack = (Button) findViewById(Res.id.nd_webview_back);
        mUrlForward = (Button) findViewById(Res.id.nd_webview_go);
        mRefresh = (Button) findViewById(Res.id.nd_webview_refresh);

        // Disabled until onPageFinish reports the history, since nothing has loaded yet.
        mUrlBack.setEnabled(false);
        mUrlForward.setEnabled(false);

        mUrlBack.setOnClickListener(this);
        mUrlForward.setOnClickListener(this);
        mRefresh.setOnClickListener(this);

        // The loading panel stays up until the first onPageFinish.
        showLoading();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == Res.id.nd_webview_back) {
            mWebView.goBack();
        } else if (v.getId() == Res.id.nd_webview_go) {
            mWebView.goForward();
        } else if (v.getId() == Res.id.nd_webview_refresh) {
            mWebView.reload();
        }
    }

    @Override
    protected BaseVerifyPresenter getPresenter() {
        // Created lazily and cached. The anonymous subclass adds nothing, and subclasses override
        // this method to supply their own presenter.
        if (presenter == null) {
            presenter = new BaseVerifyPresenter(this) {
            };
        }
        return presenter;
    }

    @Override
    public void showLoading() {
        // The panel is found on first use in either showLoading or hideLoading, so the order of
        // the calls does not matter.
        if (pbView == null) {
            pbView = findViewById(Res.id.nd_pb_layout);
        }
        pbView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        if (pbView == null) {
            pbView = findViewById(Res.id.nd_pb_layout);
        }
        pbView.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return Res.layout.nd_dialog_web_large;
    }

}
