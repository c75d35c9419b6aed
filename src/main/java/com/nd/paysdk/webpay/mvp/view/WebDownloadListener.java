/*
 * Routes WebView downloads: inline base64 image data URLs go to SaveImageTask on the UI thread,
 * and every other URL opens through an ACTION_VIEW intent. Exceptions from either path are caught
 * and printed.
 */
package com.nd.paysdk.webpay.mvp.view;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.DownloadListener;

import com.nd.paysdk.utils.ThreadUtils;

class WebDownloadListener implements DownloadListener {

    final WebDialog webDialog;

    WebDownloadListener(WebDialog webDialog) {
        this.webDialog = webDialog;
    }

    @Override
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype, long contentLength) {
        try {
            Log.d("payWebDialog", "onDownloadStart->mimetype=" + mimetype + ",url=" + url);

            // The "data:image/" prefix already puts any "base64" match past position 0. The test
            // therefore only requires that marker to appear somewhere in the URL.
            if (!TextUtils.isEmpty(url) && url.startsWith("data:image/") && url.indexOf("base64") > 0) {

                ThreadUtils.runOnUiThread(new SaveImageTask(this, url));

            } else {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                webDialog.getContext().startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
