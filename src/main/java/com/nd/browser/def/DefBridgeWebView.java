/*
 * Wraps an Android WebView in the IBridgeWebView interface and adds a two-way bridge between page
 * script and native handlers. The injected script keeps the page's callbacks under ids and passes
 * each id with the call to send; once the handler answers, respond calls _handleResponse with the
 * same id so the matching callback runs once and is dropped. Navigation, lifecycle and cleanup
 * calls go straight to the WebView.
 */
package com.nd.browser.def;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nd.browser.jsbridge.BridgeHandler;
import com.nd.browser.jsbridge.CallBackFunction;
import com.nd.browser.jsbridge.IBridgeWebView;
import com.nd.browser.jsbridge.OnPageCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The system WebView with a JS bridge. Each finished page gets window.WebViewJavascriptBridge:
 * callHandler(name, data, callback) reaches the native handler of that name (or the default one)
 * on the UI thread through the interface object "NDBrowserBridge", and the handler's answer comes
 * back to the page's callback. The dialog's cookies are set for every URL loaded.
 */
class DefBridgeWebView implements IBridgeWebView {
    /**
     * The same name is used to add the interface, inside BRIDGE_JS, and to remove it in
     * cleanWebClient, so all three must agree.
     */
    static final String INTERFACE_NAME = "NDBrowserBridge";
    /**
     * The early return keeps a second injection on the same page from replacing the callback
     * table. Callback ids run cb_1, cb_2 and so on; a call without a callback sends an empty id.
     * Non-string data is JSON-encoded and missing data becomes {}; the ready event lets page code
     * wait for the bridge.
     */
    private static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var cbs={},n=0;window.WebViewJavascriptBridge={"
            + "callHandler:function(name,data,cb){var id='';if(cb){id='cb_'+(++n);cbs[id]=cb;}"
            + INTERFACE_NAME + ".send(name,typeof data==='string'?data:JSON.stringify(data||{}),id);},"
            + "_handleResponse:function(id,data){var cb=cbs[id];if(cb){delete cbs[id];cb(data);}}};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})();";

    private final WebView webView;
    private final Map<String, String> cookies;
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private BridgeHandler defaultHandler;
    /**
     * Held from onShowCustomView until onCustomViewHidden hands it back and clears it.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;

    DefBridgeWebView(final Activity activity, Map<String, String> cookies, final OnPageCallback callback) {
        this.cookies = cookies;
        webView = new WebView(activity);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Added before any page loads, so the injected script finds the object on the first page.
        webView.addJavascriptInterface(this, INTERFACE_NAME);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                callback.onPageStarted();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A new document has no bridge object, so the script is evaluated again after
                // every finished page.
                view.evaluateJavascript(BRIDGE_JS, null);
                callback.onPageFinish();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback viewCallback) {
                customViewCallback = viewCallback;
                callback.onShowCustomView(view);
            }

            @Override
            public void onHideCustomView() {
                callback.onHideCustomView();
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
                callback.onFileSelect(activity, filePathCallback, null, params.getAcceptTypes());
                // Returning true tells the WebView the chooser is handled, so filePathCallback
                // must be answered later through onFileSelect's receiver.
                return true;
            }
        });
    }

    /** Called by the page's bridge script (on the JS thread); the handler runs on the UI thread. */
    @JavascriptInterface
    public void send(final String name, final String data, final String callbackId) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // A registered name wins even if its handler is null, in which case nothing runs;
                // an unknown name falls to the default handler. With no handler no answer is sent
                // and the page's callback stays in its table.
                BridgeHandler handler = handlers.containsKey(name) ? handlers.get(name) : defaultHandler;
                if (handler != null) {
                    handler.handler(data, new CallBackFunction() {
                        @Override
                        public void onCallBack(String answer) {
                            respond(callbackId, answer);
                        }
                    });
                }
            }
        });
    }

    /**
     * An empty id means the page gave no callback, so the answer is dropped. Both strings are
     * quoted as JS literals and a null answer becomes an empty string; the guard on
     * window.WebViewJavascriptBridge makes the call do nothing on a page without the bridge.
     */
    private void respond(String callbackId, String answer) {
        if (TextUtils.isEmpty(callbackId)) {
            return;
        }
        final String js = "window.WebViewJavascriptBridge&&WebViewJavascriptBridge._handleResponse("
                + JSONObject.quote(callbackId) + "," + JSONObject.quote(answer == null ? "" : answer) + ");";
        // evaluateJavascript has to run on the main thread, and the handler may answer from any
        // thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(js, null);
            }
        });
    }

    @Override
    public View getWebView() {
        return webView;
    }

    @Override
    public void loadUrl(String url) {
        // Cookies are set only for URLs starting with http, which covers https; each entry is set
        // as key=value for that URL.
        if (cookies != null && url != null && url.startsWith("http")) {
            CookieManager cookieManager = CookieManager.getInstance();
            for (Map.Entry<String, String> cookie : cookies.entrySet()) {
                cookieManager.setCookie(url, cookie.getKey() + "=" + cookie.getValue());
            }
        }
        webView.loadUrl(url);
    }

    @Override
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    @Override
    public boolean canGoForward() {
        return webView.canGoForward();
    }

    @Override
    public void goBack() {
        webView.goBack();
    }

    @Override
    public void goForward() {
        webView.goForward();
    }

    @Override
    public void reload() {
        webView.reload();
    }

    @Override
    public void stopLoading() {
        webView.stopLoading();
    }

    @Override
    public void onResume() {
        webView.onResume();
    }

    @Override
    public void onPause() {
        webView.onPause();
    }

    @Override
    public void resumeTimers() {
        webView.resumeTimers();
    }

    @Override
    public void pauseTimers() {
        webView.pauseTimers();
    }

    @Override
    public void onCustomViewHidden() {
        // Calls the saved callback at most once, then forgets it.
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
    }

    @Override
    public void cleanWebClient() {
        // Plain clients stop page events reaching the OnPageCallback, and removing the interface
        // cuts the bridge for the next page loaded.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(null);
        webView.removeJavascriptInterface(INTERFACE_NAME);
    }

    @Override
    public void destroy() {
        webView.destroy();
    }

    @Override
    public void setDefaultHandler(BridgeHandler handler) {
        // Receives calls whose name has no registered handler; null turns that off.
        defaultHandler = handler;
    }

    @Override
    public void registerHandler(String name, BridgeHandler handler) {
        // Registering a name again replaces its handler.
        handlers.put(name, handler);
    }
}
