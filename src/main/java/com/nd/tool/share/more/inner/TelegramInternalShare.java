/*
 * Shares text, image URIs and links to Telegram with ACTION_SEND intents, trying package
 * org.telegram.messenger.web first and org.telegram.messenger second. Each two-step method records
 * success in a local flag that is set only after the first startActivity returns, and it makes the
 * second attempt only while that flag is still false. Errors from the first attempt are only
 * logged; the callback hears -20016 or -20007 only from the second attempt. Bitmap content reports
 * -20007 and video reports -20013, without any launch.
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

public class TelegramInternalShare extends BaseCycle implements IShare {
    @Override
    public void init(Context context) {

    }

    /**
     * Throws on a null callback and otherwise returns true, so a missing callback never becomes an
     * error code.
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

        boolean isSuccess = false;

        // Try the web build of Telegram first, then fall back to the regular package.
        try {
            Intent vIt = new Intent(Intent.ACTION_SEND);
            vIt.setPackage("org.telegram.messenger.web");
            vIt.setType("text/plain");
            vIt.putExtra(Intent.EXTRA_TEXT, shareText);
            context.startActivity(vIt);
            // Reached only when startActivity returned without throwing; any exception skips this
            // line and triggers the fallback below.
            isSuccess = true;
        } catch (ActivityNotFoundException e) {
            // Any failure of the first attempt, not only a missing app, is logged and left to the
            // second attempt.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isSuccess) {
            try {
                Intent vIt = new Intent(Intent.ACTION_SEND);
                vIt.setPackage("org.telegram.messenger");
                vIt.setType("text/plain");
                vIt.putExtra(Intent.EXTRA_TEXT, shareText);
                context.startActivity(vIt);
            } catch (ActivityNotFoundException e) {
                // The callback is told only at this point, when both Telegram packages have failed
                // to resolve; -20016 is the code for that.
                callback.onError(-20016);
                e.printStackTrace();
            } catch (Exception e) {
                callback.onError(-20007);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void shareImage(Context context, Uri shareImage, ShareCallback callback) {
        if (!initPlatform(context, callback)) {
            return;
        }
        boolean isSuccess = false;
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // The same Uri is used again, unchanged, in the fallback intent, so both attempts
            // carry the same content.
            shareIntent.putExtra(Intent.EXTRA_STREAM, shareImage);
            shareIntent.setType("image/*");
            shareIntent.setPackage("org.telegram.messenger.web");
            context.startActivity(shareIntent);

            isSuccess = true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A new intent is built for the fallback rather than changing the package on the first
        // one.
        if (!isSuccess) {
            try {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, shareImage);
                shareIntent.setType("image/*");
                shareIntent.setPackage("org.telegram.messenger");
                context.startActivity(shareIntent);
            } catch (ActivityNotFoundException e) {
                callback.onError(-20016);
                e.printStackTrace();
            } catch (Exception e) {
                callback.onError(-20007);
                e.printStackTrace();
            }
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
        boolean isSuccess = false;
        try {
            Intent vIt = new Intent(Intent.ACTION_SEND);
            vIt.setPackage("org.telegram.messenger.web");
            vIt.setType("text/plain");
            vIt.putExtra(Intent.EXTRA_TEXT, shareUrl);
            // summary becomes the subject in both attempts; title and thumbUri are ignored.
            vIt.putExtra(Intent.EXTRA_SUBJECT, summary);
            context.startActivity(vIt);

            isSuccess = true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isSuccess) {
            try {
                Intent vIt = new Intent(Intent.ACTION_SEND);
                vIt.setPackage("org.telegram.messenger");
                vIt.setType("text/plain");
                vIt.putExtra(Intent.EXTRA_TEXT, shareUrl);
                vIt.putExtra(Intent.EXTRA_SUBJECT, summary);
                context.startActivity(vIt);
            } catch (ActivityNotFoundException e) {
                callback.onError(-20016);
                e.printStackTrace();
            } catch (Exception e) {
                callback.onError(-20007);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void shareURL(Context context, String title, String summary, Bitmap thumb, String shareUrl, ShareCallback callback) {
        // Bitmap thumbnails are not supported; -20007 is reported without checking the callback or
        // trying either package.
        callback.onError(-20007);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
    }
}
