/*
 * Static state links the start calls to the later activity result: a start call stores the web
 * view's callbacks and launches a picker, and onActivityResult answers them with the chosen Uri or
 * null. It also answers the page with a JSON object. Only one chooser can be pending at a time.
 */
package com.nd.browser.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;

import com.nd.browser.jsbridge.CallBackFunction;

import org.json.JSONObject;

/**
 * The page's file chooser: opens the gallery (images) or the system file picker, and hands the
 * chosen file back to the web view's callback and to the page's chooseFile callback.
 */
public class PhotoUtils {
    public static final int REQUEST_ALBUM = 0x1002;
    public static final int REQUEST_FILE = 0x1003;
    /**
     * Exactly one of these is normally set, depending on which web view callback form the caller
     * passed; both are cleared after every answer.
     */
    private static ValueCallback<Uri[]> pendingCallback;
    private static ValueCallback<Uri> pendingCallbackLowSDK;

    public static void startAlbum(Activity activity, ValueCallback<Uri[]> callback, ValueCallback<Uri> callbackLowSDK) {
        pending(callback, callbackLowSDK);
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    public static void startSystemFile(Activity activity, ValueCallback<Uri[]> callback, ValueCallback<Uri> callbackLowSDK) {
        pending(callback, callbackLowSDK);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_FILE);
    }

    private static void pending(ValueCallback<Uri[]> callback, ValueCallback<Uri> callbackLowSDK) {
        // A chooser still open is answered "nothing chosen" first, as the web view needs one answer per call.
        finish(null);
        pendingCallback = callback;
        pendingCallbackLowSDK = callbackLowSDK;
    }

    private static void finish(Uri uri) {
        if (pendingCallback != null) {
            // The array form gets null, not an empty array, when nothing was chosen.
            pendingCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        }
        if (pendingCallbackLowSDK != null) {
            pendingCallbackLowSDK.onReceiveValue(uri);
        }
        pendingCallback = null;
        pendingCallbackLowSDK = null;
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data,
                                        CallBackFunction callBackFunction) {
        // Results for other request codes are ignored, so an activity can forward all of its
        // results here.
        if (requestCode != REQUEST_ALBUM && requestCode != REQUEST_FILE) {
            return;
        }
        // A cancelled pick or a missing intent counts as nothing chosen.
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        finish(uri);
        if (callBackFunction != null) {
            try {
                // A chosen content Uri gives {"code":"1","data":"<uri>"}; a cancel gives
                // {"code":"0","data":""}.
                callBackFunction.onCallBack(new JSONObject().put("code", uri == null ? "0" : "1")
                        .put("data", uri == null ? "" : uri.toString()).toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
