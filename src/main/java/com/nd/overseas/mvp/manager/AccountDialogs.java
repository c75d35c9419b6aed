/*
 * Static helpers that pick and open the SDK's account dialogs through DialogManager.showDialog.
 * Each call passes a dialog class with a Class array and an Object array; the two arrays must
 * match in length and position. Some helpers first turn string resource ids into text with
 * LanguageUtils, treating 0 as "no text" for optional fields. Others choose a lite or full variant
 * from app-info flags, or show no UI when a game listener or the current user state says so. Both
 * login helpers record an "ndsdk_login_show" analytics event after asking for the dialog.
 */
package com.nd.overseas.mvp.manager;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.mvp.presenter.ipresenter.AlertCallback2;
import com.nd.overseas.mvp.presenter.ipresenter.AlertPresenter;
import com.nd.overseas.mvp.view.AlertDialog;
import com.nd.overseas.mvp.view.BindEmailDialog;
import com.nd.overseas.mvp.view.BindEmailNewDialog;
import com.nd.overseas.mvp.view.ConfirmDialog;
import com.nd.overseas.mvp.view.GraphicsVerifyDialog;
import com.nd.overseas.mvp.view.GuestLoginWithAccountDialog;
import com.nd.overseas.mvp.view.LoginDialog;
import com.nd.overseas.mvp.view.ThirdLoginDialog;
import com.nd.overseas.mvp.view.UserCenterDialog;
import com.nd.overseas.mvp.view.lite.GuestLoginWithAccountLiteDialog;
import com.nd.overseas.mvp.view.lite.ThirdLoginLiteDialog;
import com.nd.overseas.mvp.view.lite.UserCenterLiteDialog;
import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.constant.ApiHostConfig;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.util.DeviceUtils2;
import com.nd.overseas.util.LanguageUtils;
import com.nd.overseas.widget.NdToast;

import java.util.Locale;
import java.util.Map;

/**
 * 账号相关弹窗
 */
public class AccountDialogs {

    /**
     * 显示普通确认窗口
     *
     * @param title    标题
     * @param content  内容
     */
    public static void showConfirmDialog(Activity activity, int title, int content, int okResId, int cancelResId, AlertCallback2 callback) {
        // A title id of 0 leaves the title null instead of looking up id 0; content has no such
        // guard, so it must be a real resource id.
        String mTitle = null;
        if(title != 0) {
            mTitle = LanguageUtils.getString(activity, title);
        }
        String mContent = LanguageUtils.getString(activity, content);
        String mOkText = null;
        if(okResId != 0) {
            mOkText = LanguageUtils.getString(activity, okResId);
        }

        String mCancelText = null;
        if(cancelResId != 0) {
            mCancelText = LanguageUtils.getString(activity, cancelResId);
        }

        // Argument order is title, content, ok text, cancel text, callback; any change to one
        // array must be mirrored in the other.
        DialogManager.showDialog(ConfirmDialog.class, activity, new Class<?>[]{String.class, String.class, String.class, String.class, AlertCallback2.class},
                new Object[]{mTitle, mContent, mOkText, mCancelText, callback});
    }

    /**
     * 显示第三方登录窗口
     */
    public static void showThirdLoginDialog(Activity activity, boolean cancelable, NdCallbackListener<NdUserInfo> callback) {
        //精简版、hwmy主题或合作主题使用精简版第三方登录窗口
        if(NdSdkFacade.getInstance().getAppInfo().isLite()
                || "hwmy".equals(NdSdkFacade.getInstance().getAppInfo().getTheme())
                || NdSdkFacade.getInstance().isCopTheme()) {
            // The return stops the full dialog from being requested after the lite one.
            DialogManager.showDialog(ThirdLoginLiteDialog.class, activity, cancelable, new Class<?>[]{NdCallbackListener.class},
                    new Object[]{callback});
            return;
        }
        DialogManager.showDialog(ThirdLoginDialog.class, activity, cancelable, new Class<?>[]{NdCallbackListener.class},
                new Object[]{callback});
    }

    /**
     * 显示普通确认窗口
     *
     * @param title    标题
     * @param content  内容
     */
    public static void showConfirmDialogText(Activity activity, String title, String content, String okText, String cancelText, AlertCallback2 callback) {
        // Takes already-resolved strings and skips the resource lookup, with the same argument
        // order as showConfirmDialog.
        DialogManager.showDialog(ConfirmDialog.class, activity, new Class<?>[]{String.class, String.class, String.class, String.class, AlertCallback2.class},
                new Object[]{title, content, okText, cancelText, callback});
    }

    /**
     * Same 0-means-null rule as showConfirmDialog for title and ok text; AlertDialog takes no
     * cancel text and uses an AlertPresenter instead of AlertCallback2.
     */
    public static void showAlertDialog(Activity activity, int title, int content, int okText, AlertPresenter alertPresenter) {
        String mTitle = null;
        if(title != 0) {
            mTitle = LanguageUtils.getString(activity, title);
        }
        String mContent = LanguageUtils.getString(activity, content);
        String mOkText = null;
        if(okText != 0) {
            mOkText = LanguageUtils.getString(activity, okText);
        }

        DialogManager.showDialog(AlertDialog.class, activity, new Class[]{String.class, String.class, String.class, AlertPresenter.class}, new Object[]{mTitle, mContent, mOkText, alertPresenter});
    }

    public static void showAlertDialogText(Activity activity, String title, String content, String okText, AlertPresenter alertPresenter) {
        DialogManager.showDialog(AlertDialog.class, activity, new Class[]{String.class, String.class, String.class, AlertPresenter.class}, new Object[]{title, content, okText, alertPresenter});
    }

    public static void showUserCenterDialog(Activity activity, boolean cancelable, Map<String, String> data, NdCallbackListener<NdUserInfo> callback) {
        // Shows a toast and stops only when non-guest binding is turned off and a logged-in
        // non-guest user exists. With no user info, or a guest user, it goes on.
        if(!NdSdkFacade.getInstance().getAppInfo().isShowNonGuestBindDialog()
                && (NdSdkFacade.getInstance().getUserInfo() != null && !NdSdkFacade.getInstance().getUserInfo().isGuest())) {
            NdToast.showToast(activity, Res.string.nd_can_no_bind);
            return;
        }
        //若游戏层接管账号中心，则交由其回调处理，不再显示界面
        NdCallbackListener<Map<String, String>> extraAction = NdSdkFacade.getInstance().getOpenUserCenterListener();
        // The game listener gets code 0 and the raw data map. The activity, cancelable flag and
        // the caller's callback are not used on this path.
        if(extraAction != null) {
            extraAction.callback(0, data);
            return;
        }

        //精简版
        if(NdSdkFacade.getInstance().getAppInfo().isLite()) {
            // The lite variant takes only the callback, so the data map is not passed on.
            DialogManager.showDialog(UserCenterLiteDialog.class, activity, cancelable, new Class<?>[]{NdCallbackListener.class},
                    new Object[]{callback});
            return;
        }

        // The full variant receives the data map first, then the callback.
        DialogManager.showDialog(UserCenterDialog.class, activity, cancelable, new Class<?>[]{Map.class, NdCallbackListener.class},
                new Object[]{data, callback});
    }

    /**
     * Unlike showThirdLoginDialog, only the lite flag picks the variant here; theme and
     * cooperation theme play no part.
     */
    public static void showGuestLoginDialog(Activity activity, boolean cancelable, NdCallbackListener<NdUserInfo> callback) {
        if(NdSdkFacade.getInstance().getAppInfo().isLite()) {
            DialogManager.showDialog(GuestLoginWithAccountLiteDialog.class, activity, cancelable, new Class<?>[]{NdCallbackListener.class},
                    new Object[]{callback});
        } else {
            DialogManager.showDialog(GuestLoginWithAccountDialog.class, activity, cancelable, new Class<?>[]{NdCallbackListener.class},
                    new Object[]{callback});
        }

        /**********************数据统计**********************/
        AnalyticsHelper.customEvent(activity, "ndsdk_login_show",
                "弹出登录框",
                "", "弹出登录框");
    }

    public static void showLoginDialog(Activity activity, String loginId, boolean cancelable, final NdCallbackListener<NdUserInfo> callback) {
        // The argument order here is callback then loginId, the reverse of the value-first order
        // used by most other helpers.
        DialogManager.showDialog(LoginDialog.class, activity, cancelable, new Class<?>[]{NdCallbackListener.class, String.class}, new Object[]{callback, loginId});

        /**********************数据统计**********************/
        AnalyticsHelper.customEvent(activity, "ndsdk_login_show",
                "弹出登录框",
                "", "弹出登录框");
    }

    public static void showBindEmailDialog(Activity activity, String email, NdCallbackListener<NdUserInfo> callback) {
        //新版邮箱绑定界面
        if(NdSdkFacade.getInstance().getAppInfo() != null
                && NdSdkFacade.getInstance().getAppInfo().isUseNewEmailBind()) {
            DialogManager.showDialog(BindEmailNewDialog.class, activity , new Class<?>[]{String.class, NdCallbackListener.class},
                    new Object[]{email, callback});
            return;
        }

        // On the legacy path the email argument is not used. BindEmailDialog opens only when the
        // current user has no email. When the user already has one, nothing is shown and the
        // callback is not invoked.
        String userEmail = "";
        if(NdSdkFacade.getInstance().getUserInfo() != null) {
            userEmail = NdSdkFacade.getInstance().getUserInfo().getEmail();
        }
        if(TextUtils.isEmpty(userEmail)) {
            DialogManager.showDialog(BindEmailDialog.class, activity , new Class<?>[]{NdCallbackListener.class},
                    new Object[]{callback});
        }
    }

    public static void showGraphicsVerifyDialog(Activity activity, NdCallbackListener<Void> callback) {
        // The device language tag is mapped to a Locale by getLocale2; its language and country
        // then choose the language query appended to the API base URL.
        String lan = DeviceUtils2.getLanguageTag(activity);
        // locale根据lan找到
        Locale locale = NdSdkFacade.getInstance().getLocale2(lan, true);
        String language = locale.getLanguage();
        String region = locale.getCountry();
        Log.d("sdk", "lan=" + lan + ",language=" + language + ",region=" + region);
        String host = null;
        // For example, language "zh" with country "HK", "TW" or "MO" gives "?language=zh_tw",
        // while "zh" with "CN" or an empty country gives zh_cn. "ar" gives ar_eg and "th" gives
        // th_th, whatever the country. Any other language, such as "fr", falls back to en_us.
        switch (language) {
            case "zh":
                if(TextUtils.equals("TW", region) || TextUtils.equals("HK", region) || TextUtils.equals("MO", region)) {
                    host = ApiHostConfig.getBaseUrl() + "?language=zh_tw";
                } else {
                    host = ApiHostConfig.getBaseUrl() + "?language=zh_cn";
                }
                break;
            case "ar":
                host = ApiHostConfig.getBaseUrl() + "?language=ar_eg";
                break;
            case "th":
                host = ApiHostConfig.getBaseUrl() + "?language=th_th";
                break;
            default:
                host = ApiHostConfig.getBaseUrl() + "?language=en_us";
                break;
        }

        // The host string comes first and the callback second, matching the Class array.
        DialogManager.showDialog(GraphicsVerifyDialog.class , activity , new Class<?>[]{String.class, NdCallbackListener.class},
                new Object[]{host, callback});
    }
}
