package com.nd.browser.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;

/**
 * Page events a bridge web view reports to its dialog.
 */
public interface OnPageCallback {
    void onPageStarted();

    void onPageFinish();

    void onShowCustomView(View view);

    void onHideCustomView();

    void onFileSelect(Context context, ValueCallback<Uri[]> filePathCallback, ValueCallback<Uri> filePathCallbackLowSDK,
                      String[] acceptTypes);
}
