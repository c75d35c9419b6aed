/*
 * Asks the user for runtime permissions on behalf of a caller and hands the granted ones back
 * through a PermissionCallback. launch() stores the callback in the static pendingCallbacks map
 * under a fresh UUID tag and sends the tag and permission list in the Intent, and onCreate takes
 * the callback back out by that tag. checkPermissions splits the list into permissions already
 * held, kept in grantedPermissions, and ones still to ask for, kept in permissionMap, then
 * requests the latter. onRequestPermissionsResult sorts denials into a retry list or a reject list
 * and may show one dialog to ask again or to open app settings; otherwise notifyCallbackAndFinish
 * reports and closes. When a "data_intent" extra is present, the activity instead starts that
 * Intent and reports once it returns.
 */
package com.nd.overseas.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.nd.overseas.r.Res;
import com.nd.overseas.util.LanguageUtils;
import com.nd.overseas.util.LogDebug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Implements PermissionHelper2's result interface so that, below API 23,
 * PermissionHelper2.requestPermissions can post computed results straight to this activity.
 */
public class PermissionActivity extends Activity implements PermissionHelper2.RequestPermissionsResultCallback {
    /**
     * System UI visibility flags copied from the launching activity; 0 means the window's flags
     * are left as they are.
     */
    private int uiOptions;
    /**
     * Set to false by showPermissionDialog, so a dialog is shown at most once and any later round
     * reports straight to the callback.
     */
    private boolean showDialog;
    /**
     * Controls both whether denied non-forced permissions are retried or sent to settings and
     * whether dialogs get a Cancel button.
     */
    private boolean showCancel;
    /**
     * Built up across rounds; checkPermissions and onRequestPermissionsResult both add to it, and
     * it is what the callback finally receives.
     */
    private ArrayList<PermissionInfo> grantedPermissions = new ArrayList<PermissionInfo>();
    /**
     * Holds only the permissions being requested in the current round, keyed by permission string,
     * so results can be mapped back to their PermissionInfo.
     */
    private Map<String, PermissionInfo> permissionMap;
    private PermissionHelper2.PermissionCallback callback;
    private ArrayList<PermissionInfo> pendingPermissions;

    /**
     * Entries live from launch() until onCreate removes them, which hands the callback object to
     * the new activity without putting it into the Intent.
     */
    private static Map<String, PermissionHelper2.PermissionCallback> pendingCallbacks = new HashMap<String, PermissionHelper2.PermissionCallback>();

    /**
     * The three request codes route results: the system permission prompt, return from app
     * settings, and return from the data_intent activity.
     */
    private static final int SDK_PERMISSIONS_REQUEST_CODE = 123;
    private static final int REQUEST_PERMISSION_SETTING = 124;
    private static final int REQUEST_SPECIAL_PERMISSION_SETTING = 125;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Back from app settings: the user may have changed any permission, so the whole original
        // list is checked again; clearing first keeps checkPermissions from adding already granted
        // entries a second time.
        if (REQUEST_PERMISSION_SETTING == requestCode) {
            LogDebug.d("", "PermissionActivity REQUEST_PERMISSION_SETTING",this);
            grantedPermissions.clear();
            checkPermissions(pendingPermissions);
        } else if (REQUEST_SPECIAL_PERMISSION_SETTING == requestCode) {
            LogDebug.d("", "PermissionActivity REQUEST_SPECIAL_PERMISSION_SETTING callback",this);
            // In data_intent mode nothing is added to grantedPermissions, so the callback gets an
            // empty list.
            notifyCallbackAndFinish();
        } else {
            LogDebug.d("", "PermissionActivity super.onActivityResult",this);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        LogDebug.d("", "PermissionActivity onCreate ...",this);
        // Only a fresh start does any work; a recreated instance finishes straight away without
        // calling any callback, since its fields are not restored and its tag was already removed
        // from pendingCallbacks.
        if (savedInstanceState == null) {
            LogDebug.d("", "PermissionActivity onCreate savedInstanceState is null",this);
            LogDebug.d("", "PermissionActivity onCreate intent:"+intent,this);
            if (intent == null) {
                LogDebug.d("", "PermissionActivity onCreate intent is finish",this);
                finish();
                return;
            }
            LogDebug.d("", "PermissionActivity onCreate intent is not null",this);




           // A present data_intent switches to the second mode: run that Intent and report when it
           // comes back.
           Intent dataIntent = intent.getParcelableExtra("data_intent");

            if (dataIntent != null) {
                LogDebug.d("", "PermissionActivity onCreate dataIntent is not null",this);
                uiOptions = intent.getIntExtra("ui_options", 0);
                String tag = intent.getStringExtra("tag");
                LogDebug.d("", "PermissionActivity tag is"+tag, this);
                // Removing, not just reading, keeps the static map from holding the callback; an
                // unknown tag yields null.
                callback = pendingCallbacks.remove(tag);
                startActivityForResult(dataIntent, REQUEST_SPECIAL_PERMISSION_SETTING);
            }else{

                LogDebug.d("", "PermissionActivity onCreate dataIntent is null",this);
                uiOptions = intent.getIntExtra("ui_options", 0);
                // The show flags default to true, matching PermissionRequest's defaults.
                pendingPermissions = (ArrayList<PermissionInfo>) intent.getSerializableExtra("request_permissions");
                showDialog = intent.getBooleanExtra("show_dialog", true);
                showCancel = intent.getBooleanExtra("show_cancel", true);
                String tag = intent.getStringExtra("tag");
                callback = pendingCallbacks.remove(tag);
                // With nothing to request the activity finishes without calling the callback.
                if (pendingPermissions == null || pendingPermissions.isEmpty()) {
                    LogDebug.d("", "PermissionActivity onCreate requestPermissions is null and finish",this);
                    finish();
                    return;
                }
                LogDebug.d("", "PermissionActivity onCreate requestPermissions is not null",this);
                checkPermissions(pendingPermissions);
            }

        } else {
            //应用重启，finish
            LogDebug.d("", "restart and finish",this);
            Log.e("chy-tag", "应用重启");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the reference to the caller's callback once the activity is gone.
        callback = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        //禁止返回键
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case SDK_PERMISSIONS_REQUEST_CODE: {
                LogDebug.d("", "PermissionActivity onRequestPermissionsResult SDK_PERMISSIONS_REQUEST_CODE",this);
                List<PermissionInfo> retryList = new ArrayList<PermissionInfo>();
                List<PermissionInfo> rejectPermissionList = new ArrayList<PermissionInfo>();
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];

                    // Results for permissions not in this round's map are ignored.
                    PermissionInfo permissionInfo = permissionMap.get(permission);
                    if (permissionInfo != null) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {//允许
                            grantedPermissions.add(permissionInfo);
                        } else {
                            // A denial is followed up only if cancelling is allowed or the
                            // permission is forced; otherwise it is dropped, so with showCancel
                            // false and forced false a denied permission simply does not appear in
                            // the result.
                            if (showCancel || permissionInfo.forced) {
                                // A true rationale means the user denied but can still be asked,
                                // so the permission is retried; false after a denial means it can
                                // no longer be prompted for, so settings is the only way.
                                if (PermissionHelper2.shouldShowRationale(this, permission)) {//不允许
                                    retryList.add(permissionInfo);
                                } else {//不允许并不再提示
                                    rejectPermissionList.add(permissionInfo);
                                }
                            }
                        }
                    }
                }
                LogDebug.d("", "PermissionActivity onRequestPermissionsResult SDK_PERMISSIONS_REQUEST_CODE middle",this);
                // Retry takes priority over the settings dialog, and only one of them is shown per
                // result.
                if (showDialog && retryList.size() > 0) {
                    StringBuilder retryMessage = new StringBuilder();
                    Set<String> set = new HashSet<String>();
                    for (PermissionInfo info : retryList) {
                        // Messages are de-duplicated, so the two storage permissions from
                        // requestExternalStorage, which share one message, give a single line.
                        if (!TextUtils.isEmpty(info.message) && !set.contains(info.message)) {
                            set.add(info.message);
                            retryMessage.append(info.message).append("\n");
                        }
                    }
                    LogDebug.d("", "PermissionActivity onRequestPermissionsResult showPermissionDialog start",this);
                    // Drops the trailing newline; e.g. "A\nB\n" becomes "A\nB", and no messages
                    // gives an empty string.
                    showPermissionDialog(retryMessage.length() > 0 ? retryMessage.subSequence(0, retryMessage.length() - 1).toString() : "",
                            LanguageUtils.getString(this, android.R.string.ok),
                            new Runnable() {
                                @Override
                                public void run() {
                                    LogDebug.d("", "PermissionActivity showPermissionDialog checkPermissions again",PermissionActivity.this);
                                    // Only the retried permissions are requested again;
                                    // grantedPermissions keeps what was already granted.
                                    checkPermissions(retryList);
                                }
                            });
                } else if (showDialog && rejectPermissionList.size() > 0) {
                    StringBuilder rejectMessage = new StringBuilder();
                    Set<String> set = new HashSet<String>();
                    for (PermissionInfo info : rejectPermissionList) {

                        // Names are joined once each with commas, e.g. two entries named "存储" give
                        // "存储", and names A and B give "A,B" once the trailing comma is cut.
                        if (!TextUtils.isEmpty(info.name) && !set.contains(info.name)) {
                            set.add(info.name);
                            rejectMessage.append(info.name).append(",");
                        }
                    }
                    LogDebug.d("", "PermissionActivity onRequestPermissionsResult rejectPermissionList start",this);
                    showPermissionDialog(String.format("请在打开的窗口的权限中开启%s权限，以正常使用本应用", rejectMessage.length() > 0 ? rejectMessage.subSequence(0, rejectMessage.length() - 1) : ""),
                            "去设置",
                            new Runnable() {
                                @Override
                                public void run() {
                                    LogDebug.d("", "PermissionActivity showPermissionDialog checkPermissions again2",PermissionActivity.this);
                                    Intent intent = new Intent();
                                    // From API 9 this opens this app's own details page, before
                                    // that the general application settings; either way the return
                                    // lands in onActivityResult with REQUEST_PERMISSION_SETTING.
                                    if (Build.VERSION.SDK_INT >= 9) {
                                        LogDebug.d("", "PermissionActivity showPermissionDialog checkPermissions again 11",PermissionActivity.this);
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                                    } else {
                                        LogDebug.d("", "PermissionActivity showPermissionDialog checkPermissions again 222",PermissionActivity.this);
                                        intent.setAction(Settings.ACTION_APPLICATION_SETTINGS);
                                    }
                                    LogDebug.d("", "PermissionActivity showPermissionDialog checkPermissions again 33333",PermissionActivity.this);
                                    startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                                }
                            });
                } else {
                    LogDebug.d("", "PermissionActivity onRequestPermissionsResult other callback",this);
                    // Nothing to retry or to send to settings, or dialogs are off, so whatever has
                    // been granted is reported.
                    notifyCallbackAndFinish();
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied on every resume so the window keeps the caller's flags after returning from
        // settings or another activity.
        applyUiOptions();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void applyUiOptions() {
        if (uiOptions != 0 && Build.VERSION.SDK_INT >= 11) {
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            // The listener reapplies the flags whenever the system changes them, such as when the
            // user brings the bars back.
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    getWindow().getDecorView().setSystemUiVisibility(uiOptions);
                }
            });
        }
    }

    static void launch(Context context,
                       ArrayList<PermissionInfo> permissions, boolean showDialog, boolean showCancel, PermissionHelper2.PermissionCallback callback) {
        Intent intent = new Intent(context, PermissionActivity.class);

        // The caller's flags are copied only when the context is an Activity.
        if (context instanceof Activity && Build.VERSION.SDK_INT >= 11) {
            intent.putExtra("ui_options", ((Activity) context).getWindow().getDecorView().getSystemUiVisibility());
        }
        intent.putExtra("request_permissions", permissions);
        String tag = UUID.randomUUID().toString();
        // Regenerates until the tag is unused so two pending launches never share a callback slot.
        while (pendingCallbacks.containsKey(tag)) {
            tag = UUID.randomUUID().toString();
        }
        pendingCallbacks.put(tag, callback);
        intent.putExtra("tag", tag);
        intent.putExtra("show_cancel", showCancel);
        intent.putExtra("show_dialog", showDialog);
        context.startActivity(intent);
        LogDebug.d("", "PermissionActivity launch ...",context);
    }

    private void checkPermissions(List<PermissionInfo> requestPermissions) {
        LogDebug.d("", "PermissionActivity checkPermissions start",this);
        if (requestPermissions == null || requestPermissions.isEmpty()) {
            LogDebug.d("", "PermissionActivity checkPermissions requestPermissions is null and callback",this);
            notifyCallbackAndFinish();
            return;
        }

        // Reused across rounds and cleared so it holds only this round's permissions.
        if (permissionMap == null) {
            permissionMap = new HashMap<String, PermissionInfo>();
        } else {
            permissionMap.clear();
        }

        for (PermissionInfo info : requestPermissions) {
            // Permissions already held count as granted without asking.
            if (PermissionHelper2.hasPermission(this, info.permission)) {
                //已经允许授权的权限
                grantedPermissions.add(info);
            } else {
                permissionMap.put(info.permission, info);
            }
        }

        // Everything was already held, so there is nothing to prompt for.
        if (permissionMap.isEmpty()) {
            LogDebug.d("", "PermissionActivity checkPermissions permissionMap is null and callback",this);
            notifyCallbackAndFinish();
            return;
        }

        // The request code brings the answer back to the SDK_PERMISSIONS_REQUEST_CODE case of
        // onRequestPermissionsResult.
        PermissionHelper2.requestPermissions(this, permissionMap.keySet().toArray(new String[0]), SDK_PERMISSIONS_REQUEST_CODE);
    }

    private final void showPermissionDialog(String retryMessage, String buttonText, final Runnable run) {
        LogDebug.d("", "PermissionActivity showPermissionDialog dd start",this);

        // Cleared before building so no later round can open a second dialog.
        showDialog=false;
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(LanguageUtils.getString(PermissionActivity.this, Res.string.nd_apply_permission))
                .setMessage(retryMessage)
                .setCancelable(false);

        if (showCancel) {
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LogDebug.d("", "PermissionActivity showPermissionDialog setNegativeButton callback",PermissionActivity.this);
                    notifyCallbackAndFinish();
                }
            });
        }

        final AlertDialog dialog = builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        run.run();
                    }
                }).show();

        // The dialog has its own window, so the caller's flags and the reapply listener are set on
        // it too.
        if (uiOptions != 0 && Build.VERSION.SDK_INT >= 11) {
            dialog.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    dialog.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
                }
            });
        }
        LogDebug.d("", "PermissionActivity showPermissionDialog end",this);
    }

    private void notifyCallbackAndFinish() {
        // Runs on the UI thread so the callback and finish() happen on the main thread; an
        // exception from the callback is printed and finish() still runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    LogDebug.d("", "callback",PermissionActivity.this);
                    callback.onResult(grantedPermissions);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
        });
    }
}
