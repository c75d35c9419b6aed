/*
 * Entry points and helpers for runtime permissions. A caller builds a PermissionRequest, or uses
 * requestExternalStorage, and checkRequestPermissions either reports at once when everything is
 * held or launches PermissionActivity with only the missing permissions. The package-level helpers
 * wrap platform calls by API level; below API 23, requestPermissions shows no prompt and posts
 * results read from PackageManager to the activity's callback.
 */
package com.nd.overseas.permission;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.nd.overseas.util.LogDebug;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper2 {

    /**
     * Implemented by PermissionActivity to receive results on the pre-API 23 path.
     */
    public interface RequestPermissionsResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions,
                                        int[] grantResults);
    }

    /**
     * Receives the PermissionInfo entries that are granted.
     */
    public interface PermissionCallback {
        void onResult(List<PermissionInfo> permissions);
    }

    public static void requestExternalStorage(Context context, String message, boolean showDialog, PermissionCallback callback) {
        PermissionRequest request = new PermissionRequest();
        // Both storage permissions share the name and message, so any dialog lists them as one
        // item; neither is forced.
        request.addPermission(new PermissionInfo(Manifest.permission.READ_EXTERNAL_STORAGE, "存储", message, false));
        request.addPermission(new PermissionInfo(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储", message, false));
        request.setCallback(callback);
        request.setShowDialog(showDialog);
        LogDebug.d("", "PermissionHelper checkRequestExternalStorage",context);
        checkRequestPermissions(context, request);
    }

    public static void checkRequestPermissions(Context context, PermissionRequest request) {
        LogDebug.d("", "PermissionHelper checkRequestPermissions start",context);
        // An incomplete request returns quietly and no callback is ever called.
        if (request == null || request.permissions == null || request.callback == null) {
            return;
        }

        LogDebug.d("", "PermissionHelper checkRequestPermissions start 1",context);
        ArrayList<PermissionInfo> requestPermissions = new ArrayList<PermissionInfo>();
        for (PermissionInfo info : request.permissions) {
            if (!hasPermission(context, info.permission)) {
                requestPermissions.add(info);
            }
        }

        if (requestPermissions.isEmpty()) {
            // When everything is already held, the callback runs at once on the calling thread
            // with the full request list.
            request.callback.onResult(request.permissions);
        } else {
            // Only the missing permissions are passed, so the activity's result covers just these;
            // e.g. asking for READ and WRITE with READ already held returns at most WRITE.
            PermissionActivity.launch(context, requestPermissions, request.showDialog, request.showCancel, request.callback);
        }
    }

    public static boolean hasWriteExternalStoragePermission(Context context) {
        return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean hasPermission(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }
        // Checks the grant for this process's own pid and uid.
        int perm = context.checkPermission(permission, Process.myPid(), Process.myUid());
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    static boolean shouldShowRationale(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return activity.shouldShowRequestPermissionRationale(permission);
        } else {
            // Before API 23 this is always false, so PermissionActivity treats every denial as
            // needing settings.
            return false;
        }
    }

    static void requestPermissions(final Activity activity, final String[] permissions, final int requestCode) {
        LogDebug.d("", "PermissionHelper requestPermissions start",activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LogDebug.d("", "PermissionHelper requestPermissions Build.VERSION.SDK_INT >= 23 && isMonkey;"+ ActivityManager.isUserAMonkey(),activity);
            activity.requestPermissions(permissions, requestCode);
        } else {
            // Below API 23, an activity that does not implement the callback gets no result.
            if (activity instanceof RequestPermissionsResultCallback) {
                LogDebug.d("", "PermissionHelper requestPermissions OnRequestPermissionsResultCallback",activity);
                // Posting to the main looper delivers the result later rather than inside this
                // call, in the same way the platform's answer arrives.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LogDebug.d("", "PermissionHelper requestPermissions handler.post start",activity);
                            int[] grantResults = new int[permissions.length];
                            PackageManager packageManager = activity.getPackageManager();

                            String packageName = activity.getPackageName();

                            final int permissionCount = permissions.length;
                            for (int i = 0; i < permissionCount; i++) {
                                // Each entry is the package manager's grant state for this
                                // package, in the same order as permissions.
                                grantResults[i] = packageManager.checkPermission(permissions[i], packageName);
                            }

                            ((RequestPermissionsResultCallback) activity)
                                    .onRequestPermissionsResult(requestCode, permissions, grantResults);
                            LogDebug.d("", "PermissionHelper requestPermissions handler.post end",activity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    public static class PermissionRequest {
        /**
         * Defaults: dialogs and the Cancel path are on, and the list starts empty.
         */
        private ArrayList<PermissionInfo> permissions = new ArrayList<PermissionInfo>();
        private PermissionCallback callback;
        private boolean showDialog = true;
        private boolean showCancel = true;

        public void addPermission(PermissionInfo permissionInfo) {
            permissions.add(permissionInfo);
        }

        public void setCallback(PermissionCallback callback) {
            this.callback = callback;
        }

        public void setShowDialog(boolean showDialog) {
            this.showDialog = showDialog;
        }
    }

}
