// Stand-in for Glide's RequestManager: starts a request for a URL, and clears a view's request so
// that its late result is dropped (see Glide).
package com.bumptech.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

public class RequestManager {
    // The request each view waits for, touched on the main thread only.
    static final Map<ImageView, RequestBuilder<?>> REQUESTS = new WeakHashMap<>();

    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    public RequestBuilder<Drawable> load(String url) {
        return new RequestBuilder<Drawable>(context, url);
    }

    public void clear(ImageView view) {
        REQUESTS.remove(view);
    }
}
