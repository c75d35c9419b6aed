/*
 * Turns a view into an ARGB_8888 bitmap and writes it as a PNG whose name carries the current time
 * in milliseconds. The PNG is written either through a MediaStore insert or straight into the
 * public Pictures folder. The capture methods return null for a view with no size. Both save
 * methods return false on a null bitmap or on any failure, so callers get a boolean instead of an
 * exception.
 */
package com.nd.overseas.util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Takes a picture of a view and saves it to the gallery (MediaStore, or the Pictures folder).
 */
public class ScreenshotUtil {

    /** Draws the view into a new bitmap; null when it has no size yet. */
    public static Bitmap captureView(View view) {
        // A zero width or height would make createBitmap throw, so a view that has not been laid
        // out yields null instead.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Measures and lays the view out at its natural size first, then draws it. */
    public static Bitmap captureViewFromCache(View view) {
        // UNSPECIFIED lets the view take the size its content asks for, and layout then places it
        // at the origin, so captureView finds a non-zero size even for a view its parent never
        // laid out.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return captureView(view);
    }

    public static boolean saveBitmapToMediaStore(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "nd_account_" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // RELATIVE_PATH exists only from Android 10, so older versions leave it out of the insert.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        }
        try {
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            // Try-with-resources closes the stream; a null stream or a failed compress gives
            // false, and PNG is lossless, so the quality 100 has no effect.
            try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                return out != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean saveBitmapToAlbum(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The Pictures folder is created when missing; if it cannot be made, nothing is written.
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            return false;
        }
        File file = new File(dir, "nd_account_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return false;
        }
    }
}
