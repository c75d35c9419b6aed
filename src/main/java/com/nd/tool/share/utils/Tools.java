/*
 * Static helpers that read a string meta-data entry from the app's manifest, test whether a
 * package is installed or a class can be loaded, and turn a Uri into a file path or URL string.
 * Failures are absorbed rather than thrown. Meta-data lookup then falls back to "", the two checks
 * return false, and path conversion returns null or "".
 */
package com.nd.tool.share.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

public class Tools {
    public static String getMetaDataFromApp(Context ctx, String metaName) {
        String ret = "";
        try {
            ApplicationInfo app = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA);
            // A missing metaData bundle, a missing key or a non-string value gives a null that
            // fails on trim. The catch then leaves ret as "".
            ret = app.metaData.getString(metaName).trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static boolean isPkgInstalled(Context context, String pkgName) {
        if (pkgName == null || "".equals(pkgName))
            return false;
        try {
            // Flags 0 asks for no extra data; a package not found by the package manager throws
            // NameNotFoundException and yields false.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkgName, 0);
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 判断class是否存在
     */
    public static boolean isClassExist(String className) {
        try {
            // On success forName also initializes the class, so its static initializers run as
            // part of this check.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException notExist) {
            return false;
        }
    }

    /**
     * 根据URI获取文件路径
     */
    public static String convertUriToPath(Context context, Uri uri){
        if (uri == null){
            return null;
        }
        String schema = uri.getScheme();
        String filePath;
        // A Uri without a scheme, such as "/sdcard/a.jpg", or a file Uri returns its path; http
        // and https return the full string.
        if (TextUtils.isEmpty(schema) || "file".equals(schema)) {
            return uri.getPath();
        } else if ("http".equals(schema) || "https".equals(schema)) {
            return uri.toString();
        } else if ("content".equals(schema)) {
            // The first attempt asks the content Uri itself for its DATA column.
            String[] proj = {MediaStore.Images.Media.DATA};

            Cursor cursor = null;
            filePath = "";
            try {
                cursor = context.getContentResolver().query(uri, proj, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        filePath = cursor.getString(0);
                    }
                    cursor.close();
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                    }
                }
            }

            // 直接查询失败时, 按媒体库图片 id 再查一次
            if (TextUtils.isEmpty(filePath)) {
                try {
                    ContentResolver contentResolver = context.getContentResolver();
                    String selection = MediaStore.Images.Media._ID + "= ?";
                    // Example: a last segment "image:42" on API 19 or later becomes "42", which is
                    // then matched against _ID in the external images table.
                    String id = uri.getLastPathSegment();
                    if (Build.VERSION.SDK_INT >= 19 && !TextUtils.isEmpty(id)) {
                        if (id.contains(":")) {
                            id = id.split(":")[1];
                        }
                    }
                    String[] selectionArgs = { id };
                    cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            proj, selection, selectionArgs, null);
                    // If query returns null, this throws and the catch leaves filePath as "".
                    if (cursor.moveToFirst()) {
                        filePath = cursor.getString(0);
                    }

                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {

                } finally {
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
            // A content Uri that neither query resolves returns ""; schemes other than those
            // handled above fall through to null.
            return filePath;
        }
        return null;
    }
}
