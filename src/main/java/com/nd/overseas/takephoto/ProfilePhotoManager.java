/*
 * Checks whether the user may fetch a Facebook profile-picture address and, if so, shows the
 * bottom-sheet dialog whose DialogClickListener starts the request. ProfileResponseListener then
 * hands the reply to handleProfileResponse, which parses the address and calls the caller's
 * listener. The static requestId ties replies to the latest request: it is written when a request
 * starts and read by every callback. Most failure paths show a toast. Each calls the listener,
 * when present, with a negative status and sends an analytics event.
 */
package com.nd.overseas.takephoto;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.sdk.RequestConfig;
import com.nd.overseas.request.sdk.RequestHandler;
import com.nd.overseas.request.sdk.RequestManager;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.sdk.PlatformBindInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.util.LanguageUtils;
import com.nd.overseas.util.LogDebug;
import com.nd.overseas.widget.NdToast;

import java.util.List;

import org.json.JSONObject;

public class ProfilePhotoManager {

    /**
     * Holds the id of the most recently started avatar request. DialogClickListener writes it, and
     * each request callback compares its own id against it before acting.
     */
    static int requestId;


    /**
     * Packs the code and message into a JSON string for the upload-error event. If a put throws,
     * the catch only prints the stack trace, so the event is still sent, possibly with fewer
     * fields.
     */
    private static void reportUploadError(Activity activity, int errorCode, String errorMsg) {
        JSONObject object = new JSONObject();
        try {
            object.put("errorCode", errorCode);
            object.put("errorMsg", errorMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AnalyticsHelper.customEvent(activity, "ndsdk_show_upload_user_avatar_error",
                "点击头像上传界面出错", object.toString(), "头像上传");
    }

    /**
     * 展开上传头像对话框选项
     */
    public static <T> void showUploadDialog(final Activity activity, final NdCallbackListener<T> callbackListener) {


        AnalyticsHelper.customEvent(activity, "ndsdk_show_upload_user_avatar", "点击头像上传界面", "{}", "头像上传");

        final NdUserInfo userInfo = NdSdkFacade.getInstance().getUserInfo();
        // A user who is not logged in or has no user info gets -5 from the callback, while
        // analytics records -1, so the two codes differ for the same case.
        if (!NdSdkFacade.getInstance().isLoggedIn() || null == userInfo) {
            if (null != callbackListener) {
                callbackListener.callback(-5, null);
            }

            reportUploadError(activity, -1, "用户未登录");
            return;
        }

        // When the feature is disabled in the extra config, the user sees a toast, the caller gets
        // -1 and analytics records 3.
        if (!NdSdkFacade.getInstance().getExtraConfig().postProfileEnabled) {
            NdToast.showToast(activity, Res.string.nd_customer_post_profile_closed);
            if (null != callbackListener) {
                callbackListener.callback(-1, null);
            }

            reportUploadError(activity, 3, "未开启上传头像功能");
            return;
        }

        List<PlatformBindInfo> platformBindInfoList = userInfo.getHasBindPlatformList();
        boolean hasBindFacebook = false;
        String fbId = "";
        // A null list counts as no binding. The loop does not stop at the first match, so with
        // several Facebook bindings the last one's third-party id is used.
        if (null != platformBindInfoList) {
            for (PlatformBindInfo platformBindInfo : platformBindInfoList) {
                if (platformBindInfo.getThirdType() == Platform.FACEBOOK.getCode()) {
                    hasBindFacebook = true;
                    fbId = platformBindInfo.getThirdId();
                }
            }
        }
        // Without a binding the caller gets -1, the same code as the disabled-feature case, and
        // analytics records 0.
        if (!hasBindFacebook) {
            // 没有关联FB
            NdToast.showToast(activity, Res.string.nd_no_bind_facebook);
            if (null != callbackListener) {
                callbackListener.callback(-1, null);
            }

            reportUploadError(activity, 0, "未绑定facebook");
            return;
        }

        final Dialog dialog = new Dialog(activity, Res.style.nd_bottom_dialog);
        LinearLayout rootView =
                (LinearLayout) LayoutInflater.from(activity).inflate(Res.layout.nd_dialog_profile_photo_method, null);
        // One listener instance serves both buttons and dispatches on the view id. It receives the
        // dialog so that either button can dismiss it.
        DialogClickListener clickListener =
                new DialogClickListener(dialog, activity, callbackListener, fbId);
        rootView.findViewById(Res.id.nd_btn_get_fb_profile).setOnClickListener(clickListener);
        rootView.findViewById(Res.id.nd_tv_confirm_btn_cancel).setOnClickListener(clickListener);

        dialog.setContentView(rootView);
        Window dialogWindow = dialog.getWindow();
        // Anchors the sheet at the bottom with zero offsets and makes it full screen width.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lParams = dialogWindow.getAttributes();
        lParams.x = 0;
        lParams.y = 0;

        Resources resources = activity.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        lParams.width = displayMetrics.widthPixels;
        // measure(0, 0) passes UNSPECIFIED specs, because a spec value of 0 encodes that mode with
        // size 0. The measured height is therefore the layout's natural content height, which
        // becomes the window height.
        rootView.measure(0, 0);
        lParams.height = rootView.getMeasuredHeight();

        lParams.alpha = 9.0f;
        dialogWindow.setAttributes(lParams);

        dialog.show();
    }

    /**
     * 获取头像地址出错时上报统计事件
     */
    static void reportFetchError(Activity activity, int errorCode, String errorMsg) {
        JSONObject object = new JSONObject();
        try {
            object.put("errorCode", errorCode);
            object.put("errorMsg", errorMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AnalyticsHelper.customEvent(activity, "ndsdk_get_user_avatar_error", "获取头像地址出错", object.toString(), "头像上传");
    }

    /**
     * 获取头像地址成功或失败时对应的处理回调
     */
    static <T> void handleProfileResponse(Activity activity, RequestConfig config, int progress, RequestHandler requestHandler, NdCallbackListener<T> callbackListener) {
        // Cancels the request by the id received as progress before the response is read. A
        // failure here is only printed and does not stop parsing.
        try {
            RequestManager.getInstance().cancel(progress, requestHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = null;
        // A null or zero-length body skips parsing and goes straight to the -3 failure in the else
        // branch.
        if (null != config.getResponseData() && config.getResponseData().length != 0) {
            response = new String(config.getResponseData());
            LogDebug.d("ProfilePhotoManager", "responseFbProfile:" + response, activity);

            String url = null;
            try {
                // Expects a body shaped like {"data":{"url":...}}. Only a non-empty data.url
                // counts as success: it calls the listener with 0 and the address, logs the
                // success event and returns early.
                JSONObject data = new JSONObject(response);
                if (data.has("data")) {
                    JSONObject jsonObject = data.getJSONObject("data");
                    if (jsonObject.has("url")) {
                        url = jsonObject.getString("url");
                        if (!TextUtils.isEmpty(url)) {
                            if (null != callbackListener) {
                                try {
                                    callbackListener.callback(0, (T) url);
                                } catch (Exception e) {
                                    callbackListener.callback(0, null);
                                }
                            }

                            AnalyticsHelper.customEvent(activity, "ndsdk_get_user_avatar_success", "获取头像地址成功", "{\"avatar_url\":\"" + url + "\"}", "头像上传");
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This point is reached when data or url is missing, when url is empty, or when
            // parsing throws. The user sees a toast, the listener gets -3, and the fetch error is
            // reported with the localized message.
            NdToast.showToast(activity, Res.string.nd_get_fb_profile_exception);
            if (null != callbackListener) {
                callbackListener.callback(-3, null);
            }

            reportFetchError(activity, -3, LanguageUtils.getString(activity, Res.string.nd_get_fb_profile_exception));
        } else {
            LogDebug.e("ProfilePhotoManager", "Empty response!", activity);
            NdToast.showToast(activity, Res.string.nd_get_fb_profile_exception);
            if (null != callbackListener) {
                callbackListener.callback(-3, null);
            }

            reportFetchError(activity, -3, LanguageUtils.getString(activity, Res.string.nd_get_fb_profile_exception));
        }
    }

}
