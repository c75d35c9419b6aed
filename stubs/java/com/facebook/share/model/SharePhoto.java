/*
 * Keeps the uri or bitmap a builder sets, but this stub has no getters for either.
 */
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.net.Uri;

/** Stand-in for the Facebook SDK's photo: an image by uri or bitmap. */
public final class SharePhoto {
    private final Uri imageUrl;
    private final Bitmap bitmap;

    private SharePhoto(Uri imageUrl, Bitmap bitmap) {
        this.imageUrl = imageUrl;
        this.bitmap = bitmap;
    }

    public static class Builder {
        private Uri imageUrl;
        private Bitmap bitmap;

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(imageUrl, bitmap);
        }
    }
}
