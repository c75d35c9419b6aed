/*
 * Shares to one target app by passing each interface call straight to one inner share object built
 * with this instance. init and all share calls use that same object, so any setup done in init is
 * held where the share calls run. The lifecycle callbacks are not overridden, so they take the
 * base class behaviour.
 */
package com.nd.tool.share.more;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.nd.tool.share.BaseCycle;
import com.nd.tool.share.IShare;
import com.nd.tool.share.ShareCallback;
import com.nd.tool.share.more.inner.InstagramInternalShare;

/**
 * 分享到Instagram
 */
public class InstagramShare extends BaseCycle implements IShare {

    /**
     * Created with this instance and never reassigned, so init and every share call reach one
     * object.
     */
    private InstagramInternalShare mInternalShare = new InstagramInternalShare();

    @Override
    public void init(Context context) {
        mInternalShare.init(context);
    }

    @Override
    public void shareText(Context activity, String shareText, ShareCallback callback) {
        mInternalShare.shareText(activity, shareText, callback);
    }

    @Override
    public void shareImage(Context activity, Uri shareImageUri, ShareCallback callback) {
        mInternalShare.shareImage(activity, shareImageUri, callback);
    }

    /**
     * The Bitmap overload is picked by static type; a bare null literal would match the Uri
     * overload too and fail to compile.
     */
    @Override
    public void shareImage(Context activity, Bitmap shareImage, ShareCallback callback) {
        mInternalShare.shareImage(activity, shareImage, callback);
    }


    /**
     * videoPath is a Uri, not a file path string, and is passed through unchanged.
     */
    @Override
    public void shareVideo(Context activity, Uri videoPath, ShareCallback callback) {
        mInternalShare.shareVideo(activity, videoPath, callback);
    }

    /**
     * thumbPath is also a Uri; the overload below takes the thumbnail as a Bitmap instead.
     */
    @Override
    public void shareURL(Context activity, String title, String summary, Uri thumbPath, String shareUrl, ShareCallback callback) {
        mInternalShare.shareURL(activity, title, summary, thumbPath, shareUrl, callback);
    }

    @Override
    public void shareURL(Context activity, String title, String summary, Bitmap thumb, String shareUrl, ShareCallback callback) {
        mInternalShare.shareURL(activity, title, summary, thumb, shareUrl, callback);
    }

}
