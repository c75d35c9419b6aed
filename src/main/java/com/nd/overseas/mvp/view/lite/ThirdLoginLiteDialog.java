/*
 * Lite login-method dialog offering Google, Facebook, guest, other-account and customer-center
 * entries, plus a close icon that one case hides. onCreate inflates the layout, then initView
 * applies the NdSdkFacade app-info flags to hide entries. initData then builds a
 * LoginMethodPresenter that drives the dialog through ILoginMethodView. The presenter fills in
 * platforms via showThirdLoginList, which shows the matching views and keeps their ThirdLoginInfo
 * for later clicks. Clicks pass a fast-click guard and are routed to presenter methods by view id.
 */
package com.nd.overseas.mvp.view.lite;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.mvp.presenter.ipresenter.ThirdLoginPresenter;
import com.nd.overseas.mvp.presenter.LoginMethodPresenter;
import com.nd.overseas.mvp.view.BaseDialog;
import com.nd.overseas.mvp.view.iview.ILoginMethodView;
import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;
import com.nd.overseas.sdk.MainLoginType;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;
import com.nd.overseas.util.LogDebug;
import com.nd.overseas.util.ClickGuard;

import java.util.List;

public class ThirdLoginLiteDialog extends BaseDialog implements ILoginMethodView, View.OnClickListener {

    private ThirdLoginPresenter mPresenter;
    private View mGoogleView;
    private View mFacebookView;
    private ThirdLoginInfo mGoogleInfo;
    private ThirdLoginInfo mFacebookInfo;
    private NdCallbackListener<NdUserInfo> listener;
    private View mGuestView;
    private View otherLoginView;
    private View mLoginOrLineView;
    private View customerCenterView;

    public ThirdLoginLiteDialog(Activity activity, NdCallbackListener<NdUserInfo> listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ThemeRes.layout.nd_dialog_account_third_login_lite);

        initView();

        initData();
    }

    private void initView() {
        // setCloseBtnUI only hides the icon and never shows it, so in every other case the
        // layout's own visibility stays.
        setCloseBtnUI();

        otherLoginView = findViewById(Res.id.nd_other_account_login);

        // 切换账号 文案处理
        if (NdSdkFacade.getInstance().isCopU3dTheme()
                && NdSdkFacade.getInstance().getAppInfo() != null
                && NdSdkFacade.getInstance().getAppInfo().isCopU3dXMTChannel()) {
            // otherLoginView is used here without a null check, so with this theme and channel the
            // layout must contain nd_other_account_login.
            TextView textView = (TextView) otherLoginView.findViewById(Res.id.nd_tv_other_account_login_text);
            if (textView != null) {
                textView.setText(Res.string.nd_id_login_text);
            }
        }

        mGoogleView = findViewById(Res.id.nd_ll_google);
        mFacebookView = findViewById(Res.id.nd_ll_fb);
        mGuestView = findViewById(Res.id.nd_ll_guest);
        mLoginOrLineView = findViewById(Res.id.nd_ll_login_or_line);
        customerCenterView = findViewById(Res.id.nd_customer_center);

        if (null != mFacebookView) {
            mFacebookView.setOnClickListener(this);
        }

        if (null != mGoogleView) {
            mGoogleView.setOnClickListener(this);
        }

        // The guest entry is shown and clickable only when app info allows it; otherwise it is
        // hidden and gets no listener.
        if (null != mGuestView) {
            if (NdSdkFacade.getInstance().getAppInfo().isShowGuestLogin()) {
                mGuestView.setVisibility(View.VISIBLE);
                mGuestView.setOnClickListener(this);
            } else {
                mGuestView.setVisibility(View.GONE);
            }
        }
        if (otherLoginView != null) {
            otherLoginView.setOnClickListener(this);
        }
        if (customerCenterView != null) {
            customerCenterView.setOnClickListener(this);
        }
        // Turning off account login hides both the separator row and the other-account entry.
        // Turning off third login hides Google and Facebook, but a later showThirdLoginList call
        // sets them VISIBLE again, because it does not consult this flag.
        if (NdSdkFacade.getInstance().getAppInfo() != null) {
            if (!NdSdkFacade.getInstance().getAppInfo().isShowAccountLogin()) {
                if (mLoginOrLineView != null) {
                    mLoginOrLineView.setVisibility(View.GONE);
                }

                if (otherLoginView != null) {
                    otherLoginView.setVisibility(View.GONE);
                }
            }
            if (mGuestView != null && (!NdSdkFacade.getInstance().getAppInfo().isShowGuestLogin())) {
                mGuestView.setVisibility(View.GONE);
            }
            if (!NdSdkFacade.getInstance().getAppInfo().isShowThirdLogin()) {
                if (null != mGoogleView) {
                    mGoogleView.setVisibility(View.GONE);
                }

                if (null != mFacebookView) {
                    mFacebookView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 未登录、关闭按钮和快速登录列表都不展示、且主登录窗口是三方登录时，不显示关闭按钮；
     * 其余均显示。
     */
    private void setCloseBtnUI() {
        // All four conditions must hold for the icon to be hidden: no user, both flags false, and
        // main type THIRD_LOGIN. If, for example, a user is already logged in, nothing is changed.
        if (NdSdkFacade.getInstance().getUserInfo() == null) {
            if (!NdSdkFacade.getInstance().getAppInfo().isShowLoginCloseIcon()
                    && !NdSdkFacade.getInstance().getAppInfo().isShowFastLoginList()) {
                if (NdSdkFacade.getInstance().getAppInfo().getMainLoginType() == MainLoginType.THIRD_LOGIN) {
                    // 不展示【关闭】按钮，用户必须登录
                    View view = findViewById(Res.id.nd_iv_dialog_close);
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private void initData() {
        // Created after initView, so every view the presenter may update already exists when it
        // first calls back.
        mPresenter = new LoginMethodPresenter(this, listener);
        mPresenter.onLoginCancel();
    }

    @Override
    public void showThirdLoginList(List<ThirdLoginInfo> list) {
        // A null or empty list changes nothing. Views are only ever made visible here, never
        // hidden, and if a platform appears twice the later entry's info is kept.
        if ((null != list) && (!list.isEmpty())) {
            for (ThirdLoginInfo loginInfo : list) {
                if (loginInfo != null) {
                    if (loginInfo.getPlatform() == Platform.GOOGLE) {
                        if (null != mGoogleView) {
                            mGoogleView.setVisibility(View.VISIBLE);
                        }
                        mGoogleInfo = loginInfo;
                    }
                }
                if (loginInfo != null) {
                    if (loginInfo.getPlatform() == Platform.FACEBOOK) {
                        if (null != mFacebookView) {
                            mFacebookView.setVisibility(View.VISIBLE);
                        }
                        mFacebookInfo = loginInfo;
                    }
                }
            }
        }
    }

    @Override
    public void onBack() {
        // Back is handed wholly to the presenter, with no super call.
        mPresenter.onLoginStart();
    }

    @Override
    protected int getTitleId() {
        return Res.string.nd_switch_account;
    }

    @Override
    public void onClick(View view) {
        // Clicks that come too soon after the previous one are dropped with a warning log before
        // any routing.
        if (ClickGuard.isFastClick()) {
            LogDebug.w("ThirdLoginLiteDialog", "点击登录过快，已拦截！", getActivityContext());
            return;
        }

        if (view.getId() == Res.id.nd_ll_google) {
            // Passes the info stored by showThirdLoginList, which is null if the presenter never
            // listed that platform.
            mPresenter.onLoginSuccess(mGoogleInfo);
        } else if (view.getId() == Res.id.nd_ll_fb) {
            mPresenter.onLoginSuccess(mFacebookInfo);
        } else if (view.getId() == Res.id.nd_ll_guest) {
            mPresenter.onLoginFailed();
        } else if (view.getId() == Res.id.nd_other_account_login) {
            mPresenter.onLogout();
        } else if (view.getId() == Res.id.nd_customer_center) {
            mPresenter.onDestroyView();
        }
    }
}
