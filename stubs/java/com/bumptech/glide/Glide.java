// Stand-in for Glide (com.bumptech.glide), only what the account SDK's payment screens call:
// with(context).load(url).apply(options).listener(listener).into(imageView), and clear(imageView). The image is loaded
// with the framework (URL stream + BitmapFactory) on a worker thread and set on the main thread.
package com.bumptech.glide;

import android.content.Context;

public class Glide {
    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
