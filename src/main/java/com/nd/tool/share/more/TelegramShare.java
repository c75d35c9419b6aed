/*
 * Shares to one target app by forwarding each call, arguments unchanged, to a single inner share
 * object created with this instance. init and every share method act on that same object, so setup
 * and sharing stay together. Lifecycle callbacks are not overridden here and keep the base class
 * behaviour.
 */
package com.nd.tool.share.more;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.nd.tool.share.BaseCycle;
import com.nd.tool.share.IShare;
import com.nd.tool.share.ShareCallback;
import com.nd.tool.share.more.inner.TelegramInternalShare;

/**
 * 分享到Telegram
 */
public class TelegramShare extends BaseCycle implements IShare {

    /**
     * Created once per instance and never reassigned.
     */
    private TelegramInternalShare mInternalShare = new TelegramInternalShare();

    @Override
    public void init(Context context) {
        mInternalShare.init(context);
    }

    @Override
    public void shareText(Context activity, String shareText, ShareCallback callback) {
        mInternalShare.shareText(activity, shareText, callback);
    }

    /**
     * This overload and the Bitmap one are chosen by the argument's static type, so a bare null
     * literal would be ambiguous and fail to compile.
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
     * shareImageUri carries the video to be shared.
     */
    @Override
    public void shareVideo(Context activity, Uri shareImageUri, ShareCallback callback) {
        mInternalShare.shareVideo(activity, shareImageUri, callback);
    }

    /**
     * The thumbnail is a Uri here; the overload below accepts a Bitmap.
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
