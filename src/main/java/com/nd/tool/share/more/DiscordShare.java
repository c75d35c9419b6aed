/*
 * Shares to one target app by handing every call, unchanged, to a single inner share object
 * created with this instance. init and each share method run on that same object, so calls reach
 * it in the order the caller makes them. The lifecycle callbacks are not overridden here, so they
 * take the base class behaviour.
 */
package com.nd.tool.share.more;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.nd.tool.share.BaseCycle;
import com.nd.tool.share.IShare;
import com.nd.tool.share.ShareCallback;
import com.nd.tool.share.more.inner.DiscordShareInternalShare;

/**
 * 分享到Discord
 */

public class DiscordShare extends BaseCycle implements IShare {

    /**
     * Created once per instance and never reassigned, so init and every later share call reach
     * this one object.
     */
    private DiscordShareInternalShare mInternalShare = new DiscordShareInternalShare();

    @Override
    public void init(Context activity) {
        mInternalShare.init(activity);
    }


    @Override
    public void shareText(Context activity, String shareText, ShareCallback callback) {
        mInternalShare.shareText(activity, shareText, callback);
    }

    /**
     * The Uri and Bitmap overloads are chosen by the argument's static type. A bare null literal
     * passed at a call site matches both and would not compile.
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
     * Despite its name, shareImageUri holds the video to share and is passed on unchanged.
     */
    @Override
    public void shareVideo(Context activity, Uri shareImageUri, ShareCallback callback) {
        mInternalShare.shareVideo(activity, shareImageUri, callback);
    }

    /**
     * The thumbnail arrives as a Uri here; the next overload takes an already decoded Bitmap
     * instead.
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
