/*
 * Static entry point for sharing, and every method forwards to the ShareManager singleton.
 * Overloads differ by content type (text, image as Uri or Bitmap, URL with image, video). The
 * variants taking extraJson wrap the caller's callback through getWrappedCallback, passing the
 * context, share and extraJson, before forwarding. The overloads without it pass the callback on
 * as given. Host activities forward their lifecycle events and onActivityResult through the static
 * hooks at the end.
 */
package com.nd.tool.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.nd.tool.share.internal.ShareManager;
import com.nd.tool.share.model.Share;

public class NdShare {


    /**
     * init NdShare
     */
    public static void init(Context context) {
        // Delegates setup to the singleton's init with the given context.
        ShareManager.getInstance().init(context);
    }


    public static void shareText(Context context, Share share, String text, ShareCallback callback) {
        ShareManager.getInstance().shareText(context, share, text, callback);
    }

    /**
     * The callback handed to shareText is the one getWrappedCallback returns, not the caller's
     * own, so any extraJson handling happens in the wrapper.
     */
    public static void shareText(Context context, Share share, String text, String extraJson, ShareCallback callback) {
        ShareManager.getInstance().shareText(context, share, text,
                ShareManager.getInstance().getWrappedCallback(context, share, extraJson, callback));
    }

    /**
     * Uri and Bitmap overloads go to the matching ShareManager overload; no conversion happens
     * here.
     */
    public static void shareImage(Context context, Share share, Uri imageUri, ShareCallback callback) {
        ShareManager.getInstance().shareImage(context, share, imageUri, callback);
    }

    public static void shareImage(Context context, Share share, Bitmap bitmap, ShareCallback callback) {
        ShareManager.getInstance().shareImage(context, share, bitmap, callback);
    }

    public static void shareImage(Context context, Share share, Uri imageUri, String extraJson, ShareCallback callback) {
        ShareManager.getInstance().shareImage(context, share, imageUri,
                ShareManager.getInstance().getWrappedCallback(context, share, extraJson, callback));
    }

    public static void shareImage(Context context, Share share, Bitmap bitmap, String extraJson, ShareCallback callback) {
        ShareManager.getInstance().shareImage(context, share, bitmap,
                ShareManager.getInstance().getWrappedCallback(context, share, extraJson, callback));
    }

    /**
     * The parameter named content is the Context passed on to ShareManager.
     */
    public static void shareURL(Context content, Share share, String title, String desc
            , Uri imageUri, String urlStr, ShareCallback callback) {
        ShareManager.getInstance().shareURL(content, share, title, desc, imageUri, urlStr, callback);
    }

    public static void shareURL(Context content, Share share, String title, String desc
            , Bitmap image, String urlStr, ShareCallback callback) {
        ShareManager.getInstance().shareURL(content, share, title, desc, image, urlStr, callback);
    }

    public static void shareURL(Context content, Share share, String title, String desc
            , Uri imageUri, String urlStr, String extraJson, ShareCallback callback) {
        ShareManager.getInstance().shareURL(content, share, title, desc, imageUri, urlStr,
                ShareManager.getInstance().getWrappedCallback(content, share, extraJson, callback));
    }

    public static void shareURL(Context content, Share share, String title, String desc
            , Bitmap image, String urlStr, String extraJson, ShareCallback callback) {
        ShareManager.getInstance().shareURL(content, share, title, desc, image, urlStr,
                ShareManager.getInstance().getWrappedCallback(content, share, extraJson, callback));
    }

    public static void shareVideo(Context context, Share share, Uri videoUri, ShareCallback callback) {
        ShareManager.getInstance().shareVideo(context, share, videoUri, callback);
    }

    public static void shareVideo(Context context, Share share, Uri videoUri, String extraJson, ShareCallback callback) {
        ShareManager.getInstance().shareVideo(context, share, videoUri,
                ShareManager.getInstance().getWrappedCallback(context, share, extraJson, callback));
    }

    /**
     * Must be called from the host activity's onActivityResult so the manager receives results of
     * share activities it started.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ShareManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Lifecycle hooks only forward to the manager, with no state kept in this class.
     */
    public static void onStart(Activity activity) {
        ShareManager.getInstance().onStart(activity);
    }

    public static void onStop(Activity activity) {
        ShareManager.getInstance().onStop(activity);
    }

    public static void onResume(Activity activity) {
        ShareManager.getInstance().onResume(activity);
    }

    public static void onPause(Activity activity) {
        ShareManager.getInstance().onPause(activity);
    }

}
