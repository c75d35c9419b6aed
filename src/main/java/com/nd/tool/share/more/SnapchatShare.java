/*
 * Shares to one app through the generic system share helper, set up with a fixed package name and
 * a numeric code. SystemShare builds the same helper with no arguments. Each interface method
 * forwards its arguments unchanged to that one helper, and the lifecycle callbacks fall through to
 * the base class.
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
 * 分享到Snapchat
 */

public class SnapchatShare extends BaseCycle implements IShare {

    /**
     * The package name handed to the helper; this constant has no other use in this class.
     */
    private static final String PKG_NAME = "com.snapchat.android";

    /**
     * One helper per instance, never reassigned. The value -20017 goes to the helper as given, and
     * this class does not read it itself.
     */
    private SystemInternalShare mInternalShare = new SystemInternalShare(PKG_NAME, -20017);

    @Override
    public void init(Context activity) {
        mInternalShare.init(activity);
    }

    @Override
    public void shareText(Context activity, String shareText, ShareCallback callback) {
        mInternalShare.shareText(activity, shareText, callback);
    }

    /**
     * The Uri and Bitmap overloads are chosen by static type, so a bare null literal at a call
     * site would not compile.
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
     * shareImageUri here carries the video, not an image.
     */
    @Override
    public void shareVideo(Context activity, Uri shareImageUri, ShareCallback callback) {
        mInternalShare.shareVideo(activity, shareImageUri, callback);
    }

    @Override
    public void shareURL(Context activity, String title, String summary, Uri thumbUri, String shareUrl, ShareCallback callback) {
        mInternalShare.shareURL(activity, title, summary, thumbUri, shareUrl, callback);
    }

    @Override
    public void shareURL(Context activity, String title, String summary, Bitmap thumb, String shareUrl, ShareCallback callback) {
        mInternalShare.shareURL(activity, title, summary, thumb, shareUrl, callback);
    }

}
