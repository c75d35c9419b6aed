/*
 * Handles taps on the avatar-source bottom sheet. Cancel dismisses it and logs an analytics event.
 * The picture button dismisses it, logs, shows a loading dialog and requests the bound Facebook
 * account's profile picture. Result, error and progress callbacks share one failure path: it
 * toasts a network error, calls the listener with -2, reports the fetch error and hides the
 * loading dialog. Response data goes to ProfileResponseListener. Every callback acts only for the
 * id stored in ProfilePhotoManager.requestId.
 */
package com.nd.overseas.takephoto;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.sdk.RequestConfig;
import com.nd.overseas.request.sdk.RequestHandler;
import com.nd.overseas.request.sdk.RequestManager;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.util.LanguageUtils;
import com.nd.overseas.widget.NdToast;

/**
 * Fields stay package-visible because ProfileResponseListener reads activity and listener through
 * this instance.
 */
class DialogClickListener implements View.OnClickListener {

    final Dialog dialog;
    final Activity activity;
    final NdCallbackListener listener;
    final String fbId;
    /**
     * 构造函数
     * @param dialog 点击事件对应的Dialog窗口
     * @param activity 点击事件发生的当前界面
     * @param listener 对应请求的回调， 用于返回结果给SDK调用方， 参考 {@link NdCallbackListener}
     * @param fbId 获取头像 使用的FB ID
     */
    DialogClickListener(Dialog dialog, Activity activity, NdCallbackListener listener, String fbId) {
        this.dialog = dialog;
        this.activity = activity;
        this.listener = listener;
        this.fbId = fbId;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Cancel only closes the sheet, and the listener is never called on this path.
        if (id == Res.id.nd_tv_confirm_btn_cancel) {
            dialog.dismiss();
            AnalyticsHelper.customEvent(activity, "ndsdk_show_upload_user_avatar_click_cancel", "点击头像上传界面取消按钮", "{}", "头像上传");

        } else if (id == Res.id.nd_btn_get_fb_profile) {
            dialog.dismiss();

            AnalyticsHelper.customEvent(activity, "ndsdk_show_upload_user_avatar_click_facebook", "点击头像上传界面facebook按钮", "{}", "头像上传");

            // The same config goes to the request and to the data callback, which later reads the
            // response bytes from it.
            RequestConfig config = new RequestConfig();
            final RequestHandler handler = new RequestHandler(Looper.getMainLooper());
            handler.setDataCallback(new ProfileResponseListener(this, config, handler));
            handler.setResultCallback(new RequestHandler.ResultCallback2() {
                @Override
                public void onResult(int requestId, int code) {
                    // Any non-zero code for the current request counts as a network failure, and
                    // results for an older request id are ignored.
                    if (code != 0 && requestId == ProfilePhotoManager.requestId) {
                        NdToast.showToast(activity, Res.string.nd_net_error);
                        if (null != listener) {
                            listener.callback(-2, null);
                        }

                        ProfilePhotoManager.reportFetchError(activity, -2, LanguageUtils.getString(activity, Res.string.nd_net_error));
                        DialogManager.hideLoadingDialog();
                    }
                }
            });
            handler.setErrorCallback(new RequestHandler.ErrorCallback() {
                @Override
                public void onError(int requestId, int code, Exception exception) {
                    if (code != 0 && requestId == ProfilePhotoManager.requestId) {
                        NdToast.showToast(activity, Res.string.nd_net_error);
                        if (null != listener) {
                            listener.callback(-2, null);
                        }

                        ProfilePhotoManager.reportFetchError(activity, -2, LanguageUtils.getString(activity, Res.string.nd_net_error));
                        DialogManager.hideLoadingDialog();
                    }
                }
            });
            handler.setProgressCallback(new RequestHandler.ProgressCallback() {
                @Override
                public void onProgress(int requestId, int httpCode) {
                    // HTTP 200 to 399 passes silently. For example, a 404 on the current request
                    // triggers the failure path.
                    if (requestId != ProfilePhotoManager.requestId || (httpCode >= 200 && httpCode < 400)) {
                        // do nothing
                    } else {
                        NdToast.showToast(activity, Res.string.nd_net_error);
                        if (null != listener) {
                            listener.callback(-2, null);
                        }

                        ProfilePhotoManager.reportFetchError(activity, -2, LanguageUtils.getString(activity, Res.string.nd_net_error));
                        DialogManager.hideLoadingDialog();
                    }
                }
            });

            // With redirect=false the Graph endpoint returns JSON describing the picture rather
            // than the image itself, and handleProfileResponse reads the address from data.url.
            String url = String.format("https://graph.facebook.com/v11.0/%1$s/picture?redirect=false",
                    fbId);
            DialogManager.showLoadingDialog(activity);

            // The callbacks compare against the returned id. A later tap overwrites it, so
            // callbacks of the earlier request stop acting.
            ProfilePhotoManager.requestId = RequestManager.getInstance().request(url, config, null, handler, activity);
        }
    }
}
