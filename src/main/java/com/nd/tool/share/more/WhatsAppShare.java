/*
 * Shares to one target app by forwarding every interface call to one inner share object. Unlike
 * the sibling share classes, it also overrides the base class lifecycle callbacks and
 * onActivityResult and passes them on, so the inner object gets the same resume, pause, start,
 * stop and result events the host reports here. Each call keeps its arguments unchanged and
 * returns nothing of its own.
 */
package com.nd.tool.share.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.nd.tool.share.BaseCycle;
import com.nd.tool.share.IShare;
import com.nd.tool.share.ShareCallback;
import com.nd.tool.share.more.inner.WhatsAppInnerShare;

/**
 * 分享到WhatsApp
 */
public class WhatsAppShare extends BaseCycle implements IShare {

    /**
     * Built once with this instance and never reassigned, so share calls and lifecycle events all
     * reach the same object.
     */
    private WhatsAppInnerShare mInnerShare = new WhatsAppInnerShare();

    @Override
    public void init(Context context) {
        mInnerShare.init(context);
    }

    @Override
    public void shareText(Context activity, String shareText, ShareCallback callback) {
        mInnerShare.shareText(activity, shareText, callback);
    }


    @Override
    public void shareImage(Context activity, Bitmap shareImage, ShareCallback callback) {
        mInnerShare.shareImage(activity, shareImage, callback);
    }

    /**
     * The parameter named shareImageUri is the video to share.
     */
    @Override
    public void shareVideo(Context activity, Uri shareImageUri, ShareCallback callback) {
        mInnerShare.shareVideo(activity, shareImageUri, callback);
    }

    @Override
    public void shareURL(Context activity, String title, String summary, Uri thumbUri, String shareUrl, ShareCallback callback) {
        mInnerShare.shareURL(activity, title, summary, thumbUri, shareUrl, callback);
    }

    /**
     * The Uri image overload is listed after shareURL; declaration order has no effect on which
     * overload a call resolves to.
     */
    @Override
    public void shareImage(Context activity, Uri shareImage, ShareCallback callback) {
        mInnerShare.shareImage(activity, shareImage, callback);
    }

    @Override
    public void shareURL(Context activity, String title, String summary, Bitmap thumb, String shareUrl, ShareCallback callback) {
        mInnerShare.shareURL(activity, title, summary, thumb, shareUrl, callback);
    }

    /**
     * Forwarding the lifecycle events replaces the base class handling for this class, so the host
     * must report each event here for the inner object to receive it.
     */
    @Override
    public void onResume(Activity activity) {
        mInnerShare.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        mInnerShare.onPause(activity);
    }

    @Override
    public void onStart(Activity activity) {
        mInnerShare.onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        mInnerShare.onStop(activity);
    }


    /**
     * reqCode, resultCode and data are passed through as received, so the inner object sees
     * exactly the values the host activity got.
     */
    @Override
    public void onActivityResult(Activity activity, int reqCode, int resultCode, Intent data) {
        mInnerShare.onActivityResult(activity, reqCode, resultCode, data);
    }
}
