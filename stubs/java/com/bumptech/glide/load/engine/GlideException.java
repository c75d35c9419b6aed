// Stand-in for Glide's GlideException: why an image failed to load (see com.bumptech.glide.Glide).
package com.bumptech.glide.load.engine;

public class GlideException extends Exception {
    public GlideException(String message) {
        super(message);
    }
}
