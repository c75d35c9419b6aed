package com.nd.tool.share.more.inner;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.nd.tool.share.BaseCycle;
import com.nd.tool.share.IShare;
import com.nd.tool.share.ShareCallback;
import com.nd.tool.share.utils.Tools;

import java.net.URLEncoder;

public class LineInternalShare extends BaseCycle implements IShare {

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
        try {
            Uri uri = Uri.parse("line://msg/text/" + URLEncoder.encode(shareText, "UTF-8"));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            callback.onError(-20006);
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
            // The converted path is appended to the image prefix exactly as returned; any
            // exception from the conversion ends up in the -20007 branch.
            String shareImagePath = Tools.convertUriToPath(context,shareImage);
            Uri uri = Uri.parse("line://msg/image" + shareImagePath);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            callback.onError(-20006);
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
    public void shareURL(Context context, String shareText, String summary, Uri thumbUri, String shareUrl, ShareCallback callback) {
        if (!initPlatform(context, callback)) {
            return;
        }
        try {
            // Only shareUrl is sent; the shareText and summary parameters are ignored, so the link
            // arrives with no text alongside it.
            Uri uri = Uri.parse("line://msg/text/" + URLEncoder.encode(shareUrl, "UTF-8"));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            callback.onError(-20006);
            e.printStackTrace();
        } catch (Exception e) {
            callback.onError(-20007);
            e.printStackTrace();
        }
    }

    @Override
    public void shareURL(Context context, String title, String summary, Bitmap thumb, String shareUrl, ShareCallback callback) {
        // Sends the link the same way as the Uri-thumbnail overload and ignores thumb, title and
        // summary; this overload does not call initPlatform first.
        try {
            Uri uri = Uri.parse("line://msg/text/" + URLEncoder.encode(shareUrl, "UTF-8"));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            callback.onError(-20006);
            e.printStackTrace();
        } catch (Exception e) {
            callback.onError(-20007);
            e.printStackTrace();
        }
    }
}
