/*
 * Extends WebTokenDialog to show a page for a given url and title, and exposes a JsBridge to the
 * page so that script can reach the listener passed in.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.nd.overseas.mvp.view.js.JsBridge;
import com.nd.overseas.sdk.NdCallbackListener;

public class AccountCancellationWebTokenDialog extends WebTokenDialog implements View.OnClickListener {

    private NdCallbackListener<String> listener;

    public AccountCancellationWebTokenDialog(Activity context, String title, String url, NdCallbackListener<String> listener) {
        super(context, url, title, true, false);
        this.listener = listener;
    }

    @Override
    protected void initView() {
        super.initView();
        // Runs after super.initView so that the mWebView set up there is in place; page script
        // sees the bridge as the global object ndsdk.
        mWebView.addJavascriptInterface(new JsBridge(mWebView, listener), "ndsdk");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
