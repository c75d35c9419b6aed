/*
 * Loads a Bitmap either by downloading a URL on an AsyncTask or by decoding a Base64 string on the
 * caller's thread. Either way it can save the image through PictureUtils.savePicture and then
 * reports through OnLoadListener. In the URL path, loadFromUrl starts BitmapTask, doInBackground
 * calls getURLimage off the main thread, and onPostExecute saves and calls the listener on the
 * main thread. In the Base64 path the same steps run synchronously, and the bitmap is also
 * returned. Each completed load calls either onSuccess or onFail exactly once, and the listener is
 * called without a null check.
 */
package com.nd.browser.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PictureLoader {
    private Context context;
    private OnLoadListener onLoadListener;


    public PictureLoader(Context context, OnLoadListener listener) {
        this.context = context;
        this.onLoadListener = listener;
    }

    public void loadFromUrl(String url, boolean isSave) {
        // The boolean is boxed into the Object parameter array and unboxed again inside
        // doInBackground.
        new BitmapTask().execute(url, isSave);
    }

    private Bitmap getURLimage(String url) {
        Bitmap bmp = null;
        if (url.startsWith("http") && !url.startsWith("https")) {
            url = url.replaceFirst("http", "https");
        }
        // Any failure here, whether a malformed URL, a connect timeout or an I/O error, is printed
        // and leaves bmp null, which the caller reports as onFail.
        try {
            URL myurl = new URL(url);
            // 获得连接
            HttpURLConnection conn = (HttpURLConnection) myurl.openConnection();
            conn.setConnectTimeout(60000);// 设置超时时间为60秒
            conn.setDoInput(true);
            conn.setUseCaches(false);// 不缓存
            conn.connect();
            InputStream is = conn.getInputStream();// 获得图片的数据流
            // decodeStream returns null when the bytes are not a decodable image, and that null
            // also ends in onFail.
            bmp = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }

    public Bitmap loadFromBase64(String base64Image, boolean isSave) {

        try {
            // Malformed Base64 throws IllegalArgumentException, which the catch below turns into
            // onFail and a null return.
            byte[] decodedBytes = Base64.decode(base64Image, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
            if (bitmap != null) {
                if (isSave) {
                    // The saved file is named after the current time in milliseconds; a null or
                    // empty path is treated as a failed load.
                    String path = PictureUtils.savePicture(context, bitmap, String.valueOf(System.currentTimeMillis()), "loading from ndbrowser");
                    if (!TextUtils.isEmpty(path)) {
                        onLoadListener.onSuccess(bitmap, path);
                    } else {
                        onLoadListener.onFail("Load Image Error");
                    }
                } else {
                    onLoadListener.onSuccess(bitmap, null);
                }
            } else {
                onLoadListener.onFail("Load Image Error");
            }
            return bitmap;
        } catch (IllegalArgumentException e) {
            onLoadListener.onFail("Load Image Error");
            e.printStackTrace();
            return null;
        }
    }


    class BitmapTask extends AsyncTask<Object, Void, Bitmap> {
        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask runs the second only after
         * the first has finished, so the value is visible there.
         */
        private boolean isSave;

        @Override
        protected Bitmap doInBackground(Object[] params) {
            String urlString = (String) params[0];
            // params[1] must be a Boolean, because unboxing anything else throws before the
            // download starts.
            isSave = (boolean) params[1];
            Bitmap bitmap = getURLimage(urlString);
            return bitmap;
        }

        @Override
        protected void onProgressUpdate(Void[] values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                if (isSave) {
                    String path = PictureUtils.savePicture(context, result, String.valueOf(System.currentTimeMillis()), "loading from ndbrowser");
                    if (!TextUtils.isEmpty(path)) {
                        onLoadListener.onSuccess(result, path);
                    } else {
                        onLoadListener.onFail("Load Image Error");
                    }
                } else {
                    onLoadListener.onSuccess(result, null);
                }
            } else {
                onLoadListener.onFail("Load Image Error");
            }
        }
    }


    /**
     * nativeUrl carries the saved file path when saving was requested and succeeded, and null when
     * saving was not requested.
     */
    public interface OnLoadListener {
        void onSuccess(Bitmap bitmap, String nativeUrl);

        void onFail(String msg);
    }
}
