/*
 * A web token dialog that exposes a JsBridge to page scripts under the name "ndsdk". The bridge
 * holds the WebView and the caller's listener, so page scripts can reach that listener through it.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.nd.overseas.mvp.view.js.JsBridge;
import com.nd.overseas.sdk.NdCallbackListener;

public class BindPhoneWebTokenDialog extends WebTokenDialog implements View.OnClickListener {

    private NdCallbackListener<String> listener;

    public BindPhoneWebTokenDialog(Activity activity, String uri, String param, NdCallbackListener<String> listener) {
        super(activity, uri, param, false, true);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        // mWebView is read only after super.initView() has run.
        super.initView();
        WebView mWebView = this.mWebView;
        mWebView.addJavascriptInterface(new JsBridge(mWebView, listener), "ndsdk");
    }
}
