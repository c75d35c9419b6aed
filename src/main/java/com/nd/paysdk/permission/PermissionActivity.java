/*
 * Runs a runtime-permission flow for PermissionHelper and reports the result through a
 * RequestCallback. Each launch method stores the callback in a static map under a fresh UUID tag
 * and starts this activity with that tag plus either a permission list or an intent to open;
 * onCreate takes the callback back out of the map. For a list, it checks every permission and
 * requests the missing ones. After a refusal it may show one dialog that either asks again or
 * opens the app settings screen, rechecking when the user returns. callback() passes the granted
 * permissions on the UI thread and finishes the activity, and the launcher's system UI visibility
 * flags are re-applied to this window and its dialogs.
 */
package com.nd.paysdk.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.nd.paysdk.r.Res;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PermissionActivity extends Activity implements PermissionHelper.OnRequestPermissionsResultCallback {
    private static final int SDK_PERMISSIONS_REQUEST_CODE = 123;
    private static final int REQUEST_PERMISSION_SETTING = 124;
    private static final int REQUEST_SPECIAL_PERMISSION_SETTING = 125;
    /**
     * Callbacks cannot travel inside an Intent, so they are handed over through this static map by
     * tag; onCreate removes each entry as it reads it.
     */
    private static Map<String, PermissionHelper.RequestCallback> callbackMap = new HashMap<>();
    /**
     * Permissions still missing in the current round, keyed by permission string; it is rebuilt by
     * each checkPermissions and used to map request results back to NdPermission objects.
     */
    private Map<String, NdPermission> permissionMap;
    /**
     * Collects grants across request rounds and is cleared only when the user returns from the
     * settings screen, before the full recheck.
     */
    private ArrayList<NdPermission> grantPermissions = new ArrayList<>();
    private ArrayList<NdPermission> requestPermissions;
    private PermissionHelper.RequestCallback callback;
    /**
     * Cleared as soon as a dialog is shown, so each launch shows at most one explanatory dialog; a
     * second refusal goes straight to callback().
     */
    private boolean showDialog;
    /**
     * Adds a Cancel button to the dialog, and also decides whether refused permissions that are
     * not marked necessary are reported in dialogs.
     */
    private boolean showCancel;
    /**
     * The launcher's system UI visibility flags. It is 0 when the launcher was not an Activity or
     * the device is older than Honeycomb, and 0 turns re-application off.
     */
    private int activityUiOptions;

    /**
     * Exceptions from the callback, including a null callback when the tag was not found, are
     * caught and printed, so the activity still finishes.
     */
    private void callback() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.callback(grantPermissions);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
        });
    }

    /**
     * A null or empty list reports immediately. Permissions already held go straight into
     * grantPermissions, and only the rest are requested.
     */
    private void checkPermissions(List<NdPermission> permissions) {
        if (permissions != null && !permissions.isEmpty()) {
            if (permissionMap == null) {
                permissionMap = new HashMap<>();
            } else {
                permissionMap.clear();
            }
            for (NdPermission permission : permissions) {
                if (PermissionHelper.checkSelfPermission(this, permission.permission)) {
                    grantPermissions.add(permission);
                } else {
                    permissionMap.put(permission.permission, permission);
                }
            }
            if (permissionMap.isEmpty()) {
                callback();
            } else {
                // For example, if CAMERA is held and RECORD_AUDIO is not, only RECORD_AUDIO is
                // requested, and its result arrives in onRequestPermissionsResult with code 123.
                PermissionHelper.requestPermissions(this, permissionMap.keySet().toArray(new String[]{}), SDK_PERMISSIONS_REQUEST_CODE);
            }
        } else {
            callback();
        }
    }

    private void hideSystemUi() {
        // The listener puts the flags back whenever the system changes visibility, such as when
        // the bars are revealed.
        if (activityUiOptions != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().getDecorView().setSystemUiVisibility(activityUiOptions);
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    getWindow().getDecorView().setSystemUiVisibility(activityUiOptions);
                }
            });
        }
    }

    /**
     * Shortcut with both the explanatory dialog and its Cancel button enabled.
     */
    static void launch(Context context, ArrayList<NdPermission> requestPermissions, PermissionHelper.RequestCallback callback) {
        launch(context, requestPermissions, true, true, callback);
    }

    /**
     * Back is ignored, so the flow ends only through callback() or finish().
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }

    /**
     * Clears showDialog before building, so whatever the positive action starts cannot open
     * another dialog.
     */
    private void showPermissionDialog(String content, String positiveText, final Runnable positionAction) {
        showDialog = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(Res.string.nd_apply_permission))
                .setMessage(content)
                .setCancelable(false);
        if (showCancel) {
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback();
                }
            });
        }
        final AlertDialog dialog = builder.setPositiveButton(
                positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        positionAction.run();
                    }
                }).show();
        if (activityUiOptions != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            dialog.getWindow().getDecorView().setSystemUiVisibility(activityUiOptions);
            dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    dialog.getWindow().getDecorView().setSystemUiVisibility(activityUiOptions);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On return from settings, the whole original list is rechecked from scratch, since the
        // user may have changed any permission there. On return from a special intent, the result
        // is reported at once with the still-empty grant list.
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            grantPermissions.clear();
            checkPermissions(requestPermissions);
        } else if (requestCode == REQUEST_SPECIAL_PERMISSION_SETTING) {
            callback();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A recreated instance (non-null saved state) finishes without reporting, because none of
        // the flow state is saved in onSaveInstanceState.
        if (savedInstanceState == null) {
            if (intent == null) {
                finish();
            } else {
                // The data_intent path only opens the supplied intent; its result, under code 125,
                // triggers the callback.
                Intent data = intent.getParcelableExtra("data_intent");
                if (data != null) {
                    activityUiOptions = intent.getIntExtra("ui_options", 0);
                    String tag = intent.getStringExtra("tag");
                    callback = callbackMap.remove(tag);
                    startActivityForResult(data, REQUEST_SPECIAL_PERMISSION_SETTING);
                } else {
                    activityUiOptions = intent.getIntExtra("ui_options", 0);
                    requestPermissions = (ArrayList<NdPermission>) intent.getSerializableExtra("request_permissions");
                    showDialog = intent.getBooleanExtra("show_dialog", true);
                    showCancel = intent.getBooleanExtra("show_cancel", true);
                    String tag = intent.getStringExtra("tag");
                    callback = callbackMap.remove(tag);
                    // An empty or missing list finishes without invoking the callback, unlike
                    // checkPermissions, which reports an empty list.
                    if (requestPermissions != null && !requestPermissions.isEmpty()) {
                        checkPermissions(requestPermissions);
                    } else {
                        finish();
                    }
                }
            }
        } else {
            Log.e("permission-tag", "应用重启");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        callback = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each refused permission counts only if Cancel is shown or it is necessary. If the system
        // would show a rationale it can be asked again; otherwise it can only be enabled in
        // settings. Results for permissions not in permissionMap are ignored.
        if (requestCode == SDK_PERMISSIONS_REQUEST_CODE) {
            final List<NdPermission> dinedPermissionList = new ArrayList<>();
            List<NdPermission> forbiddenPermissionList = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                NdPermission ndPermission = permissionMap.get(permission);
                if (ndPermission != null) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        grantPermissions.add(ndPermission);
                    } else {
                        if (showCancel || ndPermission.necessary) {
                            if (PermissionHelper.shouldShowRequestPermissionRationale
                                    (PermissionActivity.this, permission)) {
                                dinedPermissionList.add(ndPermission);
                            } else {
                                forbiddenPermissionList.add(ndPermission);
                            }
                        }
                    }
                }
            }
            // The ask-again dialog takes priority over the settings dialog. Each description
            // appears once, for example two storage permissions sharing one description give a
            // single line, and lines are joined with newlines.
            if (showDialog && dinedPermissionList.size() > 0) {
                StringBuilder content = new StringBuilder();
                Set<String> groups = new HashSet<>();
                for (NdPermission ndPermission : dinedPermissionList) {
                    if (!TextUtils.isEmpty(ndPermission.description)) {
                        if (!groups.contains(ndPermission.description)) {
                            groups.add(ndPermission.description);
                            content.append(ndPermission.description).append("\n");
                        }
                    }
                }
                // Math.max trims the trailing separator and keeps the range valid when no
                // permission had a description, leaving an empty message.
                showPermissionDialog(content.subSequence(0, Math.max(0, content.length() - 1)).toString(), getResources().getString(android.R.string.ok), new Runnable() {
                    @Override
                    public void run() {
                        // OK retries only the refused permissions; since showDialog is now false,
                        // another refusal reports directly.
                        checkPermissions(dinedPermissionList);
                    }
                });
            } else if (showDialog && forbiddenPermissionList.size() > 0) {
                StringBuilder content = new StringBuilder();
                Set<String> groups = new HashSet<>();
                for (NdPermission ndPermission : forbiddenPermissionList) {
                    if (!TextUtils.isEmpty(ndPermission.group)) {
                        if (!groups.contains(ndPermission.group)) {
                            groups.add(ndPermission.group);
                            content.append(ndPermission.group).append(",");
                        }
                    }
                }
                // Distinct group names are joined with commas and the trailing comma is dropped,
                // so groups Camera and Microphone give "Camera,Microphone".
                showPermissionDialog(String.format("请在打开的窗口的权限中开启%s权限，以正常使用本应用", content.subSequence(0, Math.max(0, content.length() - 1))),
                        "去设置", new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                // On API 9 and later this opens this app's own details page; older
                                // versions open the general application settings list. The result
                                // returns with code 124 for a recheck.
                                if (Build.VERSION.SDK_INT >= 9) {
                                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                                } else {
                                    intent.setAction("android.settings.APPLICATION_SETTINGS");
                                }
                                startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                            }
                        });
            } else {
                // With no dialog to show, the grants so far are reported; refused permissions are
                // simply missing from the list.
                callback();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
    }

    /**
     * Opens an arbitrary intent for a special permission instead of requesting a list, copying the
     * launcher's UI flags when it is an Activity.
     */
    static void launch(Context context, Intent intent, PermissionHelper.RequestCallback callback) {
        final Intent permissionIntent = new Intent(context, PermissionActivity.class);
        if (context instanceof Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                permissionIntent.putExtra("ui_options", ((Activity) context).getWindow().getDecorView().getSystemUiVisibility());
            }
        }
        permissionIntent.putExtra("data_intent", intent);
        String tag = UUID.randomUUID().toString();
        // Draws a new UUID on the rare collision so that a pending callback is never overwritten.
        while (callbackMap.containsKey(tag)) {
            tag = UUID.randomUUID().toString();
        }
        permissionIntent.putExtra("tag", tag);
        callbackMap.put(tag, callback);
        context.startActivity(permissionIntent);
    }

    static void launch(Context context, ArrayList<NdPermission> requestPermissions, boolean showDialog, boolean showCancel, PermissionHelper.RequestCallback callback) {
        Intent intent = new Intent(context, PermissionActivity.class);
        if (context instanceof Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                intent.putExtra("ui_options", ((Activity) context).getWindow().getDecorView().getSystemUiVisibility());
            }
        }
        intent.putExtra("request_permissions", requestPermissions);
        String tag = UUID.randomUUID().toString();
        while (callbackMap.containsKey(tag)) {
            tag = UUID.randomUUID().toString();
        }
        // Stored before startActivity so that onCreate can find the callback when it reads the
        // tag.
        callbackMap.put(tag, callback);
        intent.putExtra("tag", tag);
        intent.putExtra("show_cancel", showCancel);
        intent.putExtra("show_dialog", showDialog);
        context.startActivity(intent);
    }
}
