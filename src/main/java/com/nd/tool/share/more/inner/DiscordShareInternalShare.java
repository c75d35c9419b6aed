/*
 * Sends text, image URIs and links to the Discord app using ACTION_SEND intents locked to package
 * com.discord, and reports failures to the ShareCallback as numeric error codes. Each supported
 * method checks the callback with initPlatform, builds an intent and starts it on the given
 * Context. A missing Discord install gives -20015, and any other launch failure gives -20007.
 * Bitmap image and Bitmap link sharing report -20007 and video sharing reports -20013, all without
 * starting anything. No fields are kept, so the methods can be called in any order.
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

public class DiscordShareInternalShare extends BaseCycle implements IShare {

    @Override
    public void init(Context context) {

    }

    /**
     * Throws when callback is null and otherwise returns true, so the callers' early-return
     * branches are never taken; a null callback reaches the caller as a RuntimeException, not as
     * an error code.
     */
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
        try {
            Intent vIt = new Intent(Intent.ACTION_SEND);
            // Setting the package limits resolution to Discord alone, so a device without it
            // throws ActivityNotFoundException from startActivity instead of offering other apps.
            vIt.setPackage("com.discord");
            vIt.setType("text/plain");
            vIt.putExtra(Intent.EXTRA_TEXT, shareText);
            context.startActivity(vIt);
        } catch (ActivityNotFoundException e) {
            // This catch must come before the general Exception catch because
            // ActivityNotFoundException is a subclass; the narrower code -20015 marks the
            // not-installed case.
            callback.onError(-20015);
            e.printStackTrace();
        } catch (Exception e) {
            callback.onError(-20007);
            e.printStackTrace();
        }
    }

    @Override
    public void shareImage(Context context, Uri shareImage, ShareCallback callback) {
        if (!initPlatform(context, callback)) {
            return;
        }
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // The caller's Uri is passed on unchanged as EXTRA_STREAM, with no FileProvider
            // conversion of the kind SystemInternalShare does.
            shareIntent.putExtra(Intent.EXTRA_STREAM, shareImage);
            shareIntent.setType("image/*");
            shareIntent.setPackage("com.discord");
            context.startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            callback.onError(-20015);
            e.printStackTrace();
        } catch (Exception e) {
            callback.onError(-20007);
            e.printStackTrace();
        }
    }

    @Override
    public void shareImage(Context context, Bitmap shareImage, ShareCallback callback) {
        // Reports -20007 at once without starting any activity.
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
        try {
            Intent vIt = new Intent(Intent.ACTION_SEND);
            vIt.setPackage("com.discord");
            vIt.setType("text/plain");
            vIt.putExtra(Intent.EXTRA_TEXT, shareUrl);
            // Only shareUrl becomes the body text and summary the subject; title and thumbUri are
            // not used.
            vIt.putExtra(Intent.EXTRA_SUBJECT, summary);
            context.startActivity(vIt);
        } catch (ActivityNotFoundException e) {
            callback.onError(-20015);
            e.printStackTrace();
        } catch (Exception e) {
            callback.onError(-20007);
            e.printStackTrace();
        }
    }

    @Override
    public void shareURL(Context context, String title, String summary, Bitmap thumb, String shareUrl, ShareCallback callback) {
        callback.onError(-20007);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
    }
}
