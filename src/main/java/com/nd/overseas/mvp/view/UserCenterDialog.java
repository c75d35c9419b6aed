/*
 * Builds the user center: the account's avatar and name, the bound email or a bind-now tip, a grid
 * of third-party platform bindings, and buttons for switching account, cancellation and closing.
 * App configuration from NdSdkFacade decides whether the login-info block and the switch-account
 * button appear. A UserCenterPresenter created during onCreate supplies the data and receives each
 * tap. It calls back through refreshDisplay, refreshEmailDisplay and showThirdPlatformInfo to
 * update the views.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.mvp.presenter.ipresenter.PlatformPresenter;
import com.nd.overseas.mvp.presenter.UserCenterPresenter;
import com.nd.overseas.mvp.view.adpter.ThirdPlatformBindAdapter;
import com.nd.overseas.mvp.view.iview.AccountCenterView;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;

import java.util.List;
import java.util.Map;

public class UserCenterDialog extends BaseDialog implements AccountCenterView, View.OnClickListener {
    private GridView gvThirdPlatformInfo;
    private TextView tvEmail, tvNick;
    private ImageView ivAvatar;
    private View btnSwitchAccount, bindNowTip, layoutBindEmail, tvCancellation;
    private PlatformPresenter presenter;
    private View loginInfoView;
    private Map<String, String> param;
    /**
     * Holds the orientation that was requested before setOrientationLandscape switched it. Its
     * default of 0 equals SCREEN_ORIENTATION_LANDSCAPE, so resetOrientation changes nothing until
     * a different value is stored.
     */
    private int orientation;
    private NdCallbackListener<NdUserInfo> userInfoListener;

    public UserCenterDialog(Activity activity, Map<String, String> params, NdCallbackListener<NdUserInfo> userInfoListener) {
        super(activity);
        this.param = params;
        this.userInfoListener = userInfoListener;
    }

    private void initView() {
        loginInfoView = findViewById(Res.id.nd_uc_layout_login_info);
        if (!NdSdkFacade.getInstance().getAppInfo().isShowLoginInfoInUserCenter()) {
            loginInfoView.setVisibility(View.GONE);
        }

        ivAvatar = (ImageView) findViewById(Res.id.nd_uc_iv_avatar);
        tvNick = (TextView) findViewById(Res.id.nd_uc_tv_username);
        btnSwitchAccount = findViewById(Res.id.nd_uc_tv_switch_account);
        if (!NdSdkFacade.getInstance().getAppInfo().isShowUserCenterChangeAccount()) {
            btnSwitchAccount.setVisibility(View.GONE);
        }

        layoutBindEmail = findViewById(Res.id.nd_uc_layout_bind_email_info);
        tvCancellation = findViewById(Res.id.nd_uc_tv_cancellation);
        findViewById(Res.id.nd_uc_btn_confirm).setOnClickListener(this);

        gvThirdPlatformInfo = (GridView) findViewById(Res.id.nd_uc_gv_third_platform);
        // The listener reads the presenter field at tap time, so it works even though the
        // presenter is created a few lines below.
        gvThirdPlatformInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                presenter.onTypeSelected(position);
            }
        });

        // Created here, before isShowCancellation and setChecked use it and before onCreate calls
        // refreshDisplay. closeDialog and every click handler also depend on it.
        presenter = new UserCenterPresenter(this, param, userInfoListener);

        if (presenter.isShowCancellation()) {
            tvCancellation.setVisibility(View.VISIBLE);
        } else {
            tvCancellation.setVisibility(View.GONE);
        }
        tvCancellation.setOnClickListener(this);

        presenter.setChecked(true);
    }

    private void setOrientationLandscape() {
        Activity activity = getActivityContext();
        if (activity == null) return;

        orientation = activity.getRequestedOrientation();
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private void resetOrientation() {
        Activity activity = getActivityContext();
        if (activity == null) return;
        // A value is restored only when it is not landscape, which matches setOrientationLandscape
        // changing the orientation only in that case.
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(orientation);
        }
    }

    @Override
    protected boolean isDisplayInCutOut() {
        return true;
    }

    @Override
    public void closeDialog() {
        super.closeDialog();
        // The presenter is torn down after the dialog closes, and the orientation is restored
        // last. presenter stays null until initView runs, so this needs onCreate to have run
        // first.
        presenter.onDestroy();
        resetOrientation();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Routes taps by view id to presenter methods. The confirm button only closes the dialog.
        if (id == Res.id.nd_uc_tv_switch_account) {
            presenter.onTimeout();
        } else if (id == Res.id.nd_uc_layout_bind_email_info) {
            presenter.onRetry();
        } else if (id == Res.id.nd_uc_btn_confirm) {
            closeDialog();
        } else if (id == Res.id.nd_uc_tv_cancellation) {
            presenter.onGo();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Res.layout.nd_dialog_account_user_center);

        initView();
        refreshDisplay();
    }

    @Override
    public void refreshDisplay() {
        // Listeners are attached here rather than in initView, so each refresh reattaches the same
        // handler to the switch-account button and the email row.
        btnSwitchAccount.setOnClickListener(this);
        // When isVisible() is true, the guest icon and tip are shown. Otherwise the icon and name
        // come from the platform the presenter reports.
        if (presenter.isVisible()) {
            ivAvatar.setImageResource(Res.drawable.nd_icon_uc_guest);
            tvNick.setText(Res.string.nd_uc_guest_tip);

        } else {
            Platform core = presenter.getPlatform();
            ivAvatar.setImageResource(presenter.getPlatformIcon(core));
            tvNick.setText(presenter.getPlatformName(core));
        }

        refreshEmailDisplay(presenter.getEmail());
        layoutBindEmail.setOnClickListener(this);
    }

    @Override
    public void refreshEmailDisplay(String email) {
        // Views are looked up on first use and cached, so this method works whether or not
        // refreshDisplay has run.
        if (tvEmail == null) {
            tvEmail = (TextView) findViewById(Res.id.nd_uc_tv_email);
        }
        if (bindNowTip == null) {
            bindNowTip = findViewById(Res.id.nd_uc_tv_email_bind_now);
        }

        // isEmpty treats null and an empty string alike. Either one hides the email text and shows
        // the bind-now tip.
        if (TextUtils.isEmpty(email)) {
            tvEmail.setVisibility(View.GONE);
            bindNowTip.setVisibility(View.VISIBLE);

        } else {
            tvEmail.setVisibility(View.VISIBLE);
            tvEmail.setText(email);

            bindNowTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void showThirdPlatformInfo(List<ThirdLoginInfo> data) {
        ThirdPlatformBindAdapter adapter = (ThirdPlatformBindAdapter) gvThirdPlatformInfo.getAdapter();
        // The adapter is created on the first call only, so presenter.isEnabled() is read once.
        // Later calls only swap the items.
        if (adapter == null) {
            ThirdPlatformBindAdapter adapter2 = new ThirdPlatformBindAdapter(getActivityContext(), data, presenter.isEnabled());
            gvThirdPlatformInfo.setAdapter(adapter2);

        } else {
            adapter.setItems(data);
        }
    }
}
