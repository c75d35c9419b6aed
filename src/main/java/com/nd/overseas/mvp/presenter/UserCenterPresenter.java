/*
 * Answers the account center view's questions from the user NdSdkFacade holds at the moment of
 * each call, so after a bind, unbind or e-mail change the next call already sees the new state.
 * Platform values map to icon and name resources; a null or unlisted platform gets the guest icon,
 * and a name from the user's own name. A tap on the platform list either unbinds or binds that
 * platform, depending on whether the user's third-account map already holds it. Several interface
 * answers are just the base class's flags under other names.
 */
package com.nd.overseas.mvp.presenter;

import android.text.TextUtils;

import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.mvp.manager.AccountDialogs;
import com.nd.overseas.mvp.presenter.ipresenter.PlatformPresenter;
import com.nd.overseas.mvp.view.iview.AccountCenterView;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.util.NdErrorCode;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;
import com.nd.overseas.util.LanguageUtils;

import java.util.Map;

/**
 * The user center: the account shown (guest or the platform it logged in with), its e-mail, and
 * the platforms to bind or unbind; cancellation, bind and unbind are ThirdBindInfoPresenter2's.
 */
public class UserCenterPresenter extends ThirdBindInfoPresenter2 implements PlatformPresenter {
    /**
     * Kept with its own AccountCenterView type so refreshEmailDisplay and closeDialog can be
     * called on it.
     */
    private final AccountCenterView centerView;
    /**
     * May be null; onTimeout checks it before calling.
     */
    private final NdCallbackListener<NdUserInfo> listener;

    public UserCenterPresenter(AccountCenterView view, Map<String, String> params,
                               NdCallbackListener<NdUserInfo> listener) {
        super(view, params, listener);
        this.centerView = view;
        this.listener = listener;
    }

    @Override
    public boolean isShowCancellation() {
        // The cancellation entry follows the base class's checked flag.
        return isChecked();
    }

    @Override
    public int getPlatformIcon(Platform platform) {
        // A null platform gets the same guest icon as the default branch, so the switch never sees
        // null.
        if (platform == null) return Res.drawable.nd_icon_uc_guest;
        switch (platform) {
            case GOOGLE: return Res.drawable.nd_icon_uc_googleplay;
            case FACEBOOK: return Res.drawable.nd_icon_uc_facebook;
            case LINE: return Res.drawable.nd_icon_uc_line;
            case WE_CHAT: return Res.drawable.nd_icon_uc_wechat;
            case INSTAGRAM: return Res.drawable.nd_icon_uc_instagram;
            case VTC: return Res.drawable.nd_icon_uc_vtc;
            case GOOGLE_GAME: return Res.drawable.nd_icon_uc_google_game;
            case VK: return Res.drawable.nd_icon_uc_vk;
            default: return Res.drawable.nd_icon_uc_guest;
        }
    }

    @Override
    public String getPlatformName(Platform platform) {
        // 0 means no resource was chosen. Android never gives a real resource that id, so this
        // works. An unlisted platform or a null one leaves it 0 and falls through to the user name
        // below.
        int name = 0;
        if (platform != null) {
            switch (platform) {
                case GOOGLE: name = Res.string.nd_third_platform_google; break;
                case FACEBOOK: name = Res.string.nd_third_platform_facebook; break;
                case LINE: name = Res.string.nd_third_platform_line; break;
                case WE_CHAT: name = Res.string.nd_third_platform_we_chat; break;
                case INSTAGRAM: name = Res.string.nd_third_platform_instagram; break;
                case VTC: name = Res.string.nd_third_platform_vtc; break;
                case GOOGLE_GAME: name = Res.string.nd_third_platform_google_play; break;
                case VK: name = Res.string.nd_third_platform_vk; break;
                default: break;
            }
        }
        if (name != 0) {
            return LanguageUtils.getString(centerView.getActivityContext(), name);
        }
        // Guests and unlisted platforms show the account's own name, or an empty label when no
        // user is logged in.
        NdUserInfo user = NdSdkFacade.getInstance().getUserInfo();
        return user != null ? user.getUserName() : "";
    }

    @Override
    public void onTypeSelected(int position) {
        // Drops taps outside the list. For example, with 3 platforms, positions -1 and 3 return
        // here and 0 to 2 go on.
        if (thirdPlatformList == null || position < 0 || position >= thirdPlatformList.size()) {
            return;
        }
        ThirdLoginInfo item = thirdPlatformList.get(position);
        NdUserInfo user = NdSdkFacade.getInstance().getUserInfo();
        // A platform already present in the user's third-account map is unbound. For example, a
        // bound Facebook goes to onAccountRemoved, and an unbound Line goes to onAccountSelected.
        if (user != null && user.getThirdAccountList() != null
                && user.getThirdAccountList().containsKey(item.getPlatform())) {
            onAccountRemoved(item);
        } else {
            onAccountSelected(item);
        }
    }

    @Override
    public void setChecked(boolean check) {
        setEnabled(check);
    }

    @Override
    public boolean isEnabled() {
        return isUnbindShown();
    }

    /** The account is a guest (shown with the guest avatar and tip). */
    @Override
    public boolean isVisible() {
        NdUserInfo user = NdSdkFacade.getInstance().getUserInfo();
        // With no user at all, the screen is treated as a guest's.
        return user == null || user.isGuest();
    }

    @Override
    public boolean isBound() {
        NdUserInfo user = NdSdkFacade.getInstance().getUserInfo();
        // A null or empty third-account map both count as not bound. One entry is enough.
        return user != null && user.getThirdAccountList() != null && !user.getThirdAccountList().isEmpty();
    }

    @Override
    public String getEmail() {
        NdUserInfo user = NdSdkFacade.getInstance().getUserInfo();
        // Null when no user is logged in.
        return user != null ? user.getEmail() : null;
    }

    /** Switch account: the caller hears 108, then the user center closes. */
    @Override
    public void onTimeout() {
        if (listener != null) {
            // The current user goes out with the switch code so the caller knows whom it is
            // leaving.
            listener.callback(NdErrorCode.ND_COM_CLICK_USER_CENTER_SWITCH, NdSdkFacade.getInstance().getUserInfo());
        }
        // Closes even when there is no listener to tell.
        centerView.closeDialog();
    }

    @Override
    public Platform getPlatform() {
        NdUserInfo user = NdSdkFacade.getInstance().getUserInfo();
        // -1 is passed as the platform type when no user is logged in.
        return Platform.getPlatform(user != null ? user.getThirdPlatformType() : -1);
    }

    /** Bind e-mail; a bound address is shown at once. */
    @Override
    public void onRetry() {
        AccountDialogs.showBindEmailDialog(centerView.getActivityContext(), null, new NdCallbackListener<NdUserInfo>() {
            @Override
            public void callback(int code, NdUserInfo userInfo) {
                // The e-mail is read again from the facade, not from the callback's userInfo. A
                // failed bind, or an empty address, leaves the shown e-mail unchanged.
                if (code == 0 && !TextUtils.isEmpty(getEmail())) {
                    centerView.refreshEmailDisplay(getEmail());
                }
            }
        });
    }
}
