/*
 * Shares images to Instagram with an ACTION_SEND intent locked to com.instagram.android, and
 * reports every other kind of content back as an error code without launching anything. Text
 * sharing yields -20003, both link variants -20008, Bitmap images -20007 and video -20013. On the
 * Uri image path, a missing Instagram app is reported as -20004 and any other launch failure as
 * -20007. No fields are held, so the calls do not depend on each other.
 */
package com.nd.tool.share.more.inner;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.nd.tool.share.BaseCycle;
import com.nd.tool.share.IShare;
import com.nd.tool.share.ShareCallback;

public class InstagramInternalShare extends BaseCycle implements IShare {

    @Override
    public void init(Context context) {

    }

    private boolean initPlatform(Context context, ShareCallback callback) {
        if (callback == null) {
            throw new RuntimeException("callback is null");
        }

        return true;
    }

    @Override
    public void shareText(Context context, String shareText, ShareCallback callback) {
        if (!initPlatform(context, callback)) {
            return;
        }
        // Text is never sent to Instagram; once the callback check passes, the error is reported
        // straight away.
        callback.onError(-20003);
    }

    @Override
    public void shareImage(Context context, Uri shareImage, ShareCallback callback) {
        if (!initPlatform(context, callback)) {
            return;
        }
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, shareImage);
            shareIntent.setType("image/*");
            // Locking the package means a missing Instagram install shows up as
            // ActivityNotFoundException rather than as a chooser.
            shareIntent.setPackage("com.instagram.android");
            context.startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            // This catch comes ahead of the general Exception because it is the narrower type;
            // -20004 is this class's not-installed code and differs from the codes the other
            // platforms use.
            callback.onError(-20004);
            e.printStackTrace();
        } catch (Exception e) {
            callback.onError(-20007);
            e.printStackTrace();
        }
    }

    @Override
    public void shareImage(Context context, Bitmap shareImage, ShareCallback callback) {
        callback.onError(-20007);
    }

    @Override
    public void shareVideo(Context context, Uri shareImageUri, ShareCallback callback) {
        callback.onError(-20013);
    }

    @Override
    public void shareURL(Context context, String title, String summary, Uri thumbUri, String shareUrl, ShareCallback callback) {
        if (!initPlatform(context, callback)) {
            return;
        }
        callback.onError(-20008);
    }

    @Override
    public void shareURL(Context context, String title, String summary, Bitmap thumb, String shareUrl, ShareCallback callback) {
        if (!initPlatform(context, callback)) {
            return;
        }
        callback.onError(-20008);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
    }
}
