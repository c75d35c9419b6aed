/*
 * Checks which requested runtime permissions the app still lacks and passes only those to
 * PermissionActivity, or reports success at once when nothing is missing. Callers describe a
 * request with PermissionParams (permissions, callback and two dialog flags) and pass it to
 * checkRequestPermissions; checkRequestExternalStorage is a preset for the two storage
 * permissions. The package-private rationale and request helpers wrap Activity methods that exist
 * only from API 23. Below that level, they synthesize a result for activities that implement
 * OnRequestPermissionsResultCallback.
 */
package com.nd.paysdk.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PermissionHelper {
    /**
     * 检查申请存储权限
     *
     * @param permissionTip 提示权限用途
     * @param showDialog    是否显示授权对话框哦
     */
    public static void checkRequestExternalStorage(Context activity, String permissionTip,
                                                   boolean showDialog, RequestCallback callback) {
        // Both storage permissions share the label "存储" and the caller's tip. The caller's
        // showDialog flag is copied, while showCancel keeps its default of true.
        PermissionParams pm = new PermissionParams();
        pm.addPermission(new NdPermission(Manifest.permission.READ_EXTERNAL_STORAGE, "存储", permissionTip,false));
        pm.addPermission(new NdPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储", permissionTip,false));
        pm.setCallback(callback);
        pm.setShowDialog(showDialog);
        checkRequestPermissions(activity, pm);
    }

    /**
     * 检查并且请求权限
     * <p>
     * 如果参数、权限列表或callback为空，直接返回不做处理
     * 所有权限都已获取时，直接回调全部权限
     */
    public static void checkRequestPermissions(Context activity, PermissionParams pm) {
        // Returns without invoking any callback in these cases, so a caller that passes no
        // callback gets no signal at all.
        if (pm == null || pm.permissions == null || pm.callback == null) {
            return;
        }

        ArrayList<NdPermission> permission = new ArrayList<NdPermission>();
        for (NdPermission p : pm.permissions) {
            // Grant state comes from Context.checkPermission for this process's pid and uid. A
            // null permission string throws IllegalArgumentException here.
            if (!checkSelfPermission(activity, p.permission)) {
                permission.add(p);
            }
        }

        // Also true when the request list was empty, in which case the callback gets an empty
        // list. When everything is granted, the callback runs synchronously on the caller's thread
        // and receives pm.permissions itself.
        if (permission.isEmpty()) {
            pm.callback.callback(pm.permissions);
            return;
        }

        // Only the missing permissions are passed on, together with both dialog flags and the
        // original callback.
        PermissionActivity.launch(activity, permission,pm.showDialog,pm.showCancel, pm.callback);
    }

    /**
     * 检查是否获得权限
     */
    public static boolean checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }
        int ret = context.checkPermission(permission, Process.myPid(), Process.myUid());
        return ret == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isExternalStorageManager(Context context) {
        // Answers only whether WRITE_EXTERNAL_STORAGE is granted, using the same pid/uid check as
        // checkSelfPermission.
        boolean ret = checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return ret;
    }
    static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        // Before API 23 there are no runtime permissions, so no rationale is needed and this
        // returns false.
        if (Build.VERSION.SDK_INT >= 23) {
            return activity.shouldShowRequestPermissionRationale(permission);
        } else {
            return false;
        }
    }

    static void requestPermissions(final Activity activity, final String[] permissions, final int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, requestCode);
        } else {
            // On the pre-API 23 path, nothing happens and no result is ever delivered if the
            // activity does not implement the callback interface.
            if (activity instanceof OnRequestPermissionsResultCallback) {
                Handler handler = new Handler(Looper.getMainLooper());
                // Posting to the main looper makes the result arrive later on the main thread, as
                // it would after a real request, rather than inside this call.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int[] grantResults = new int[permissions.length];
                            PackageManager packageManager = activity.getPackageManager();
                            String packageName = activity.getPackageName();

                            int permissionCount = permissions.length;
                            for (int i = 0; i < permissionCount; i++) {
                                // PackageManager.checkPermission reports install-time grants for
                                // the package. Each entry is PERMISSION_GRANTED or
                                // PERMISSION_DENIED, in the same order as permissions.
                                grantResults[i] = packageManager.checkPermission(permissions[i], packageName);
                            }
                            ((OnRequestPermissionsResultCallback) activity).onRequestPermissionsResult(requestCode, permissions, grantResults);
                        } catch (Exception e) {
                            // Any exception, including one thrown by the callback itself, is only
                            // printed, and the activity then receives no result.
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    public interface OnRequestPermissionsResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions,
                                        int[] grantResults);
    }

    public interface RequestCallback {
        void callback(List<NdPermission> permissions);
    }

    public static class PermissionParams {
        /**
         * Both dialog flags default to true until the setters change them.
         */
        private boolean showDialog =true;
        private boolean showCancel =true;
        private ArrayList<NdPermission> permissions = new ArrayList<NdPermission>();
        private RequestCallback callback;

        public void addPermission(NdPermission permission) {
            permissions.add(permission);
        }

        public void addPermissions(Collection<NdPermission> permission) {
            // A null collection makes addAll throw NullPointerException.
            permissions.addAll(permission);
        }

        public void setCallback(RequestCallback callback) {
            this.callback = callback;
        }

        public int getRequestSize() {
            if (permissions == null) {
                return 0;
            }
            return permissions.size();
        }
        public void setShowCancel(boolean showCancel){
            this.showCancel =showCancel;
        }
        public void setShowDialog(boolean showDialog){
            this.showDialog =showDialog;
        }
    }
}
