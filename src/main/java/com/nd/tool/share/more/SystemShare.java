/*
 * Shares through the generic system share helper, built with its no-argument constructor. This way
 * no package name or code is supplied, unlike the Snapchat variant, which uses the same helper
 * class. Every interface method forwards its arguments unchanged to that one helper, and the
 * lifecycle callbacks fall through to the base class.
 */
package com.nd.tool.share.more;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.nd.tool.share.BaseCycle;
import com.nd.tool.share.IShare;
import com.nd.tool.share.ShareCallback;
import com.nd.tool.share.more.inner.SystemInternalShare;

/**
 * 采用系统分享
 */
public class SystemShare extends BaseCycle implements IShare {

    /**
     * One helper per instance, never reassigned, so init and all share calls use the same object.
     */
    private SystemInternalShare mInternalShare = new SystemInternalShare();

    @Override
    public void init(Context activity) {
        mInternalShare.init(activity);
    }


    @Override
    public void shareText(Context activity, String shareText, ShareCallback callback) {
        mInternalShare.shareText(activity, shareText, callback);
    }

    /**
     * The Uri overload and the Bitmap one below are chosen by static argument type. A bare null
     * literal matches both and would not compile.
     */
    @Override
    public void shareImage(Context activity, Uri shareImageUri, ShareCallback callback) {
        mInternalShare.shareImage(activity, shareImageUri, callback);
    }

    @Override
    public void shareImage(Context activity, Bitmap shareImage, ShareCallback callback) {
        mInternalShare.shareImage(activity, shareImage, callback);
    }

    /**
     * The parameter named shareImageUri is the video to share.
     */
    @Override
    public void shareVideo(Context activity, Uri shareImageUri, ShareCallback callback) {
        mInternalShare.shareVideo(activity, shareImageUri, callback);
    }

    /**
     * Thumbnail as a Uri; the next overload takes a Bitmap instead.
     */
    @Override
    public void shareURL(Context activity, String title, String summary, Uri thumbUri, String shareUrl, ShareCallback callback) {
        mInternalShare.shareURL(activity, title, summary, thumbUri, shareUrl, callback);
    }

    @Override
    public void shareURL(Context activity, String title, String summary, Bitmap thumb, String shareUrl, ShareCallback callback) {
        mInternalShare.shareURL(activity, title, summary, thumb, shareUrl, callback);
    }


}
