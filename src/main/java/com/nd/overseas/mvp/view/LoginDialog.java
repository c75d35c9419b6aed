/*
 * Finds the views, sets click targets and hands control to a LoginHistoryPresenter made at the end
 * of onCreate. It gives that presenter the starting loginId and calls onUnbind. Each click and
 * back press only calls one presenter method. The presenter fills the screen through the
 * LoginHistoryView setters below: history adapter, item clicks, list height, empty-history text
 * and the login button state. The third-party list uses its own adapter, and a tap on it passes
 * the chosen ThirdLoginInfo to onAccountSelected.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.nd.overseas.mvp.presenter.LoginHistoryPresenter;
import com.nd.overseas.mvp.presenter.ipresenter.AccountPresenter;
import com.nd.overseas.mvp.view.adpter.ThirdLoginAdapter;
import com.nd.overseas.mvp.view.iview.LoginHistoryView;
import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;
import com.nd.overseas.util.NoSpaceInputFilter;

import java.util.List;

/**
 * Account login: name and password, the drop-down of earlier logins, links to register, guest
 * login, forgotten password and third-party login.
 */
public class LoginDialog extends BaseDialog implements LoginHistoryView, View.OnClickListener {
    private final NdCallbackListener<NdUserInfo> listener;
    /**
     * Used once, as the first name given to the presenter.
     */
    private final String loginId;
    private AccountPresenter mPresenter;

    private EditText mEtAccount;
    private EditText mEtPassword;
    private View mBtnLogin;
    private View mLayoutHistory;
    private ListView mLvHistory;
    private View mTvNoHistory;
    private ListView mLvThirdLogin;

    public LoginDialog(Activity activity, NdCallbackListener<NdUserInfo> listener, String loginId) {
        super(activity);
        this.listener = listener;
        this.loginId = loginId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ThemeRes.layout.nd_dialog_account_login);

        mEtAccount = (EditText) findViewById(Res.id.nd_et_login_account);
        mEtPassword = (EditText) findViewById(Res.id.nd_et_login_password);
        // setFilters replaces the field's whole filter array, so only the no-space filter applies
        // to these fields.
        mEtAccount.setFilters(new InputFilter[]{new NoSpaceInputFilter()});
        mEtPassword.setFilters(new InputFilter[]{new NoSpaceInputFilter()});
        mBtnLogin = findViewById(Res.id.nd_btn_login);
        mLayoutHistory = findViewById(Res.id.nd_layout_login_history);
        mLvHistory = (ListView) findViewById(Res.id.nd_lv_login_history);
        mTvNoHistory = findViewById(Res.id.nd_tv_login_history_no_content);
        mLvThirdLogin = (ListView) findViewById(Res.id.nd_account_login_bottom_third_list);

        mBtnLogin.setOnClickListener(this);
        findViewById(Res.id.nd_iv_pull_down).setOnClickListener(this);
        findViewById(Res.id.nd_forget_pwd).setOnClickListener(this);
        findViewById(Res.id.nd_tv_fast_register_link).setOnClickListener(this);
        findViewById(Res.id.nd_tv_guest_link_button).setOnClickListener(this);
        findViewById(Res.id.nd_login_third_login_button).setOnClickListener(this);
        // Each row is the ThirdLoginInfo from the list passed to showThirdLoginList.
        mLvThirdLogin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mPresenter is set at the end of onCreate, before any tap can reach this
                // listener.
                mPresenter.onAccountSelected((ThirdLoginInfo) parent.getItemAtPosition(position));
            }
        });
        LoginIconConfig.display((ImageView) findViewById(Res.id.nd_iv_logo));

        // Made after every view is found, since the calls after it and the presenter's view
        // callbacks touch those fields.
        mPresenter = new LoginHistoryPresenter(this, listener);
        mPresenter.onNameChanged(loginId);
        mPresenter.onUnbind();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == Res.id.nd_btn_login) {
            // Each click id maps to one presenter method: login calls onHide, forgot-password
            // onLogout, register onNext, guest onRefresh, and the third-party button onKeep.
            mPresenter.onHide();
        } else if (id == Res.id.nd_iv_pull_down) {
            // Toggles the history: a visible panel hides, and a hidden or gone one shows.
            changeLayoutLoginHistoryVisibility(mLayoutHistory.getVisibility() != View.VISIBLE);
        } else if (id == Res.id.nd_forget_pwd) {
            mPresenter.onLogout();
        } else if (id == Res.id.nd_tv_fast_register_link) {
            mPresenter.onNext();
        } else if (id == Res.id.nd_tv_guest_link_button) {
            mPresenter.onRefresh();
        } else if (id == Res.id.nd_login_third_login_button) {
            mPresenter.onKeep();
        }
    }

    @Override
    public void onBack() {
        // Back is left wholly to the presenter; nothing here closes the dialog.
        mPresenter.onBind();
    }

    @Override
    public String getUserName() {
        // Returned as typed, untrimmed.
        return mEtAccount.getText().toString();
    }

    @Override
    public EditText getUserNameEt() {
        return mEtAccount;
    }

    @Override
    public void setUserName(String userName) {
        mEtAccount.setText(userName);
    }

    @Override
    public String getPassword() {
        return mEtPassword.getText().toString();
    }

    @Override
    public EditText getPasswordEt() {
        return mEtPassword;
    }

    @Override
    public void setPassword(String password) {
        mEtPassword.setText(password);
    }

    @Override
    public void clearPassword() {
        // Clears only the password; the account name stays.
        mEtPassword.setText("");
    }

    @Override
    public void setLoginEnable(boolean enable) {
        mBtnLogin.setEnabled(enable);
    }

    @Override
    public void setHistoryAdapter(BaseAdapter adapter) {
        mLvHistory.setAdapter(adapter);
    }

    @Override
    public void setHistoryItemClickListener(AdapterView.OnItemClickListener listener) {
        mLvHistory.setOnItemClickListener(listener);
    }

    @Override
    public void setNoLoginHistory(int visibility) {
        mTvNoHistory.setVisibility(visibility);
    }

    @Override
    public void setHistoryListHeight(int height) {
        // Changes the list's existing layout params in place, so the list must already have them
        // from the layout.
        ViewGroup.LayoutParams params = mLvHistory.getLayoutParams();
        params.height = height;
        mLvHistory.setLayoutParams(params);
    }

    @Override
    public void changeLayoutLoginHistoryVisibility(boolean show) {
        // Hidden means GONE, so the panel takes no space.
        mLayoutHistory.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showThirdLoginList(List<ThirdLoginInfo> list) {
        // A new adapter each call replaces the old list entirely.
        mLvThirdLogin.setAdapter(new ThirdLoginAdapter(getActivityContext(), list));
    }
}
