/*
 * Reads and deletes an identifier string kept in files named by a fixed constant. getUuid first
 * tries the app's private file of that name. Only if that yields nothing does it read a copy on
 * external storage, whose path buildExCardPath gives only when both storage permissions are
 * granted and storage is mounted. clearUuid deletes both copies. Nothing here writes the files, so
 * they must already exist for getUuid to return a non-empty value.
 */
package com.nd.overseas.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/*
 *  提示：
 *    1、当需要读取（存入）文件时，必须open一个文件，当结束读取或存储，
 *       必须关闭这个文件，读与写也必须在一对open\close之间完成。
 *    2、当读写sdcard文件，必须确保已经启用了读写文件权限
 */
public class UuidStorage {
    /**
     * Used both as the private file name and as the last path segment on external storage, so both
     * copies share one name.
     */
    private static final String USER_UUID_KEY = "cb457978d31f4aa320713fcb96e57344";

    /**
     * Returns null for a null context and an empty string when neither copy has content. The
     * external path, with its permission checks, is built before the private file is tried, even
     * when the private file alone would answer.
     */
    public static String getUuid(Context context) {
        String fileName = USER_UUID_KEY;
        return resolveUuid(context, fileName, buildExCardPath(context, fileName));
    }

    /**
     * Both deletions run whatever the other's outcome, and their results are ignored. If
     * permissions are missing or storage is unmounted the path is null, so only the private file
     * is removed.
     */
    public static void clearUuid(Context context) {
        deleteAppFile(context, USER_UUID_KEY);
        deleteExCardFile(context, buildExCardPath(context, USER_UUID_KEY));
    }

    /**
     * Any exception during the reads is swallowed, keeping whatever uuid already held. Null or
     * empty then becomes an empty string, so only a null context gives null.
     */
    private static String resolveUuid(Context context, String fileName, String exCardPath) {
        if (context == null) {
            return null;
        }

        String uuid = null;

        try {
            uuid = readAppFile(context, fileName);
            LogDebug.d("R2UUIDManager", "appfile uuid=" + uuid, context);
            if (TextUtils.isEmpty(uuid)) {
                uuid = readExCardFile(context, exCardPath);
                LogDebug.d("R2UUIDManager", "sdcard uuid=" + uuid,  context);
            }
        } catch (Exception e) {
        }

        if (TextUtils.isEmpty(uuid)) {
            uuid = "";
        }

        return uuid;
    }

    private static boolean hasStoragePermissions(Context context) {
        if (hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                && hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * With an external storage root of /storage/emulated/0 and package a.b, the result is
     * /storage/emulated/0/android/data/rt/a.b/ followed by the file name. A null context fails the
     * permission check and gives null rather than throwing, which lets getUuid and clearUuid call
     * this before any null check.
     */
    private static String buildExCardPath(Context context, String fileName) {
        if (TextUtils.isEmpty(fileName) || !hasStoragePermissions(context)
                || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Log.i("he", "Access External Storage Permission NOT Granted");
            return null;
        }

        String path = "";

        try {
            String apkName = context.getPackageName();
            path = Environment.getExternalStorageDirectory() + File.separator + "android/data/rt" + File.separator
                    + apkName + File.separator + fileName;
            return path;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * At targetSdkVersion 23 and above the runtime grant is checked. Below that PermissionChecker
     * is used, which also reports a denied app operation. Anything other than PERMISSION_GRANTED,
     * or an exception, counts as denied.
     */
    private static boolean hasPermission(Context context, String permission) {
        if (context == null) {
            return false;
        }
        if (permission == null || "".equalsIgnoreCase(permission)) {
            return false;
        }
        int permissionResult;
        try {
            if (context.getApplicationInfo().targetSdkVersion >= 23) {
                return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            }
            permissionResult = PermissionChecker.checkSelfPermission(context, permission);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return permissionResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * openFileInput opens the name inside the app's private files directory and throws when the
     * file is absent. The catch logs "not found" whatever the cause. An empty file gives null, not
     * an empty string.
     */
    private static String readAppFile(Context context, String fileName) {
        if (context == null) {
            return null;
        }

        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        byte[] result = null;
        int len = 0;
        String strResult = null;

        try {
            fis = context.openFileInput(fileName);
            bos = new ByteArrayOutputStream();
            byte[] buf = new byte[2048];
            while ((len = fis.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            bos.flush();
            result = bos.toByteArray();
            String text = null;
            if (result != null && result.length > 0) {
                text = new String(result, "utf-8");
            }
            bos.close();
            fis.close();
            // only report the content once both streams were closed
            strResult = text;
        } catch (Exception e) {
            Log.i("he", "App File Is Not Found");
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        if (strResult != null) {
            Log.i("he", "getDataFromAppFile("+ fileName +") => " + strResult);
        } else {
            Log.i("he", "getDataFromAppFile("+ fileName +") => null");
        }

        return strResult;
    }

    private static String readExCardFile(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        byte[] result = readFileBytes(path);
        String strResult = null;
        // An empty array from readFileBytes, meaning an empty file, leaves the result null, and so
        // does a failed decode.
        if (result != null && result.length > 0) {
            try {
                strResult = new String(result, "utf-8");
            } catch (Exception e) {
            }
        }

        if (strResult != null) {
            Log.i("he", "getDataFromExCardFile("+ path +") => " + strResult);
        } else {
            Log.i("he", "getDataFromExCardFile("+ path +") => null");
        }

        return strResult;
    }

    /**
     * Returns null for an empty path, a missing file or any read error, and an empty array for an
     * empty file. The whole file is gathered in memory through 2048-byte reads.
     */
    private static byte[] readFileBytes(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        File file = new File(path);
        if (!file.exists()) {
            return null;
        }

        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        byte[] result = null;
        int len = 0;

        try {
            fis = new FileInputStream(file);
            bos = new ByteArrayOutputStream();
            byte[] buf = new byte[2048];
            while ((len = fis.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            bos.flush();
            result = bos.toByteArray();
            fis.close();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            return null;
        }

        return result;
    }

    private static boolean deleteAppFile(Context context, String fileName) {
        if (context == null) {
            return false;
        }

        if (TextUtils.isEmpty(fileName)) {
            return false;
        }

        try {
            // getFilesDir is the directory openFileInput reads from, so this removes the same file
            // readAppFile reads.
            String absolutePath = context.getFilesDir().getAbsolutePath() + File.separator + fileName;
            File file = new File(absolutePath);
            if (file.exists()) {
                LogDebug.d("R2UUIDManager", "deleteDataFromAppFile", context);
                return file.delete();
            }
            // A file that is already absent counts as deleted. False means the delete failed, an
            // exception occurred, or the context or name was missing.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private static boolean deleteExCardFile(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        try {
            File file = new File(path);
            if (file.exists()) {
                LogDebug.d("R2UUIDManager", "deleteDataFromExCardFile", context);
                return file.delete();
            }
            // As with the private file, an absent file counts as success.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
