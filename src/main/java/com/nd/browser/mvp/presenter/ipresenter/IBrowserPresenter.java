package com.nd.browser.mvp.presenter.ipresenter;

import android.content.Context;
import android.net.Uri;
import android.webkit.ValueCallback;

/**
 * What the web dialog asks of its presenter.
 */
public interface IBrowserPresenter {
    void setOriginalOrientation();

    void onFileSelect(Context context, ValueCallback<Uri[]> filePathCallback, ValueCallback<Uri> filePathCallbackLowSDK,
                      String[] acceptTypes);
}
