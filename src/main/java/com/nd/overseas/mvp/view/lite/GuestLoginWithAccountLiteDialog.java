/*
 * Lite dialog with username and password fields, a confirm button and a guest link, acting as the
 * GuestLoginView for an AccountLoginPresenter. onCreate finds the views, installs a
 * NoSpaceInputFilter on both fields and binds clicks. Only after that does it create the presenter
 * with this view and the login listener. The presenter reads credentials through the getters and
 * can toggle the confirm button or clear the password, while the two clicks are forwarded to the
 * presenter's progress methods.
 */
package com.nd.overseas.mvp.view.lite;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.nd.overseas.mvp.presenter.ipresenter.ProgressPresenter;
import com.nd.overseas.mvp.presenter.AccountLoginPresenter;
import com.nd.overseas.mvp.view.BaseDialog;
import com.nd.overseas.mvp.view.LoginIconConfig;
import com.nd.overseas.mvp.view.iview.GuestLoginView;
import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.util.NoSpaceInputFilter;

public class GuestLoginWithAccountLiteDialog extends BaseDialog implements GuestLoginView, View.OnClickListener {
    private EditText mEtUsername;
    private EditText mEtPwd;
    private Button mBtnConfirm;
    private ImageView mIvGuest;

    /**
     * Typed as ProgressPresenter and stays null until initData runs, which is why onClick checks
     * it before use.
     */
    private ProgressPresenter mPresenter;
    private NdCallbackListener<NdUserInfo> listener;

    public GuestLoginWithAccountLiteDialog(Activity activity, NdCallbackListener<NdUserInfo> listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ThemeRes.layout.nd_dialog_guest_with_account_lite);
        initView();
        filterSpaceEditText();
        bindEvent();
        initData();
    }

    private void initView() {
        mEtUsername = (EditText) findViewById(Res.id.nd_et_username);
        mEtPwd = (EditText) findViewById(Res.id.nd_et_pwd);
        mBtnConfirm = (Button) findViewById(Res.id.nd_tv_confirm_btn_confirm);
        mIvGuest = (ImageView) findViewById(Res.id.nd_tv_guest_link);
        ImageView mIvLogo = (ImageView) findViewById(Res.id.nd_iv_logo);
        LoginIconConfig.display(mIvLogo);
    }

    private void filterSpaceEditText() {
        if (null != mEtUsername) {
            // setFilters replaces the whole filter array, so a length limit declared on these
            // fields in the layout is dropped.
            mEtUsername.setFilters(new InputFilter[]{new NoSpaceInputFilter()});
        }

        if (null != mEtPwd) {
            mEtPwd.setFilters(new InputFilter[]{new NoSpaceInputFilter()});
        }
    }

    private void bindEvent() {
        // Unlike the filter step, there is no null check here, so the layout must provide both
        // ids.
        mIvGuest.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
    }

    private void initData() {
        // Created last, so the presenter receives a view whose fields are already found and
        // filtered.
        mPresenter = new AccountLoginPresenter(this, listener);
    }

    @Override
    protected int getTitleId() {
        return Res.string.nd_guest_register;
    }

    @Override
    public void onClick(View view) {
        // Only the two bound views reach this method; any other id falls through and does nothing.
        if (view.getId() == Res.id.nd_tv_confirm_btn_confirm) {
            if (mPresenter != null) {
                mPresenter.hideProgress();
            }
        } else if (view.getId() == Res.id.nd_tv_guest_link) {
            if (mPresenter != null) {
                mPresenter.showProgress();
            }
        }
    }

    @Override
    public String getPassword() {
        // Returns the text as held by the field, with no trimming; an empty field yields an empty
        // string.
        return mEtPwd.getText().toString();
    }

    @Override
    public EditText getPasswordEt() {
        return mEtPwd;
    }

    @Override
    public String getUserName() {

        return mEtUsername.getText().toString();
    }

    @Override
    public EditText getUserNameEt() {
        return mEtUsername;
    }

    @Override
    public void setLoginEnable(boolean enable) {
        // Called from the presenter; until then the button keeps whatever state the layout gives
        // it.
        mBtnConfirm.setEnabled(enable);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void clearPassword() {
        mEtPwd.setText("");
    }
}
