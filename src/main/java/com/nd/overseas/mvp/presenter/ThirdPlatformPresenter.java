/*
 * Presenter for an account-switch screen that lists third-party platforms. It loads the list from
 * configuration or from a bind-status query, binds the platform the user switches to, and reports
 * closing to the caller's listener. setLoading follows the same refresh pattern as the legacy
 * bind-info presenter and adds a toast for failed status queries.
 */
package com.nd.overseas.mvp.presenter;

import android.text.TextUtils;

import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.mvp.presenter.ipresenter.AccountSwitchPresenter;
import com.nd.overseas.mvp.view.iview.ThirdPlatformView;
import com.nd.overseas.request.RequestFacade;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;
import com.nd.overseas.third.manager.ThirdPlatformManager;
import com.nd.overseas.util.SdkUtil;
import com.nd.overseas.widget.NdToast;

import java.util.List;

/**
 * Title:ThirdPlatformPresenter
 */
public class ThirdPlatformPresenter extends BasePresenter implements AccountSwitchPresenter {

    private ThirdPlatformView view;

    /**
     * Stays null until the refresh inside setLoading runs.
     */
    private List<ThirdLoginInfo> thirdPlatformList;

    private NdUserInfo userInfo;

    private NdCallbackListener<NdUserInfo> callbackListener;

    public ThirdPlatformPresenter(ThirdPlatformView view, final NdCallbackListener<NdUserInfo> callback) {
        super();
        this.view = view;
        this.userInfo = NdSdkFacade.getInstance().getUserInfo();
        this.callbackListener = callback;
    }

    @Override
    public void onDestroy() {
        if (callbackListener != null) {
            callbackListener.callback(0, NdSdkFacade.getInstance().getUserInfo());
        }
    }

    @Override
    public void onAccountSwitched(final ThirdLoginInfo item) {
        // Binds with null url and gameParam, so no unbind parameters travel with this flow; on
        // success the bound type becomes the platform code and the dialog closes, without a list
        // redraw.
        bindThirdPlatform(view, item, thirdPlatformList, true, null, null,
                new BasePresenter.BindResultCallback() {
                    @Override
                    public void onBindResult(ThirdLoginInfo item) {
                        userInfo = NdSdkFacade.getInstance().getUserInfo();
                        if (userInfo != null) {
                            userInfo.setBindThirdPlatformType(item.getPlatform().getCode());
                        }
                        view.closeDialog();
                    }
                });
    }

    @Override
    public void setLoading(boolean loading) {
        // With true, an auth check runs first; on failure it clears both cached platform sets,
        // then re-enters with false, which repeats only the list refresh.
        if (loading) {
            final NdUserInfo userInfo = NdSdkFacade.getInstance().getUserInfo();
            if (userInfo != null) {
                RequestFacade.checkAuth(view.getActivityContext(), new NdCallbackListener<Void>() {
                    @Override
                    public void callback(int code, Void data) {
                        if (code != 0 && NdSdkFacade.getInstance().getUserInfo() != null) {
                            //查询失败时清除已绑定/未绑定平台缓存
                            NdSdkFacade.getInstance().getUserInfo().cleanHasBindPlatform();
                            NdSdkFacade.getInstance().getUserInfo().cleanUnBindPlatform();
                        }

                        setLoading(false);
                    }
                }, userInfo.getUserName());
            }
        }

        // Re-parses the list from the locally known login set and the configured list, then shows
        // it; both branches below use it.
        final Runnable refresh = new Runnable() {
            @Override
            public void run() {
                thirdPlatformList = SdkUtil.parsePlatformList(ThirdPlatformManager.getThirdLoginInfoSet(),
                        NdSdkFacade.getInstance().getExtraConfig().thirdLoginInfoList, true);
                view.showThirdPlatformInfo(thirdPlatformList);
            }
        };

        // A non-empty configured list is shown at once; otherwise bind status is queried behind a
        // loading indicator, and the list is refreshed whatever the status code.
        if (NdSdkFacade.getInstance().getExtraConfig().thirdLoginInfoList != null &&
                !NdSdkFacade.getInstance().getExtraConfig().thirdLoginInfoList.isEmpty()) {
            refresh.run();
        } else {
            view.showLoading();
            RequestFacade.queryBindStatus(view.getActivityContext(), new NdCallbackListener<Void>() {
                @Override
                public void callback(int statusCode, Void data) {
                    view.hideLoading();
                    refresh.run();
                    //请求失败时提示错误信息
                    if (!NdSdkFacade.getInstance().isCopU3dTheme() && NdSdkFacade.getInstance().getAppInfo().isDefaultThirdLoginEmpty()) {
                        // The toast appears only when isCopU3dTheme is false, app info reports an
                        // empty default login list, the status is nonzero and this listener's own
                        // result message is non-empty.
                        if (statusCode != 0 && !TextUtils.isEmpty(getResult())) {
                            NdToast.showToast(view.getActivityContext(), getResult());
                        }
                    }
                }
            });
        }
    }
}
