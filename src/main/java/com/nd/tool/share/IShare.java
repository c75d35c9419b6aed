package com.nd.tool.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * One share platform. ShareManager creates it by class name, calls init, then one share method;
 * the host's lifecycle calls are forwarded to it (BaseCycle gives empty defaults).
 */
public interface IShare {

    void init(Context context);

    void shareText(Context context, String shareText, ShareCallback callback);

    void shareImage(Context context, Uri shareImage, ShareCallback callback);

    void shareImage(Context context, Bitmap shareImage, ShareCallback callback);

    void shareVideo(Context context, Uri shareVideo, ShareCallback callback);

    void shareURL(Context context, String title, String summary, Uri thumbUri, String shareUrl, ShareCallback callback);

    void shareURL(Context context, String title, String summary, Bitmap thumb, String shareUrl, ShareCallback callback);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
