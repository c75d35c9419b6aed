// Stand-in for Glide's RequestBuilder: fetches the image over the URL with the framework, decodes
// it with BitmapFactory, and hands it to the listener and then the ImageView (see Glide).
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.InputStream;
import java.net.URL;

public class RequestBuilder<T> {
    private final Context context;
    private final String url;
    private RequestListener<Drawable> listener;

    RequestBuilder(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    /**
     * The options are ignored here, unlike Glide, which applies them to the load.
     */
    public RequestBuilder<T> apply(RequestOptions options) {
        return this;
    }

    public RequestBuilder<T> listener(RequestListener<Drawable> listener) {
        this.listener = listener;
        return this;
    }

    public void into(final ImageView imageView) {
        // An empty Target is handed to the listener, not a target wrapping the ImageView as in
        // Glide.
        final Target<Drawable> target = new Target<Drawable>() {
        };
        final Handler main = new Handler(Looper.getMainLooper());
        RequestManager.REQUESTS.put(imageView, this);
        // Each call starts its own thread and has no cache, where Glide uses its thread pools and
        // memory and disk caches.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String error = null;
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap == null) error = "not an image: " + url;
                } catch (Exception e) {
                    error = e.toString();
                }
                final Bitmap result = bitmap;
                final String failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (RequestManager.REQUESTS.get(imageView) != RequestBuilder.this) return;
                        RequestManager.REQUESTS.remove(imageView);
                        if (result == null) {
                            if (listener != null) {
                                listener.onLoadFailed(new GlideException(failure), url, target, true);
                            }
                            return;
                        }
                        Drawable drawable = new BitmapDrawable(context.getResources(), result);
                        if (listener == null || !listener.onResourceReady(drawable, url, target, DataSource.REMOTE, true)) {
                            imageView.setImageDrawable(drawable);
                        }
                    }
                });
            }
        }, "glide-standin").start();
    }
}
