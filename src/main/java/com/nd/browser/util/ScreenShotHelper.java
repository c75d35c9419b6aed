/*
 * Takes one screenshot: startScreenShot gets a projection from the saved consent result, mirrors
 * the screen into a single-image ImageReader, and converts the first frame to a bitmap. It then
 * releases the display, reader and projection. Every callback, including the listener's, runs on
 * the main looper.
 */
package com.nd.browser.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;

/**
 * One screen capture through MediaProjection (after the user allowed it): the screen is mirrored
 * into an ImageReader and its first frame handed to the listener as a bitmap.
 */
public class ScreenShotHelper {
    public interface OnScreenShotListener {
        void onSuccess(Bitmap bitmap);

        void onFail(String msg);
    }

    private final Activity activity;
    private final int resultCode;
    private final Intent data;
    private final OnScreenShotListener listener;

    /**
     * resultCode and data must be the result of the user's screen-capture consent request; they
     * are passed unchanged to getMediaProjection.
     */
    public ScreenShotHelper(Activity activity, int resultCode, Intent data, OnScreenShotListener listener) {
        this.activity = activity;
        this.resultCode = resultCode;
        this.data = data;
        this.listener = listener;
    }

    /**
     * Reads the full display size in pixels from system resources, so it does not depend on the
     * activity's window.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public void startScreenShot() {
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // If the manager or the projection is missing, onFail is called and nothing is started.
        final MediaProjection projection = manager == null ? null : manager.getMediaProjection(resultCode, data);
        if (projection == null) {
            listener.onFail("no media projection");
            return;
        }
        final int width = getScreenWidth();
        final int height = getScreenHeight();
        Handler handler = new Handler(Looper.getMainLooper());
        // The empty callback is registered before createVirtualDisplay, because newer Android
        // versions refuse to create a projection display without one.
        projection.registerCallback(new MediaProjection.Callback() {
        }, handler);
        // maxImages of 1 is enough, since only the first frame is kept before everything is
        // closed.
        final ImageReader reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);
        final VirtualDisplay display = projection.createVirtualDisplay("ndbrowser-screenshot", width, height,
                Resources.getSystem().getDisplayMetrics().densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                reader.getSurface(), null, handler);
        reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader imageReader) {
                Image image = imageReader.acquireLatestImage();
                if (image == null) {
                    return;
                }
                Bitmap bitmap;
                try {
                    Image.Plane plane = image.getPlanes()[0];
                    ByteBuffer buffer = plane.getBuffer();
                    // Rows may be wider than the image: a 1080-pixel width with stride 4 and row
                    // stride 4352 gives 32 padding bytes. That is 8 extra pixels, so the bitmap is
                    // made 1088 wide and then cropped back to 1080.
                    int rowPadding = plane.getRowStride() - plane.getPixelStride() * width;
                    Bitmap padded = Bitmap.createBitmap(width + rowPadding / plane.getPixelStride(), height, Bitmap.Config.ARGB_8888);
                    padded.copyPixelsFromBuffer(buffer);
                    bitmap = Bitmap.createBitmap(padded, 0, 0, width, height);
                } catch (Exception e) {
                    bitmap = null;
                } finally {
                    image.close();
                    imageReader.setOnImageAvailableListener(null, null);
                    display.release();
                    reader.close();
                    projection.stop();
                }
                if (bitmap != null) {
                    listener.onSuccess(bitmap);
                } else {
                    listener.onFail("capture failed");
                }
            }
        }, handler);
    }
}
