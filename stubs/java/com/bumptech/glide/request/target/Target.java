// Stand-in for Glide's Target: what an image is loaded into (see com.bumptech.glide.Glide).
package com.bumptech.glide.request.target;

public interface Target<R> {
}
