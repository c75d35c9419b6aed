/*
 * Shows Facebook's ShareDialog for a link, for a photo given by URI or for a photo given as
 * encoded bytes. It also checks for a non-expired access token and starts a login when there is
 * none. The show helpers take a dialog the caller has already built, and none of them checks the
 * login itself.
 */
package com.nd.tool.share.facebook.internal;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Collections;

class FacebookShareUtil {

    /**
     * True when a Facebook login is in place. Otherwise starts the login from activity (if any);
     * its result reaches the LoginManager callback, which replays the share.
     */
    static boolean isFacebookAuth(Activity activity) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // An expired token is treated like a missing one and leads to a fresh login.
        if (token != null && !token.isExpired()) {
            return true;
        }
        if (activity != null) {
            // Only the public_profile read permission is requested. With a null activity no login
            // starts and the method just returns false.
            LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
        }
        return false;
    }

    static void shareUrl(ShareDialog shareDialog, String url) {
        // Uri.parse does not validate url, so an unparsable string reaches the dialog unchanged.
        shareDialog.show(new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build());
    }

    static void shareImage(ShareDialog shareDialog, Uri image) {
        shareDialog.show(new SharePhotoContent.Builder()
                .addPhoto(new SharePhoto.Builder().setImageUrl(image).build()).build());
    }

    static void shareImage(ShareDialog shareDialog, byte[] image) {
        // decodeByteArray returns null for bytes that are not an image, and a null array throws on
        // its length. PNG bytes from BitmapUtils.getBytesByBitmap decode here.
        shareDialog.show(new SharePhotoContent.Builder()
                .addPhoto(new SharePhoto.Builder().setBitmap(BitmapFactory.decodeByteArray(image, 0, image.length)).build())
                .build());
    }
}
