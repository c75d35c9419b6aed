package com.nd.overseas.mvp.presenter;

import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.manager.ThirdBindManager;
import com.nd.overseas.mvp.view.iview.ActivityView;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;

import java.util.List;

/**
 * Base of the presenters that bind and unbind third-party platforms; the flows themselves are
 * ThirdBindManager's.
 */
public class BasePresenter {

    /** Told once a platform is bound and the account info has been refreshed. */
    public interface BindResultCallback {
        void onBindResult(ThirdLoginInfo item);
    }

    /** Told once a platform is unbound and the account info has been refreshed. */
    public interface UnbindCallback {
        void onUnbindResult(ThirdLoginInfo item);
    }

    /**
     * Logs in to the platform; isBind picks the bind events over the login events. On success the
     * screen's own loading covers the request that follows (the caller hides it when that ends).
     */
    protected void authorizePlatform(final ActivityView view, boolean isBind, ThirdLoginInfo info,
                                     final ThirdBindManager.ThirdAuthListener listener) {
        ThirdBindManager.authorizeThirdParty(view.getActivityContext(), isBind, info, new ThirdBindManager.ThirdAuthListener() {
            @Override
            public void onSuccess2(int platformCode, String authorization) {
                DialogManager.hideLoadingDialog();
                view.showLoading();
                listener.onSuccess2(platformCode, authorization);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(int platformCode, String openId, String msg) {
                listener.onError(platformCode, openId, msg);
            }

            @Override
            public void onTerminate() {
                listener.onTerminate();
            }
        });
    }

    /**
     * Binds the platform to the current account. With a bind url and its parameters the bind ends
     * on the web page; without them the guest account is bound directly. Only success reaches the
     * callback.
     */
    protected void bindThirdPlatform(ActivityView view, ThirdLoginInfo info, List<ThirdLoginInfo> bindInfos,
                                     boolean showAuthorizeTip, String bindUrl, String authInfo,
                                     final BindResultCallback callback) {
        ThirdBindManager.startBind(view.getActivityContext(), info, bindInfos, showAuthorizeTip, bindUrl, authInfo,
                new ThirdBindManager.BindResultListener() {
                    @Override
                    public void onBound(ThirdLoginInfo item) {
                        if (callback != null) callback.onBindResult(item);
                    }

                    @Override
                    public void onFailure(int code, String description) {
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onTerminate() {
                    }
                });
    }

    /**
     * After an unbind the server confirmed: refreshes the account info, then tells the callback.
     */
    protected void rebindThirdPlatform(ActivityView view, ThirdLoginInfo info, List<ThirdLoginInfo> bindInfos,
                                       final UnbindCallback callback) {
        ThirdBindManager.refreshUserInfoAndBind(view.getActivityContext(), info, null,
                new ThirdBindManager.UnbindResultListener() {
                    @Override
                    public void onUnbound(ThirdLoginInfo item) {
                        if (callback != null) callback.onUnbindResult(item);
                    }

                    @Override
                    public void onFailure(int code, String description) {
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onTerminate() {
                    }
                });
    }
}
