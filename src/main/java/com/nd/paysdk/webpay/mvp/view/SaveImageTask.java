/*
 * Saves an inline base64 image from the payment page once storage access is settled. run either
 * starts the dialog's download at once or asks for the storage permission, handing over the nested
 * callback. On a grant, that callback performs the same download with the URL kept by the task.
 */
package com.nd.paysdk.webpay.mvp.view;

import android.Manifest;

import com.nd.paysdk.permission.NdPermission;
import com.nd.paysdk.permission.PermissionHelper;
import com.nd.paysdk.r.Res;

import java.util.List;

class SaveImageTask implements Runnable {

    SaveImageTask(WebDownloadListener webDownloadListener, String url) {
        this.downloadListener = webDownloadListener;
        this.url = url;
    }

    private final String url;
    private final WebDownloadListener downloadListener;

    @Override
    public void run() {

        WebDialog webView = downloadListener.webDialog;

        // No permission request is needed when scoped storage applies (app target and device both
        // at API 30 or higher) or the app already has all-files access. Otherwise the user is
        // asked, with the QR-image rationale text.
        if (webView.isScopedStorageRequired(webView.getContext()) || PermissionHelper.isExternalStorageManager(webView.getContext())) {
            webView.downloadImage(url);
        } else {
            PermissionHelper.checkRequestExternalStorage(
                    webView.getContext(),
                    webView.getContext().getString(Res.string.nd_permission_storage_qrimage), true, new PermissionCallback(this));
        }

    }

    private static class PermissionCallback implements PermissionHelper.RequestCallback {


        private final SaveImageTask saveImageTask;

        PermissionCallback(SaveImageTask saveImageTask) {
            this.saveImageTask = saveImageTask;
        }

        @Override
        public void callback(List<NdPermission> granted) {
            // Downloads once for each granted entry that matches WRITE_EXTERNAL_STORAGE. Other
            // permissions in the list are ignored.
            for (NdPermission p : granted) {
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(p.permission)) {
                    onGranted();
                }
            }
        }

        public void onGranted() {
            saveImageTask.downloadListener.webDialog.downloadImage(saveImageTask.url);
        }

        public void onDenied(List<String> permissions) {

        }
    }
}
