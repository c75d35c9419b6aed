/*
 * Thin adapter to the share SDK. Lifecycle calls are forwarded one to one. Each share converts the
 * target enum by name and wraps the callback, so the share SDK's results come back as
 * ThirdShareCallback calls.
 */
package com.nd.overseas.third.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nd.overseas.third.share.entity.Share;
import com.nd.tool.share.NdShare;
import com.nd.tool.share.ShareCallback;

/**
 * The account SDK's sharing, handed on to the share SDK (NdShare) with the same-named target.
 */
public class ThirdShareManager {

    public static void init(Context context) {
        NdShare.init(context);
    }

    public static void onStart(Activity activity) {
        NdShare.onStart(activity);
    }

    public static void onStop(Activity activity) {
        NdShare.onStop(activity);
    }

    public static void onResume(Activity activity) {
        NdShare.onResume(activity);
    }

    public static void onDestroy(Activity activity) {
        NdShare.onPause(activity);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        NdShare.onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void shareText(Activity activity, Share share, String text, ThirdShareCallback callback) {
        NdShare.shareText(activity, target(share), text, wrap(share, callback));
    }

    public static void shareImage(Activity activity, Share share, Uri image, ThirdShareCallback callback) {
        NdShare.shareImage(activity, target(share), image, wrap(share, callback));
    }

    public static void shareURL(Activity activity, Share share, String title, String content, Uri thumb, String url, ThirdShareCallback callback) {
        NdShare.shareURL(activity, target(share), title, content, thumb, url, wrap(share, callback));
    }

    private static com.nd.tool.share.model.Share target(Share share) {
        // Matches by constant name, so both enums must use the same names. For a name the share
        // SDK lacks, valueOf throws IllegalArgumentException before any share starts.
        return com.nd.tool.share.model.Share.valueOf(share.name());
    }

    /**
     * Only four outcomes are forwarded; onCloseLoadingOnly is never called from this wrapper.
     */
    private static ShareCallback wrap(final Share share, final ThirdShareCallback callback) {
        return new ShareCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onTerminate() {
                callback.onTerminate();
            }

            @Override
            public void onError(int errorCode) {
                // The share SDK gives only a code, so the message is null and the target's name,
                // such as "FACEBOOK", fills the platform argument.
                callback.onError(errorCode, null, share.name());
            }
        };
    }
}
