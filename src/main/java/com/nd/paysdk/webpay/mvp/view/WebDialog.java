/*
 * Full-screen dialog that hosts a payment cashier page in a WebView and reports the outcome to
 * InnerPay when it closes. initViews builds the main WebView in code, takes a second WebView from
 * the layout, and gives both one shared WebViewClient and WebChromeClient. Page script drives the
 * dialog through the "ndpaysdk" JavaScript bridge, whose calls move to the UI thread to toggle
 * loading, close, or record the result code, message and title. Navigations pass through
 * WebPayPresenter for result redirects and Alipay launches, and non-http schemes become external
 * intents. closeDialog2 destroys both WebViews before reporting payState, payCode and
 * resultMessage.
 */
package com.nd.paysdk.webpay.mvp.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.paysdk.core.InnerPay;
import com.nd.paysdk.core.utils.BitmapUtils2;
import com.nd.union.util.LanguageUtil;
import com.nd.paysdk.core.utils.WindowUtils;
import com.nd.paysdk.log.Logger;
import com.nd.paysdk.model.PayState;
import com.nd.paysdk.r.Res;
import com.nd.paysdk.utils.ThreadUtils;
import com.nd.paysdk.webpay.mvp.ivew.PayView;
import com.nd.paysdk.webpay.mvp.presenter.WebPayPresenter;

import org.json.JSONObject;

import java.util.List;

/**
 * 实现收银台接口的WebDialog类
 */
@SuppressWarnings("deprecation")
public class WebDialog extends BaseDialog implements View.OnClickListener, PayView {

    /**
     * Defaults the message to the cancel text, so closing before any result is recorded reports a
     * cancellation with that text.
     */
    public WebDialog(Context context) {
        super(context);
        resultMessage = context.getApplicationContext().getString(Res.string.nd_pay_result_cancel);
    }

    /**
     * First positive height measured by the main WebView. It is fixed after that and serves as a
     * floor for every later measurement.
     */
    private int webViewHeight = 0;

    /**
     * 创建主webview，覆盖onMeasure()方法，使高度不小于首次测量到的高度
     *
     * @return WebView
     */
    private WebView createWebView() {
        return new WebView(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = MeasureSpec.getSize(heightMeasureSpec);
                // Only the first pass with a positive height is recorded; zero heights from early
                // layout passes are skipped.
                if (webViewHeight == 0 && height > 0) {
                    webViewHeight = height;
                }
                Log.d("payDialog", "mWebViewHeight=" + webViewHeight + ",height=" + height);
                // Example: a first height of 1600 followed by 900 when the window shrinks still
                // measures 1600, while a later 1800 measures 1800.
                setMeasuredDimension(width, webViewHeight > height ? webViewHeight : height);
            }
        };
    }

    /**
     * 支付状态
     */
    private PayState payState = PayState.Cancel;

    /**
     * 支付状态标示，用于控制是否要提示取消支付
     */
    private int resultCode = -999;

    /**
     * 支付结果信息
     */
    private String resultMessage;

    /**
     * Dialog的标题文本
     */
    private String title;

    /**
     * Shows the title given to notifyPayResult, or the title field at init when one is already
     * set.
     */
    private TextView titleView;
    /**
     * 顶端的关闭按钮
     */
    private View closeButton;
    /**
     * Becomes visible when a page starts loading or script asks for it. It is hidden at progress
     * 100, when script asks, and after an image save.
     */
    private ProgressBar loadingView;
    /**
     * 主WebView
     */
    private WebView mainWebView;
    /**
     * 另开窗口场景使用的WebView，仅支持单独一个
     */
    private WebView moreWebView;

    /**
     * Given this dialog as its PayView. The dialog relies on it for URL parameter saving, result
     * redirects, Alipay launching and network checks.
     */
    private WebPayPresenter presenter = new WebPayPresenter(this);

    /**
     * Error panel shown by showError and hidden again before each reload.
     */
    private View errorLayout;
    private TextView errorText;

    private View reloadButton;
    /**
     * 支付错误码
     */
    private int payCode;

    /**
     * Holds the main WebView added in code and every popup WebView created by onCreateWindow.
     */
    private LinearLayout webContainer;

    /**
     * 重新加载webview内容
     */
    private void reloadWebView() {
        // Reloads whichever WebView is visible, preferring the main one. If neither is visible,
        // only the error panel is hidden and nothing reloads.
        hideErrorLayout();
        if (mainWebView.getVisibility() == View.VISIBLE) {
            mainWebView.reload();
        } else if (moreWebView.getVisibility() == View.VISIBLE) {
            moreWebView.reload();
        }
    }

    /**
     * Both WebViews share one client and one chrome client, so callbacks from either drive the
     * same loading, error and window handling.
     */
    private void bindWebClients() {
        mainWebView.setWebViewClient(webViewClient);
        moreWebView.setWebViewClient(webViewClient);

        mainWebView.setWebChromeClient(webChromeClient);
        moreWebView.setWebChromeClient(webChromeClient);
    }

    public void showLoading2() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View arg0) {
        // resultCode stays -999 until the page calls notifyPayResult. Only after that does the
        // close button skip the confirmation prompt.
        if (arg0.getId() == Res.id.nd_pay_dialog_close) {
            // Asks the user to confirm cancelling. The negative button only dismisses the prompt
            // and leaves the payment dialog open.
            if (resultCode == -999) {
                // 询问是否取消支付
                new AlertDialog.Builder(getContext())
                        .setMessage(
                                LanguageUtil.getString(
                                        getContext(),
                                        Res.string.nd_pay_cancel_pay_tips))
                        .setPositiveButton(LanguageUtil.getString(getContext(), Res.string.nd_pay_ok),
                                new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        closeDialog2();
                                    }
                                })
                        .setNegativeButton(LanguageUtil.getString(getContext(), Res.string.nd_pay_cancel),
                                null).show();
            } else {
                closeDialog2();
            }
        } else if (arg0.getId() == Res.id.nd_pay_btn_webview_reload) {
            reloadWebView();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WindowUtils.setupWindow(getWindow(), -1);

        super.onCreate(savedInstanceState);
        setContentView(Res.layout.nd_pay_web_dialog);
        Window window = getWindow();
        // Forces the window to fill the screen once the content view is set.
        if (window != null) {
            window.setGravity(Gravity.FILL);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        initViews();
    }

    /**
     * 隐藏错误提示
     */
    private void hideErrorLayout() {
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * 初始化视图组件及逻辑
     */
    private void initViews() {
        webContainer = findViewById(Res.id.nd_pay_webview_container);
        closeButton = findViewById(Res.id.nd_pay_dialog_close);
        titleView = findViewById(Res.id.nd_pay_dialog_title);
        // 创建自定义mainWebView
        mainWebView = createWebView();
        // 创建自定义mainWebView布局参数
        ViewGroup.LayoutParams webViewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 将mainWebView添加到容器
        webContainer.addView(mainWebView, webViewLayoutParams);

        // The popup WebView comes from the layout and starts hidden, while the main one is built
        // in code so its onMeasure override applies.
        moreWebView = findViewById(Res.id.nd_pay_webview_more);
        loadingView = findViewById(Res.id.nd_pay_dialog_loading);

        errorLayout = findViewById(Res.id.nd_pay_layout_webview_error);
        errorText = findViewById(Res.id.nd_pay_tv_webview_error);
        reloadButton = findViewById(Res.id.nd_pay_btn_webview_reload);

        moreWebView.setVisibility(View.GONE);
        // 配置web
        configureWebView(mainWebView);
        // 使用软件渲染层
        enableSoftwareLayer(mainWebView);
        // 设置web支持的功能
        configureSettings(mainWebView);
        // The layout WebView receives the settings, bridge and download listener, but not
        // configureWebView's scroll and background tweaks or the software layer.
        configureSettings(moreWebView);

        // 绑定web事件监听
        bindWebClients();

        closeButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);

        // title is otherwise assigned only in notifyPayResult, which sets the view text itself.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    @Override
    public void onPayResult(PayState payState, int code, String msg) {
        // Stores the outcome passed in; closeDialog2 later forwards these three values to
        // InnerPay.
        this.payState = payState;
        this.payCode = code;
        this.resultMessage = msg;
    }

    /**
     * Every close path ends here: the close button, the bridge's closeDialog, and window.close
     * from the main page. Both WebViews are stopped and destroyed before dismissing, so no page
     * keeps running. The stored state, code and message are then reported with an empty third
     * argument.
     */
    public void closeDialog2() {
        if (mainWebView != null) {
            mainWebView.stopLoading();
            mainWebView.destroy();
        }
        if (moreWebView != null) {
            moreWebView.stopLoading();
            moreWebView.destroy();
        }
        this.dismiss();
        InnerPay.onComplete(payState, payCode, "", resultMessage);
    }

    public void hideLoading2() {

        loadingView.setVisibility(View.GONE);
    }

    public void loadUrl(String url) {
        // The URL's parameters are saved with the presenter before loading, even when the main
        // WebView has not been built yet.
        presenter.saveUrlParams(url);
        if (mainWebView != null) {
            mainWebView.loadUrl(url);
        }
    }

    /**
     * Shared client for both WebViews and for popups. It handles form resubmission, result
     * redirects, load errors, SSL errors and links that leave the WebView.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onFormResubmission(WebView view, Message dontResend,
                                       Message resend) {
            // Both messages are logged, then dontResend is sent, so a page asking to repost form
            // data is never resubmitted.
            Logger.d("dontResend:" + dontResend.obj);
            Logger.d("resend:" + resend.obj);
            dontResend.sendToTarget();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d("payWebDialog", "onPageStarted:" + url);

            // The presenter may map a result URL to another address. In that case the current load
            // is stopped and the new address loaded, which calls back here again. The loading
            // indicator is shown either way.
            String redirectUrl = presenter
                    .handleResultUrl(url);
            if (redirectUrl.equals(url)) {
                super.onPageStarted(view, url, favicon);
            } else {
                view.stopLoading();
                view.loadUrl(redirectUrl);
            }
            showLoading2();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Legacy error callback: shows the panel with the error code and description.
            showError(errorCode, description);
        }

        @Override
        public void onReceivedSslError(WebView view,
                                       final SslErrorHandler handler, SslError error) {
            // The error panel is shown first, then a prompt describing the primary SSL error. Both
            // Ok and Cancel call handler.cancel(), and if the prompt cannot be built or shown the
            // load is cancelled as well.
            showError(error.getPrimaryError(), "sll error:\ncertificate:"
                    + error.getCertificate() + " on URL: " + error.getUrl());
            try {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(view.getContext());
                builder.setTitle("SSL Certificate Error");

                String message = "SSL Certificate error. Do you want to continue anyway?";
                // Picks a specific message for the four known primary errors; any other code keeps
                // the generic text.
                switch (error.getPrimaryError()) {
                    case SslError.SSL_NOTYETVALID:
                        message = "The certificate is not yet valid. Do you want to continue anyway?";
                        break;
                    case SslError.SSL_EXPIRED:
                        message = "The certificate has expired. Do you want to continue anyway?";
                        break;
                    case SslError.SSL_UNTRUSTED:
                        message = "The certificate authority is not trusted. Do you want to continue anyway?";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = "The certificate Hostname mismatch. Do you want to continue anyway?";
                        break;
                    default:
                        break;
                }

                builder.setMessage(message);
                builder.setPositiveButton("Ok",
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                handler.cancel();
                            }
                        });
                builder.setNegativeButton("Cancel",
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                handler.cancel();
                            }
                        });
                final android.app.AlertDialog dialog = builder.create();
                dialog.show();
            } catch (Exception e) {
                handler.cancel();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!TextUtils.isEmpty(url) && !url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
                // 非http(s)链接交由外部应用处理
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    if (url.toLowerCase().startsWith("intent://")) {
                        String[] parts = url.split(";");
                        for (String part : parts) {
                            if (part.startsWith("scheme=")) {
                                url = url.replace("intent://", part.replace("scheme=", "") + "://");
                                break;
                            }
                        }
                        intent.setData(Uri.parse(url));
                        // Only the first package= part is used. The component is pinned only when
                        // that package has an activity resolving the intent; otherwise the system
                        // picks a handler.
                        for (String part : parts) {
                            if (part.startsWith("package=")) {
                                String packageName = part.replace("package=", "");
                                ComponentName cn = findComponentName(intent, packageName);
                                if (cn != null) {
                                    intent.setPackage(packageName);
                                    intent.setComponent(cn);
                                }
                                break;
                            }
                        }
                    } else {
                        intent.setData(Uri.parse(url));
                    }
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("payWebDialog", "shouldOverrideUrlLoading return true;url=" + url);
                return true;
            }
            Logger.d("shouldOverrideUrlLoading:" + url);
            if (!TextUtils.isEmpty(url)
                    && url.toLowerCase().startsWith("https://play.google.com/store/apps/details")) {
                try {
                    Uri uri = Uri.parse(url);
                    String appId = uri.getQueryParameter("id");
                    Log.d("payWebDialog", "open app:" + appId);
                    if (!TextUtils.isEmpty(appId)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setPackage("com.android.vending");
                        intent.setData(Uri.parse("market://details?id=" + appId));
                        final String gpPackageName = "com.android.vending";
                        ComponentName cn = findComponentName(intent, gpPackageName);
                        if (cn != null) {
                            intent.setComponent(cn);
                            getContext().startActivity(intent);
                        }
                        Log.d("payWebDialog", "shouldOverrideUrlLoading return true;url=" + url);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Remaining http(s) URLs go to the presenter, whose return value decides whether the
            // WebView loads them itself.
            return presenter.launchAlipay(url);
        }
    };

    /**
     * 查找第三方应用的跳转组件
     *
     * @param intent      跳转意图
     * @param packageName 目标应用包名
     * @return 返回组件名
     */
    private ComponentName findComponentName(Intent intent, String packageName) {
        // Queries the activities that can handle the intent and returns the first one whose
        // application package equals packageName. Returns null when none match or the query
        // throws.
        Log.d("payWebDialog", "getComopnentName:" + packageName);
        try {
            PackageManager pm = getContext().getPackageManager();
            List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);
            for (ResolveInfo info : resolveInfoList) {
                String thePackageName = info.activityInfo.applicationInfo.packageName;
                if (packageName.equals(thePackageName)) {
                    ComponentName componentName = new ComponentName(thePackageName, info.activityInfo.name);
                    Log.d("payWebDialog", "componentName:" + componentName);
                    return componentName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shared chrome client. It manages popup windows stacked in webContainer, and hides the loader
     * when a page finishes loading.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onCloseWindow(WebView window) {
            Log.d("payWebDialog", "onCloseWindow->window=" + window);
            // Closing a popup removes it from the container and shows the main view again. Closing
            // the main view closes the whole dialog.
            if (window != mainWebView) {
                webContainer.removeView(window);
                moreWebView.setVisibility(View.GONE);
                mainWebView.setVisibility(View.VISIBLE);
            } else {
                super.onCloseWindow(window);
                closeDialog2();
            }
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {
            try {
                Log.d("payWebDialog", "onCreateWindow->view=" + view + ",msg=" + resultMsg.obj);
                // Each popup gets a fresh WebView with JavaScript enabled and the shared clients,
                // placed in the container while the main view is hidden. It is then handed back
                // through the transport message so the page's new window loads into it. It does
                // not receive configureSettings, so it has no bridge or download listener. The
                // method returns true even if setup throws.
                WebView newWebView = new WebView(view.getContext());
                WebSettings settings = newWebView.getSettings();
                settings.setJavaScriptEnabled(true);
                newWebView.setWebChromeClient(this);
                newWebView.setWebViewClient(webViewClient);
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                webContainer.addView(newWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mainWebView.setVisibility(View.GONE);
                final WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
            } catch (Exception e2) {
                e2.printStackTrace();
            } catch (Error e1) {
                e1.printStackTrace();
            }
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The loading indicator is hidden only when progress reaches exactly 100.
            if (newProgress == 100) {
                hideLoading2();
            }
        }
    };

    /**
     * 为视图设置软件渲染层
     *
     * @param webView 设置的WebView
     */
    @SuppressLint("NewApi")
    private void enableSoftwareLayer(WebView webView) {
        // Layer types exist from API 11, so older devices keep the default rendering.
        if (Build.VERSION.SDK_INT >= 11) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }


    /**
     * True only when both the app's target SDK and the device are at API 30 or higher. In that
     * case SaveImageTask skips the legacy storage permission request.
     */
    boolean isScopedStorageRequired(Context context) {
        return context.getApplicationInfo().targetSdkVersion >= 30 && Build.VERSION.SDK_INT >= 30;
    }

    /**
     * 设置WebView属性值
     *
     * @param webView WebView
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface", "ObsoleteSdkInt"})
    private void configureWebView(WebView webView) {
        // Works on mainWebView directly; the only caller passes that same view.
        mainWebView.setVerticalScrollBarEnabled(false);
        if (Build.VERSION.SDK_INT >= 9) {
            mainWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        mainWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mainWebView.setBackgroundColor(Color.TRANSPARENT);// 去掉webview边框白色。
    }

    void downloadImage(String dataUrl) {

        // The loader is shown on the UI thread, while decoding and saving run on a worker thread.
        ThreadUtils.runOnUiThread((Runnable) () -> WebDialog.this.showLoading2());

        ThreadUtils.runOnSubThread(() -> {
            // A null bitmap skips saving and the success prompt, but the loader is still hidden at
            // the end.
            Bitmap bitmap = BitmapUtils2.decodeBase64Image(dataUrl);
            String filepath = "";
            if (bitmap != null) {

                // On Android 10 and later the image is first inserted into the gallery. An empty
                // path from that, or an older device, falls back to saveImage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    filepath = BitmapUtils2.insertImageToGallery(getContext(), bitmap);
                }

                if (TextUtils.isEmpty(filepath)) {
                    filepath = BitmapUtils2.saveImage(getContext(), bitmap);
                }
                Log.d("payWebDialog", "onDownloadStart->path=" + filepath);
                // The success prompt appears only when a path came back; a failed save shows
                // nothing beyond the log line.
                if (!TextUtils.isEmpty(filepath)) {
                    ThreadUtils.runOnUiThread((Runnable) () -> new AlertDialog.Builder(getContext())
                            .setMessage(Res.string.nd_sava_qrcode_success_tips)
                            .setPositiveButton(Res.string.nd_pay_ok, (dialog, which) -> {

                            }).show());
                }
            }
            // Always runs after the save attempt, so the loader is hidden whether or not saving
            // succeeded.
            ThreadUtils.runOnUiThread((Runnable) () -> hideLoading2());
        });
    }

    /**
     * 设置WebView属性，能够执行Javascript脚本
     *
     * @param webView WebView
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void configureSettings(WebView webView) {

        WebSettings settings = webView.getSettings();

        settings.setUseWideViewPort(true);// 设置全屏属性
        settings.setDomStorageEnabled(true);
        // With no cache, every load and reload fetches from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Pages loaded from file URLs may not read other files or reach other origins.
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 设置第三方Cookie生效
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);

        // Bridge object exposed to page script. WebView calls its methods on a background thread,
        // so each one posts its work to the UI thread.
        Object javaObject = new Object() {

            @JavascriptInterface
            public void closeDialog() {
                ThreadUtils.runOnUiThread((Runnable) () -> closeDialog2());
            }

            @JavascriptInterface
            public void hideLoading() {
                Log.d("payWebDialog", "hideLoading()");
                ThreadUtils.runOnUiThread((Runnable) () -> hideLoading2());
            }

            @JavascriptInterface
            public void notifyPayResult(String resultJson) {
                Log.d("payWebDialog", "notifyPayResult(" + resultJson + ")");
                ThreadUtils.runOnUiThread((Runnable) () -> {
                    if (!TextUtils.isEmpty(resultJson)) {
                        // Malformed JSON throws in the constructor and leaves every previous value
                        // unchanged.
                        try {
                            JSONObject json = new JSONObject(resultJson);
                            // A missing code defaults to 0, which maps to Fail; -1, 0 and 1 map to
                            // Cancel, Fail and Success. Any other code keeps the previous state
                            // but still replaces -999, so closing no longer asks for confirmation.
                            // Example: {"code":1,"msg":"ok"} gives Success with message "ok" and
                            // clears the title to "".
                            resultCode = json.optInt("code", 0);
                            resultMessage = json.optString("msg", "");
                            title = json.optString("title", "");
                            titleView.setText(title);
                            if (resultCode == -1) {
                                payState = PayState.Cancel;
                            } else if (resultCode == 0) {
                                payState = PayState.Fail;
                            } else if (resultCode == 1) {
                                payState = PayState.Success;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @JavascriptInterface
            public void showLoading() {
                Log.d("payWebDialog", "showLoading()");
                ThreadUtils.runOnUiThread((Runnable) () -> showLoading2());
            }
        };
        // Page script reaches the bridge as window.ndpaysdk. The download listener sends base64
        // image data URLs to the save flow.
        webView.addJavascriptInterface(javaObject, "ndpaysdk");
        webView.setDownloadListener(new WebDownloadListener(this));
        webView.requestFocusFromTouch();
    }

    /**
     * 展示webview错误
     *
     * @param errorCode   错误码
     * @param description 错误描述
     */
    public void showError(int errorCode, String description) {
        Log.w("payWebDialog", errorCode + "#" + description);
        errorLayout.setVisibility(View.VISIBLE);
        // When the network is unavailable, a fixed message replaces the code and description text.
        if (!presenter.isNetworkAvailable(getContext())) {
            errorText.setText(Res.string.nd_pay_network_disabled);
        } else {
            errorText.setText(errorCode + "#" + description);
        }
    }
}
