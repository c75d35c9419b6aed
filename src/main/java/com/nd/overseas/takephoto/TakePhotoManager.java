/*
 * Downloads a Facebook profile picture with two chained requests: the first asks the Graph API for
 * the picture's URL, and its data callback starts the second, which fetches the image bytes and
 * writes them over the file in app storage. Each request has its own RequestConfig, from which its
 * callback reads the response body. Every failure path (request error, unparsable answer, non-2xx
 * image status, write error) reports -2 with no URL, and success reports 0 with the image URL.
 */
package com.nd.overseas.takephoto;

import android.content.Context;
import android.os.Looper;

import com.nd.overseas.request.sdk.RequestConfig;
import com.nd.overseas.request.sdk.RequestHandler;
import com.nd.overseas.request.sdk.RequestManager;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.util.LogDebug;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Fetches a Facebook user's profile picture (Graph API, picture URL first) and keeps it in the
 * app's files as nd_fb_photo.jpg. With replace false an existing copy is kept. The listener, if
 * any, gets 0 and the picture URL, or -2 when a step fails.
 */
public class TakePhotoManager {
    /**
     * The name is fixed, so every call shares one file and each new download replaces the last
     * one.
     */
    static final String FILE_NAME = "nd_fb_photo.jpg";

    /**
     * When replace is false and the file already exists, it returns at once without calling the
     * listener. Width and height go into the query unchecked.
     */
    public static void downloadFacebookPhoto(final Context context, boolean replace, String fbId, int width, int height,
                                             final NdCallbackListener<String> listener) {
        final File file = new File(context.getFilesDir(), FILE_NAME);
        if (!replace && file.exists()) {
            return;
        }
        final RequestConfig config = new RequestConfig();
        final RequestHandler handler = new RequestHandler(Looper.getMainLooper());
        handler.setErrorCallback(new RequestHandler.ErrorCallback() {
            @Override
            public void onError(int requestId, int code, Exception e) {
                LogDebug.w("TakePhotoManager", "picture url failed: " + e, context);
                if (listener != null) {
                    listener.callback(-2, null);
                }
            }
        });
        handler.setDataCallback(new RequestHandler.DataCallback() {
            @Override
            public void onData(int requestId, int httpCode, Object data) {
                final String url;
                try {
                    // The body is read from config, not from the data argument. It must hold
                    // {"data":{"url":...}}; a missing key or bad JSON lands in the catch.
                    url = new JSONObject(new String(config.getResponseData())).getJSONObject("data").getString("url");
                } catch (Exception e) {
                    if (listener != null) {
                        listener.callback(-2, null);
                    }
                    return;
                }
                final RequestConfig imageConfig = new RequestConfig();
                RequestHandler imageHandler = new RequestHandler(Looper.getMainLooper());
                imageHandler.setErrorCallback(new RequestHandler.ErrorCallback() {
                    @Override
                    public void onError(int id, int code, Exception e) {
                        LogDebug.w("TakePhotoManager", "picture download failed: " + e, context);
                        if (listener != null) {
                            listener.callback(-2, null);
                        }
                    }
                });
                imageHandler.setDataCallback(new RequestHandler.DataCallback() {
                    @Override
                    public void onData(int id, int status, Object bytes) {
                        boolean saved = false;
                        // Only a 2xx status is written; any other status skips the write and ends
                        // in -2 below.
                        if (status >= 200 && status < 300) {
                            // FileOutputStream truncates the existing file, and try-with-resources
                            // closes it even when the write throws.
                            try (FileOutputStream out = new FileOutputStream(file)) {
                                out.write(imageConfig.getResponseData());
                                saved = true;
                            } catch (Exception e) {
                                LogDebug.w("TakePhotoManager", "save failed: " + e, context);
                            }
                        }
                        if (listener != null) {
                            listener.callback(saved ? 0 : -2, saved ? url : null);
                        }
                    }
                });
                RequestManager.getInstance().request(url, imageConfig, null, imageHandler, context);
            }
        });
        // redirect=false makes the Graph API answer with JSON describing the picture instead of
        // redirecting to the image, which is what the parse above expects. For example, with fbId
        // "42" and a size of 100 by 100, the path is 42/picture with width=100&height=100.
        String url = String.format("https://graph.facebook.com/v11.0/%1$s/picture?redirect=false&width=%2$d&height=%3$d",
                fbId, width, height);
        RequestManager.getInstance().request(url, config, null, handler, context);
    }
}
