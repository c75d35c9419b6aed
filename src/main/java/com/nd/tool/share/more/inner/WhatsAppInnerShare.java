/*
 * Sends text, URL and image-URI shares to one fixed package through an ACTION_SEND intent started
 * from the given context. The Bitmap image, Bitmap-thumb URL and video variants launch nothing and
 * report an error code to the callback at once. Each launching method first goes through
 * initShare, which throws when the callback is null, then builds and starts the intent. A missing
 * target activity is reported as -20005 and any other exception as -20007. In the launching
 * methods the callback is called only on failure, and init and the lifecycle hooks keep no state.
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

public class WhatsAppInnerShare extends BaseCycle implements IShare {


    @Override
    public void init(Context context) {
    }

    /**
     * 初始化分享, 校验回调不为空
     */
    private boolean initShare(Context activity, ShareCallback callback){
        // This check is the whole body, so the method either throws or returns true.
        if (callback == null){
            throw new RuntimeException("callback is null");
        }
        return true;
    }

    @Override
    public void shareText(Context activity, String shareText, ShareCallback callback) {
        if (!initShare(activity, callback)){
            return;
        }
        try {
            // setPackage limits resolution to that one package, so if it is not installed
            // startActivity throws ActivityNotFoundException and the first catch reports -20005.
            Intent vIt = new Intent(Intent.ACTION_SEND);
            vIt.setPackage("com.whatsapp");
            vIt.setType("text/plain");
            vIt.putExtra(Intent.EXTRA_TEXT, shareText);
            activity.startActivity(vIt);
        }catch (ActivityNotFoundException e){
            callback.onError(-20005);
            e.printStackTrace();
        }catch (Exception e){
            // Any exception other than a missing activity ends up here, so -20007 covers every
            // other launch failure.
            callback.onError(-20007);
            e.printStackTrace();
        }
    }

    @Override
    public void shareImage(Context context, Bitmap shareImage, ShareCallback callback) {
        // The Bitmap overload is not supported here and reports -20007 synchronously; the bitmap
        // is never read.
        callback.onError(-20007);
    }

    @Override
    public void shareVideo(Context context, Uri shareImageUri, ShareCallback callback) {
        // Video sharing reports -20013 without building an intent, whatever URI is passed.
        callback.onError(-20013);
    }

    @Override
    public void shareURL(Context activity, String title, String summary, Uri thumbUri, String shareUrl, ShareCallback callback) {
        if (!initShare(activity, callback)){
            return;
        }
        try {
            Intent vIt = new Intent(Intent.ACTION_SEND);
            vIt.setPackage("com.whatsapp");
            vIt.setType("text/plain");
            // The URL goes in as plain text with the summary as subject; title and thumbUri are
            // not used.
            vIt.putExtra(Intent.EXTRA_TEXT, shareUrl);
            vIt.putExtra(Intent.EXTRA_SUBJECT, summary);
            activity.startActivity(vIt);
        }catch (ActivityNotFoundException e){
            callback.onError(-20005);
            e.printStackTrace();
        }catch (Exception e){
            callback.onError(-20007);
            e.printStackTrace();
        }
    }

    @Override
    public void shareImage(Context activity, Uri shareImage, ShareCallback callback) {
        if (!initShare(activity, callback)){
            return;
        }
        try {
            Intent vIt = new Intent(Intent.ACTION_SEND);
            vIt.setPackage("com.whatsapp");
            // The URI is passed as the stream extra exactly as given, and no grant flags are added
            // to the intent.
            vIt.setType("image/*");
            vIt.putExtra(Intent.EXTRA_STREAM, shareImage);
            activity.startActivity(vIt);
        }catch (ActivityNotFoundException e){
            callback.onError(-20005);
            e.printStackTrace();
        }catch (Exception e){
            callback.onError(-20007);
            e.printStackTrace();
        }
    }

    @Override
    public void shareURL(Context context, String title, String summary, Bitmap thumb, String shareUrl, ShareCallback callback) {
        // Like the Bitmap image overload, the Bitmap-thumb URL variant reports -20007 and launches
        // nothing.
        callback.onError(-20007);
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
    }

}
