/*
 * Presents the login-method screen and turns each login outcome reported to it into the next SDK
 * step. A successful third-party login is handed to the base presenter's loginWithThirdInfo, and a
 * failure falls back to guest login. Logout reopens the login dialog. onLoginCancel redraws the
 * third-party list, and onLoginStart unwinds the dialog stack, reporting -12 to the listener when
 * the stack ends up empty. The view and listener come in through the constructor and are used by
 * every handler.
 */
package com.nd.overseas.mvp.presenter;

import android.text.TextUtils;

import com.nd.overseas.account.AccountManager;
import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.internal.SdkCallbacks;
import com.nd.overseas.mvp.manager.AccountDialogs;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.presenter.ipresenter.ThirdLoginPresenter;
import com.nd.overseas.mvp.view.FastLoginListDialog;
import com.nd.overseas.mvp.view.iview.ILoginMethodView;
import com.nd.overseas.request.RequestFacade;
import com.nd.overseas.sdk.MainLoginType;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;
import com.nd.overseas.third.manager.ThirdPlatformManager;
import com.nd.overseas.util.SdkUtil;
import com.nd.overseas.widget.NdToast;

import java.util.List;

/**
 * <p>
 * 登录方式界面Presenter
 */
public class LoginMethodPresenter extends BasePresenter2 implements ThirdLoginPresenter {
    private ILoginMethodView view;
    private NdCallbackListener<NdUserInfo> callback;
    /**
     * The last list built by loadTask; each reload replaces it and passes it straight to the view.
     */
    private List<ThirdLoginInfo> platformList;

    public LoginMethodPresenter(ILoginMethodView loginMethodView, NdCallbackListener<NdUserInfo> cb) {
        this.view = loginMethodView;
        this.callback = cb;
    }

    @Override
    public void onDestroyView() {
        // Tells the SDK callback layer that the view is gone; the listener stored here is not
        // called.
        SdkCallbacks.notifyNdCallback();
    }

    @Override
    public void onLoginCancel() {
        if (NdSdkFacade.getInstance().getAppInfo().isShowThirdLogin()) {

            // Builds the list from the known third-party login set, matched against the extra
            // config's thirdLoginInfoList, then shows it; it is kept as a Runnable so both
            // branches below run the same steps.
            final Runnable loadTask = new Runnable() {
                @Override
                public void run() {
                    platformList = SdkUtil.parsePlatformList(ThirdPlatformManager.getThirdLoginInfoSet(), NdSdkFacade.getInstance().getExtraConfig().thirdLoginInfoList, false);
                    view.showThirdLoginList(platformList);
                }
            };

            // With no configured list yet, the bind status is queried first and the list is built
            // only when the reply arrives; otherwise it is built at once.
            if (NdSdkFacade.getInstance().getExtraConfig().thirdLoginInfoList == null || NdSdkFacade.getInstance().getExtraConfig().thirdLoginInfoList.isEmpty()) {
                view.showLoading();
                RequestFacade.queryBindStatus(view.getActivityContext(), new NdCallbackListener<Void>() {
                    @Override
                    public void callback(int errorCode, Void result) {
                        view.hideLoading();

                        // Runs whatever the error code, so the view always gets a list, and only
                        // after the loading state is cleared.
                        loadTask.run();

                        // 默认三方登录列表为空且请求失败时提示错误信息
                        if (NdSdkFacade.getInstance().getAppInfo().isDefaultThirdLoginEmpty()
                                && errorCode != 0 && !TextUtils.isEmpty(getResult())) {
                            NdToast.showToast(view.getActivityContext(), getResult());
                        }
                    }
                });
            } else {
                loadTask.run();
            }
        }
    }

    @Override
    public void onLoginFailed() {
        // With the isCopTheme theme, guest login starts directly; otherwise the user is asked
        // first through the guest login dialog.
        if (NdSdkFacade.getInstance().getAppInfo() != null && NdSdkFacade.getInstance().isCopTheme()) {
            guestLogin(view, callback, false, true);
        } else {
            AccountDialogs.showGuestLoginDialog(view.getActivityContext(), true, callback);
        }
    }

    @Override
    public void onLogout() {
        AccountDialogs.showLoginDialog(view.getActivityContext(), "", false, callback);
    }

    @Override
    public void onLoginStart() {
        // Only the third-party main login type can reopen the fast login list; for any other type
        // this call acts as one back step.
        if (NdSdkFacade.getInstance().getAppInfo().getMainLoginType() == MainLoginType.THIRD_LOGIN) {
            // 三方登录，判断是否需要显示历史登录列表
            if (NdSdkFacade.getInstance().getAppInfo().isShowFastLoginList()
                    && AccountManager.hasCompleteAccount(view.getActivityContext())) {
                // 打开快速登录列表
                DialogManager.clear();
                DialogManager.showDialog(FastLoginListDialog.class, view.getActivityContext(),
                        new Class<?>[]{boolean.class, Platform.class, NdCallbackListener.class},
                        new Object[]{false, null, callback});
            } else {
                // 用户取消登录
                DialogManager.clear();
                // The dialog stack is cleared first, so no dialog stays open after the caller gets
                // -12 and a null user.
                callback.callback(-12, null);
                SdkCallbacks.notifyLoginCancelLog("", SdkUtil.getLoginSourceName(Platform.ACCOUNT.getCode()));
            }
        } else {
            // Pops one dialog; -12 is reported only when that empties the stack, so backing out of
            // a nested dialog keeps the flow open.
            DialogManager.back();

            if (DialogManager.isEmpty()) {
                callback.callback(-12, null);
                SdkCallbacks.notifyLoginCancelLog("", SdkUtil.getLoginSourceName(Platform.ACCOUNT.getCode()));
            }
        }
    }

    @Override
    public void onLoginSuccess(ThirdLoginInfo info) {
        // A null result is ignored, and the listener is not called.
        if (info == null) {
            return;
        }

        loginWithThirdInfo(view, info, callback);
    }
}
