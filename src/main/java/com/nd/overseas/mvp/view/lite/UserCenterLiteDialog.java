/*
 * Lite dialog offering Google and Facebook entries for the logged-in user. onCreate inflates the
 * layout and wires both entries. It then creates a ThirdPlatformPresenter that calls back
 * showThirdPlatformInfo with the available platforms. Platforms already present in the user's
 * third-account map are hidden, and clicking a visible entry hands its stored ThirdLoginInfo to
 * the presenter. Closing the dialog also destroys the presenter.
 */
package com.nd.overseas.mvp.view.lite;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.mvp.presenter.ipresenter.AccountSwitchPresenter;
import com.nd.overseas.mvp.presenter.ThirdPlatformPresenter;
import com.nd.overseas.mvp.view.BaseDialog;
import com.nd.overseas.mvp.view.iview.ThirdPlatformView;
import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;

import java.util.HashMap;
import java.util.List;

public class UserCenterLiteDialog extends BaseDialog implements ThirdPlatformView, View.OnClickListener {
    private ThirdLoginInfo mGoogleInfo;
    private ThirdLoginInfo mFacebookInfo;
    private View mGoogleView;
    private View mFacebookView;
    private AccountSwitchPresenter presenter;
    private NdCallbackListener<NdUserInfo> userInfoListener;

    public UserCenterLiteDialog(Activity activity, NdCallbackListener<NdUserInfo> userInfoListener) {
        super(activity);
        this.userInfoListener = userInfoListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ThemeRes.layout.nd_dialog_account_user_center_lite);

        initView();

        initData();
    }

    private void initView() {
        mGoogleView = findViewById(Res.id.nd_ll_google);
        mFacebookView = findViewById(Res.id.nd_ll_fb);

        // Both views are used without null checks, so the layout must contain nd_ll_google and
        // nd_ll_fb.
        mFacebookView.setOnClickListener(this);
        mGoogleView.setOnClickListener(this);
    }

    private void initData() {
        // Created after initView, so the presenter's callbacks find both views in place.
        presenter = new ThirdPlatformPresenter(this, userInfoListener);
        presenter.setLoading(true);
    }

    @Override
    public void showThirdPlatformInfo(List<ThirdLoginInfo> list) {
        // A null or empty list leaves both views as the layout set them.
        if ((null != list) && (!list.isEmpty())) {
            // With no logged-in user, or no map, every listed platform is shown. Example: a map
            // holding only GOOGLE, with a list of Google and Facebook, hides Google and shows
            // Facebook.
            NdUserInfo userInfo = NdSdkFacade.getInstance().getUserInfo();
            HashMap<Platform, String> map = null;
            if (userInfo != null) {
                map = userInfo.getThirdAccountList();
            }

            for (ThirdLoginInfo loginInfo : list) {
                if (loginInfo != null) {
                    if (loginInfo.getPlatform() == Platform.GOOGLE) {
                        // 已绑定的平台不再展示
                        if ((null != map) && (null != map.get(Platform.GOOGLE))) {
                            mGoogleView.setVisibility(View.GONE);
                        } else {
                            mGoogleView.setVisibility(View.VISIBLE);
                        }

                        // The info is stored even when the view is hidden; a hidden view simply
                        // cannot be clicked.
                        mGoogleInfo = loginInfo;
                    }
                }

                if (loginInfo != null) {
                    if (loginInfo.getPlatform() == Platform.FACEBOOK) {
                        if ((null != map) && (null != map.get(Platform.FACEBOOK))) {
                            mFacebookView.setVisibility(View.GONE);
                        } else {
                            mFacebookView.setVisibility(View.VISIBLE);
                        }

                        mFacebookInfo = loginInfo;
                    }
                }
            }
        }
    }

    @Override
    public void closeDialog() {
        // presenter is assigned in onCreate, so this assumes the dialog was created before it is
        // closed.
        super.closeDialog();

        presenter.onDestroy();
    }

    @Override
    protected int getTitleId() {
        return Res.string.nd_link_account;
    }

    @Override
    public void onClick(View view) {
        // Sends the stored info for the clicked platform; it is null until showThirdPlatformInfo
        // has listed that platform.
        if (view.getId() == Res.id.nd_ll_google) {
            presenter.onAccountSwitched(mGoogleInfo);
        } else if (view.getId() == Res.id.nd_ll_fb) {
            presenter.onAccountSwitched(mFacebookInfo);
        }
    }
}
