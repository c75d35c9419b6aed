/*
 * Drives guest and third-party login for an Activity. guestLogin either hands a stored silent
 * guest login result straight to the caller's listener, or picks one of three routes: log in at
 * once, ask for storage permission first, or post a GuestLoginPermissionTask. login wraps the
 * caller's listener and hands it to the inherited doLogin. One PresenterView holds the Activity
 * that all these paths use, and guestLogin replaces it on its normal route. loginWithPlatform
 * sends Platform.GUEST to guestLogin and every other platform through ThirdPlatformManager.
 */
package com.nd.overseas.mvp.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.view.iview.ActivityView;
import com.nd.overseas.permission.PermissionHelper2;
import com.nd.overseas.permission.PermissionHelper2.PermissionCallback;
import com.nd.overseas.permission.PermissionInfo;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.sdk.SilenceGuestLoginResult;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;
import com.nd.overseas.third.manager.ThirdPlatformManager;
import com.nd.overseas.util.AndroidVersionUtil;
import com.nd.overseas.util.DeviceUtils2;
import com.nd.overseas.util.GuestScreenshotHelper;
import com.nd.overseas.util.LanguageUtils;
import com.nd.overseas.widget.NdToast;

import java.util.List;

public class LoginPresenter2 extends BasePresenter2 {

    /**
     * Shared by every login path; its Activity is swapped by guestLogin, so later calls see the
     * most recent caller.
     */
    private PresenterView view;

    public LoginPresenter2(Activity context) {
        view = new PresenterView(context);
    }

    private void deferLogin(final Context context, final boolean showError, final NdCallbackListener<NdUserInfo> listener) {
        // A Handler built with no argument binds to the current thread's Looper, so the task runs
        // after guestLogin has returned rather than inside it.
        new Handler().post(new GuestLoginPermissionTask(this, context, showError, listener));
    }

    public void guestLogin(final Context context, final boolean showError, final NdCallbackListener<NdUserInfo> listener) {
        // The stored silent result is used only when it exists, carries its own listener and the
        // caller passed a listener; otherwise the normal login flow runs.
        if (NdSdkFacade.getInstance().getSilenceGuestLoginResult() != null
                && NdSdkFacade.getInstance().getSilenceGuestLoginResult().getListener() != null
                && listener != null) {
            AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_use_silence_login",
                    "外部使用静默登录", "", "登录");
            final SilenceGuestLoginResult silenceResult = NdSdkFacade.getInstance().getSilenceGuestLoginResult();
            // The replay is posted, so the caller's listener is notified later on this thread's
            // looper with the result text copied from the silent login's listener.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    listener.setResult(silenceResult.getListener().getResult());
                    GuestScreenshotHelper.onGuestLoginSuccess(view, silenceResult.getExtra(), listener);
                    // Clearing the stored result makes it one-shot, so the next guestLogin call
                    // takes the normal route.
                    NdSdkFacade.getInstance().setSilenceGuestLoginResult((SilenceGuestLoginResult) null);
                }
            });
        } else {
            // The context must be an Activity here or the cast throws ClassCastException.
            view.setActivity((Activity) context);
            if (AndroidVersionUtil.isLegacyAndroid(context)) {
                login(context, 0, showError, listener);
            } else {
                // Permission is only asked for when write-storage access is missing and
                // screenshots are enabled; phones then still log in directly, tablets of lite apps
                // defer, other tablets ask now.
                if (!PermissionHelper2.hasWriteExternalStoragePermission(context) && NdSdkFacade.getInstance().getAppInfo().isShowScreenshot()) {
                    if (DeviceUtils2.isTablet(context)) {
                        if (NdSdkFacade.getInstance().getAppInfo().isLite()) {
                            deferLogin(context, showError, listener);
                        } else {
                            checkPermissionThenLogin(context, showError, listener);
                        }
                    } else {
                        login(context, 0, showError, listener);
                    }
                } else {
                    login(context, 0, showError, listener);
                }
            }
        }
    }

    public void login(final Context context, int index, final boolean showError, final NdCallbackListener<NdUserInfo> listener) {
        // Adapts the caller's listener: it copies this callback's result text over, closes the
        // dialog and passes info on code 0, and passes null info on any other code.
        NdCallbackListener<NdUserInfo> loginCallback = new NdCallbackListener<NdUserInfo>() {
            @Override
            public void callback(int code, NdUserInfo info) {
                // listener may be null on this path, so each use of it is guarded.
                if (listener != null) {
                    listener.setResult(getResult());
                }
                if (code == 0) {
                    view.closeDialog();
                    if (listener != null) {
                        listener.callback(code, info);
                    }
                } else {
                    // The failure toast is shown here only when showError is false.
                    if (!showError) {
                        NdToast.httpToast(view.getActivityContext(), this, Res.string.nd_error_login_failed);
                    }
                    if (listener != null) {
                        listener.callback(code, null);
                    }
                }
            }
        };

        // showError chooses between two fixed doLogin flag sets, (true, true, false, true) and
        // (false, true, false, false).
        if (showError) {
            doLogin(view, loginCallback, true, true, false, true);
        } else {
            doLogin(view, loginCallback, false, true, false, false);
        }
    }

    /**
     * Package-private so PermissionDialogCallback can start the request from its confirm handler.
     */
    void checkPermissionThenLogin(final Context context, final boolean showError, final NdCallbackListener<NdUserInfo> listener) {


        String message = LanguageUtils.getString(context, Res.string.nd_guest_store_permission_msg);
        PermissionCallback callback = new PermissionCallback() {
            @Override
            public void onResult(List<PermissionInfo> failed) {
                // The failed list is ignored and the permission is checked again directly; allow
                // or reject is logged, and login runs in both cases, so refusing does not block
                // login.
                if (PermissionHelper2.hasWriteExternalStoragePermission(context)) {
                    AnalyticsHelper.customEvent(context, "ndsdk_guest_permission_allow",
                            "允许游客登录申请权限", "", "游客登录权限申请");
                } else {
                    AnalyticsHelper.customEvent(context, "ndsdk_guest_permission_reject",
                            "拒绝游客登录申请权限", "", "游客登录权限申请");
                }

                login(context, 0, showError, listener);
            }
        };


        // The third argument is true only for non-lite apps. Orientation is locked right after the
        // request is issued.
        PermissionHelper2.requestExternalStorage(context, message, !NdSdkFacade.getInstance().getAppInfo().isLite(), callback);
        DeviceUtils2.lockOrientation(context, false);
    }


    /**
     * Minimal ActivityView over a replaceable Activity: hide, closeDialog and hideMainVIew do
     * nothing, so login's closeDialog call has no effect here, and the loading dialog is shown and
     * hidden through DialogManager.
     */
    class PresenterView implements ActivityView {
        private Activity activity;

        public PresenterView(Activity context) {
            activity = context;
        }

        public void setActivity(Activity context) {
            activity = context;
        }

        @Override
        public Activity getActivityContext() {
            return activity;
        }

        @Override
        public void hide() {

        }

        @Override
        public void closeDialog() {

        }

        @Override
        public void hideLoading() {
            DialogManager.hideLoadingDialog();
        }

        @Override
        public void hideMainVIew() {

        }

        @Override
        public void showLoading() {
            DialogManager.showLoadingDialog(activity, true);
        }
    }

    public void loginWithPlatform(Platform platform, NdCallbackListener<NdUserInfo> listener) {
        // A null platform does nothing and the listener is never called.
        if (null != platform) {
            if (platform == Platform.GUEST) {//游客登录
                guestLogin(view.getActivityContext(), false, listener);
            } else {
                // Clearing the silent result here keeps a later guest login from replaying it
                // after a third-party attempt.
                NdSdkFacade.getInstance().setSilenceGuestLoginResult((SilenceGuestLoginResult) null);
                ThirdLoginInfo thirdLoginInfo = ThirdPlatformManager.getThirdLoginInfo(platform);
                // An unsupported platform gets a long toast, and the same text is set as the
                // listener's result with code -7.
                if (thirdLoginInfo == null) {
                    String text = LanguageUtils.getString(view.getActivityContext(), Res.string.nd_error_platform_no_support);
                    NdToast.showToast(view.getActivityContext(), text, Toast.LENGTH_LONG);
                    if (listener != null) {
                        listener.setResult(text);
                        listener.callback(-7, null);
                    }
                } else {
                    loginWithThirdInfo(view, thirdLoginInfo, listener);
                }
            }
        }
    }
}
