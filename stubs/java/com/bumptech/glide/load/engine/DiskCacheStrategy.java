// Stand-in for Glide's DiskCacheStrategy; the stand-in keeps no cache (see com.bumptech.glide.Glide).
package com.bumptech.glide.load.engine;

public class DiskCacheStrategy {
    public static final DiskCacheStrategy ALL = new DiskCacheStrategy();
    public static final DiskCacheStrategy NONE = new DiskCacheStrategy();
}
