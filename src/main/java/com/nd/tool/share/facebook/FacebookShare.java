/*
 * Exposes Facebook sharing through the IShare contract by forwarding every call, including init
 * and the lifecycle hooks, to one FacebookInternalShare created with this object. Callers must
 * call init before sharing and forward onActivityResult from the host activity, because on Android
 * 12 and later the delegate gets dialog and login results only through that hook.
 */
package com.nd.tool.share.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.nd.tool.share.BaseCycle;
import com.nd.tool.share.IShare;
import com.nd.tool.share.ShareCallback;
import com.nd.tool.share.facebook.internal.FacebookInternalShare;

/**
 * <p>Title: FacebookShare </p>
 * 分享到facebook
 */
public class FacebookShare extends BaseCycle implements IShare {

    /**
     * Held for this object's lifetime so the state set in init (dialog, callback manager, Android
     * 12 flag) is reused by every later share call.
     */
    private FacebookInternalShare mInternalShare = new FacebookInternalShare();

    @Override
    public void init(Context context){
        // On Android 12 and later the context must be an Activity, because the delegate casts it
        // to build its ShareDialog.
        mInternalShare.init(context);
    }

    @Override
    public void shareText(Context activity, String shareText, ShareCallback callback) {
        mInternalShare.shareText(activity,shareText,callback);
    }

    @Override
    public void shareImage(Context activity, Uri shareImage, ShareCallback callback) {
        mInternalShare.shareImage(activity,shareImage,callback);
    }


    @Override
    public void shareImage(Context activity, Bitmap shareImage, ShareCallback callback) {
        mInternalShare.shareImage(activity,shareImage,callback);
    }


    @Override
    public void shareVideo(Context activity, Uri shareVideo, ShareCallback callback) {
        mInternalShare.shareVideo(activity,shareVideo,callback);
    }

    @Override
    public void shareURL(Context activity, String title, String summary, Uri imagePath, String targetURL, ShareCallback callback) {
        mInternalShare.shareURL(activity, title, summary, imagePath,targetURL,callback);
    }

    @Override
    public void shareURL(Context activity, String title, String summary, Bitmap image, String targetURL, ShareCallback callback) {
        mInternalShare.shareURL(activity, title, summary, image,targetURL,callback);
    }

    @Override
    public void onResume(final Activity activity){
        mInternalShare.onResume(activity);
    }


    @Override
    public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data){
        mInternalShare.onActivityResult(activity, requestCode, resultCode, data);
    }

}
