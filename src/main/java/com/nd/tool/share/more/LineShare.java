/*
 * Shares to one target app by sending every call, arguments unchanged, to a single inner share
 * object made with this instance. Because init and the share methods all use that object, setup
 * and sharing meet in one place. The lifecycle callbacks are not overridden and fall through to
 * the base class.
 */
package com.nd.tool.share.more;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.nd.tool.share.BaseCycle;
import com.nd.tool.share.IShare;
import com.nd.tool.share.ShareCallback;
import com.nd.tool.share.more.inner.LineInternalShare;

/**
 * 分享到Line
 */
public class LineShare extends BaseCycle implements IShare {

    /**
     * Built once per instance and never reassigned, so every call lands on the same object.
     */
    private LineInternalShare mInternalShare = new LineInternalShare();

    @Override
    public void init(Context context) {
        mInternalShare.init(context);
    }

    @Override
    public void shareText(Context activity, String shareText, ShareCallback callback) {
        mInternalShare.shareText(activity, shareText, callback);
    }

    /**
     * This overload and the Bitmap one below are chosen by the static argument type; a bare null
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
     * The parameter named shareImageUri carries the video to share.
     */
    @Override
    public void shareVideo(Context activity, Uri shareImageUri, ShareCallback callback) {
        mInternalShare.shareVideo(activity, shareImageUri, callback);
    }

    /**
     * The two shareURL overloads differ only in whether the thumbnail comes as a Uri or as a
     * Bitmap.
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
