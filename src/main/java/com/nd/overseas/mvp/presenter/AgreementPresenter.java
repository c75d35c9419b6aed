/*
 * Works out agreement page URLs and shows them in WebAgreementDialog. Each URL comes from
 * SdkConfig2 when set there, otherwise from NdAppInfo. It then gets a language query built from
 * the device language tag through getLocale2. buildUserAgreementUrl does this for the user
 * agreement and serves both user-agreement entry points; showPrivacyPolicy repeats the same steps
 * inline for the privacy policy. When no URL is found, a localized toast appears instead of the
 * dialog.
 */
package com.nd.overseas.mvp.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.internal.SdkConfig2;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.view.WebAgreementDialog;
import com.nd.overseas.mvp.view.iview.ActivityView;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.util.DeviceUtils2;
import com.nd.overseas.util.LanguageUtils;
import com.nd.overseas.widget.NdToast;

import java.util.Locale;

/**
 * 协议相关Presenter
 */
public final class AgreementPresenter {

    /**
     * 获得带语言参数的用户协议地址，优先取SdkConfig2里的地址，未配置时取NdAppInfo里的地址
     *
     * @param activity Activity
     * @return 用户协议地址，未配置时为null
     */
    public static String buildUserAgreementUrl(Context activity) {
        NdAppInfo appInfo = NdSdkFacade.getInstance().getAppInfo();
        SdkConfig2 extraConfig = NdSdkFacade.getInstance().getExtraConfig();
        // Both configs are required: if either is missing the result is null, even when the other
        // holds a URL.
        if (appInfo == null || extraConfig == null) {
            return null;
        }

        String url;
        if (TextUtils.isEmpty(extraConfig.userAgreementUrl)) {
            url = appInfo.getGameEndUserAgreeUrl();
        } else {
            url = extraConfig.userAgreementUrl;
        }

        if (TextUtils.isEmpty(url)) {
            return null;
        }

        String lan = DeviceUtils2.getLanguageTag(activity);
        Locale locale = NdSdkFacade.getInstance().getLocale2(lan, true);
        // For example, base U with locale language "en" and country "US" gives U +
        // "?language=en-us". A locale with an empty country gives U + "?language=en-".
        url = String.format("%1$s?language=%2$s-%3$s", url, locale.getLanguage(), locale.getCountry().toLowerCase());
        return url;
    }

    /**
     * 显示隐私政策
     *
     * @param interactor ActivityView
     */
    public static void showPrivacyPolicy(ActivityView interactor) {
        final Activity activity = interactor.getActivityContext();
        NdAppInfo appInfo = NdSdkFacade.getInstance().getAppInfo();
        SdkConfig2 extraConfig = NdSdkFacade.getInstance().getExtraConfig();
        // Missing config returns silently here; only an empty URL shows the toast.
        if (appInfo == null || extraConfig == null) {
            return;
        }

        String url;
        if (TextUtils.isEmpty(extraConfig.privacyPolicyUrl)) {
            url = appInfo.getGamePrivacyPolicyUrl();
        } else {
            url = extraConfig.privacyPolicyUrl;
        }

        if (TextUtils.isEmpty(url)) {
            NdToast.showToast(activity, LanguageUtils.getString(activity, Res.string.nd_game_privacy_policy_empty));
            return;
        }

        String lan = DeviceUtils2.getLanguageTag(activity);
        Locale locale = NdSdkFacade.getInstance().getLocale2(lan, true);
        // Same query format as buildUserAgreementUrl, applied to the privacy policy URL.
        url = String.format("%1$s?language=%2$s-%3$s", url, locale.getLanguage(), locale.getCountry().toLowerCase());

        // The calling view is hidden before the agreement dialog is requested; both user-agreement
        // paths that use an interactor do the same.
        interactor.hide();
        DialogManager.showDialog(WebAgreementDialog.class, activity, new Class[]{String.class}, new Object[]{url});
    }

    /**
     * 显示用户协议
     *
     * @param interactor ActivityView
     */
    public static void showUserAgreement(ActivityView interactor) {
        final Activity activity = interactor.getActivityContext();

        // An empty result covers both missing config and an unset URL, and both lead to the same
        // toast.
        String url = buildUserAgreementUrl(activity);
        if(TextUtils.isEmpty(url)) {
            NdToast.showToast(activity, LanguageUtils.getString(activity, Res.string.nd_game_user_agree_end_empty));
            return;
        }

        interactor.hide();
        DialogManager.showDialog(WebAgreementDialog.class, activity, new Class[]{String.class}, new Object[]{url});
    }

    /**
     * 显示用户协议，有回调
     */
    public static void showUserAgreementWithCallback(Activity activity, NdCallbackListener callback) {
        // The callback gets -1 when no URL exists. It gets 0 right after the dialog is requested,
        // without waiting for the dialog to close. A null callback is allowed.
        String url = buildUserAgreementUrl(activity);
        if(TextUtils.isEmpty(url)) {
            NdToast.showToast(activity, LanguageUtils.getString(activity, Res.string.nd_game_user_agree_end_empty));
            if(callback != null) {
                callback.callback(-1, null);
            }
        } else {
            DialogManager.showDialog(WebAgreementDialog.class, activity, new Class[]{String.class}, new Object[]{url});
            if(callback != null) {
                callback.callback(0, null);
            }
        }

    }
}
