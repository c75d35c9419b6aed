/*
 * After a guest login, optionally shows the account name and password in a dialog and passes a
 * bitmap of that dialog to ScreenshotUtil's save methods, then hands the current user info to the
 * caller. Control runs from onGuestLoginSuccess through showScreenshotUserInfo and
 * showScreenshotConfirmDialog to requestPermissionAndSave and saveScreenshotAndCallback. The
 * cancel, permission-denied and saved branches each end by closing the info dialog and calling the
 * callback with code 0. The info dialog is created first and kept hidden while the confirm prompt
 * is up, so that same object is later captured and closed.
 */
package com.nd.overseas.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.mvp.manager.AccountDialogs;
import com.nd.overseas.mvp.presenter.ipresenter.AlertCallback2;
import com.nd.overseas.mvp.presenter.ipresenter.AlertPresenter;
import com.nd.overseas.mvp.view.BaseDialog;
import com.nd.overseas.mvp.view.ScreenshotUserInfoDialog;
import com.nd.overseas.mvp.view.iview.ActivityView;
import com.nd.overseas.permission.PermissionHelper2;
import com.nd.overseas.permission.PermissionInfo;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;

import java.util.List;

/**
 * 游客账号截图存储辅助类
 */
public class GuestScreenshotHelper {
    /**
     * 游客账号登录成功
     *
     * @param activityView 用于渲染UI的View
     * @param userName     统计事件标签
     * @param callback     登录成功回调
     */
    public static void onGuestLoginSuccess(final ActivityView activityView, String userName, final NdCallbackListener<NdUserInfo> callback) {
        // Empties DialogManager before this flow may push its own dialogs.
        DialogManager.clear();
        String password = "";
        String username = "";
        NdUserInfo userInfo = NdSdkFacade.getInstance().getUserInfo();
        if (userInfo != null) {
            password = userInfo.getPwd();
            username = userInfo.getUserName();
        }
        // The dialog is offered only when the stored user has a non-empty password and the app
        // config enables screenshots; a null user leaves password empty and so takes the else
        // branch.
        if (!TextUtils.isEmpty(password) && NdSdkFacade.getInstance().getAppInfo().isShowScreenshot()) {
            showScreenshotUserInfo(activityView, Res.string.nd_account_password_save_to_album, LanguageUtils.getString(activityView.getActivityContext(), Res.string.nd_guest_account_info_title), username, password, false, callback);
        } else {
            callback.callback(0, NdSdkFacade.getInstance().getUserInfo());
        }
        // Sent after either branch, so in the else branch the callback has already run. The
        // userName parameter is only this event's label, separate from the local username read
        // from user info.
        AnalyticsHelper.customEvent(activityView.getActivityContext(), "ndsdk_guest_login_success", "游客登录成功", userName, "游客登录");
    }

    /**
     * 游客账号截图存储，展示"登录信息"弹框
     *
     * @param activityView 用于渲染UI的View
     * @param descResId    显示弹框文案
     * @param title        标题
     * @param userName     用户名
     * @param password     密码
     * @param callback     渲染回调
     */
    public static void showScreenshotUserInfo(final ActivityView activityView, final int descResId, String title,
                                              final String userName, final String password, final boolean isGRPD, final NdCallbackListener<NdUserInfo> callback) {
        // When needsScreenshotPermission returns false, no dialog is shown and the caller is
        // answered at once with code 0.
        if (!needsScreenshotPermission(activityView.getActivityContext())) {
            callback.callback(0, NdSdkFacade.getInstance().getUserInfo());
            return;
        }
        // The Class array and Object array are matched by position: three Strings for title, user
        // name and password.
        BaseDialog userInfoDialog = DialogManager.showDialog(ScreenshotUserInfoDialog.class, activityView.getActivityContext(), new Class[]{String.class, String.class, String.class}, new Object[]{title, userName, password});
        showScreenshotConfirmDialog(userInfoDialog, activityView, descResId, isGRPD, callback);
    }

    /**
     * Captures the info dialog's whole window and saves it when a bitmap was obtained. It then
     * always closes the dialog and returns the user info with code 0. Any exception during capture
     * or save is printed and ignored, so the caller cannot tell whether the image was stored.
     */
    private static void saveScreenshotAndCallback(BaseDialog dialog, ActivityView activityView, NdCallbackListener<NdUserInfo> callback) {
        try {
            final View view = dialog.getWindow().getDecorView();
            Bitmap bitmap = ScreenshotUtil.captureView(view);
            if (bitmap == null) {
                // 采用备用方法截图
                bitmap = ScreenshotUtil.captureViewFromCache(view);
            }
            if (bitmap != null) {
                // From Android Q up the MediaStore path is tried first; below Q the bitmap goes
                // straight to saveBitmapToAlbum.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    boolean saveSuccess = ScreenshotUtil.saveBitmapToMediaStore(activityView.getActivityContext(), bitmap);
                    // The album fallback after a failed MediaStore save is used only when
                    // AndroidVersionUtil does not report Android 11 or above.
                    if (!AndroidVersionUtil.isAndroid11Above(activityView.getActivityContext()) && !saveSuccess) {
                        ScreenshotUtil.saveBitmapToAlbum(activityView.getActivityContext(), bitmap);
                    }
                } else {
                    ScreenshotUtil.saveBitmapToAlbum(activityView.getActivityContext(), bitmap);
                }
            }
            view.destroyDrawingCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.closeDialog();
        callback.callback(0, NdSdkFacade.getInstance().getUserInfo());
    }

    /**
     * @param dialog       登录用户弹框
     * @param activityView 用于渲染UI的View
     * @param callback     渲染回调
     */
    private static void requestPermissionAndSave(final BaseDialog dialog, final ActivityView activityView, final NdCallbackListener<NdUserInfo> callback) {
        // On Android 11 and above no runtime request is made and saving proceeds directly; below
        // that it proceeds directly only if write storage permission is already held.
        if (AndroidVersionUtil.isAndroid11Above(activityView.getActivityContext()) || PermissionHelper2.hasWriteExternalStoragePermission(activityView.getActivityContext())) {
            saveScreenshotAndCallback(dialog, activityView, callback);
            return;
        }

        String message = LanguageUtils.getString(activityView.getActivityContext(), Res.string.nd_guest_store_permission_msg);
        // The result handler re-checks the permission rather than reading requestPermissionList;
        // if it is still not held, the info dialog is closed and the caller gets code 0 without a
        // save.
        PermissionHelper2.requestExternalStorage(activityView.getActivityContext(), message, true, new PermissionHelper2.PermissionCallback() {
            @Override
            public void onResult(List<PermissionInfo> requestPermissionList) {
                if (PermissionHelper2.hasWriteExternalStoragePermission(activityView.getActivityContext())) {
                    saveScreenshotAndCallback(dialog, activityView, callback);
                    return;
                }
                dialog.closeDialog();
                callback.callback(0, NdSdkFacade.getInstance().getUserInfo());
            }
        });

        // Runs right after the request is started, not inside onResult, so the guest permission
        // flag is set to false whatever the user answers.
        DeviceUtils2.setShowGuestPermission(activityView.getActivityContext(), false);
    }

    /**
     * 是否采用授权获取存储权限
     *
     * @param context
     * @return
     */
    public static boolean needsScreenshotPermission(Context context) {

        boolean isShowGuestPermission = DeviceUtils2.isShowGuestPermission(context);

        boolean isAndroid11Above = AndroidVersionUtil.isAndroid11Above(context);

        boolean isExternalStorageManager = PermissionHelper2.hasWriteExternalStoragePermission(context);

        Log.d("HW_ND", "isShowGuestPermission:" + isShowGuestPermission + ";isAndroid11Above" + isAndroid11Above + ";isExternalStorageManager:" + isExternalStorageManager);

        // True lets showScreenshotUserInfo go on: on Android 11 and above, when write permission
        // is held, or while the guest permission flag is set; false only when all three are false.
        return isAndroid11Above || isExternalStorageManager || isShowGuestPermission;

    }

    /**
     * 弹出存储弹框
     *
     * @param dialog       登录用户弹框
     * @param activityView 用于渲染UI的View
     * @param descResId    显示弹框文案
     * @param callback     渲染回调
     */
    private static void showScreenshotConfirmDialog(final BaseDialog dialog, final ActivityView activityView, final int descResId, boolean isGRPD, final NdCallbackListener<NdUserInfo> callback) {
        // Hidden, not closed, so the info dialog stays alive for the later capture and close while
        // the prompt is on screen.
        dialog.hide();
        // isGRPD picks a two-button confirm dialog, whose cancel ends the flow, over a
        // single-button alert whose only action is confirm.
        if (isGRPD) {
            AccountDialogs.showConfirmDialog(activityView.getActivityContext(), 0, descResId, Res.string.nd_alert_default_cancel_tip, Res.string.nd_alert_default_confirm_tip, new AlertCallback2() {
                @Override
                public void onCancel() {
                    dialog.closeDialog();
                    callback.callback(0, NdSdkFacade.getInstance().getUserInfo());
                }

                @Override
                public void onConfirm() {
                    requestPermissionAndSave(dialog, activityView, callback);
                }
            });
        } else {
            AccountDialogs.showAlertDialog(activityView.getActivityContext(), 0, descResId, Res.string.nd_alert_default_confirm_tip, new AlertPresenter() {
                @Override
                public void onConfirm() {
                    AnalyticsHelper.customEvent(activityView.getActivityContext(), "ndsdk_guest_screenshot_confirm", "游客账号首次登录存入相册", "", "游客登录权限申请");
                    requestPermissionAndSave(dialog, activityView, callback);
                }

                @Override
                public boolean canClose() {
                    // Hides the info dialog and drops it from DialogManager, then returns true.
                    dialog.hide();
                    if (dialog instanceof BaseDialog) {
                        DialogManager.remove(dialog);
                    }
                    return true;
                }
            });
        }
    }
}
