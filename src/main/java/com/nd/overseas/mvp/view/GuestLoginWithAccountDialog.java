/*
 * A login dialog with username and password fields plus confirm and cancel buttons. onCreate binds
 * the views, adds a NoSpaceInputFilter to both fields, wires the clicks and then creates an
 * AccountLoginPresenter with the listener. The presenter reads and clears the fields through the
 * GuestLoginView getters and enables the confirm button through setLoginEnable. Confirm calls the
 * presenter's hideProgress, and cancel goes back through DialogManager.back.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.presenter.ipresenter.ProgressPresenter;
import com.nd.overseas.mvp.presenter.AccountLoginPresenter;
import com.nd.overseas.mvp.view.iview.GuestLoginView;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.util.NoSpaceInputFilter;

public class GuestLoginWithAccountDialog extends BaseDialog implements GuestLoginView, View.OnClickListener {
  private NdCallbackListener<NdUserInfo> listener;

  private EditText mEtUsername;
  private EditText mEtPwd;
  private Button mBtnCancel;
  private Button mBtnConfirm;

  private ProgressPresenter mPresenter;

  public GuestLoginWithAccountDialog(Activity context, NdCallbackListener<NdUserInfo> listener) {
    super(context);
    this.listener = listener;
  }

  /**
   * Empties only the password field; the username stays.
   */
  @Override
  public void clearPassword() {
    mEtPwd.setText("");
  }

  @Override
  public String getPassword() {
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
  public void onClick(View v) {
    int id = v.getId();
    if (id == Res.id.nd_tv_confirm_btn_confirm) {
      if (null != mPresenter) {
        // A click before initData has made the presenter is ignored, thanks to the null check.
        mPresenter.hideProgress();
      }
    } else if (id == Res.id.nd_tv_confirm_btn_cancel) {
      DialogManager.back();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(Res.layout.nd_dialog_guest_with_account);
    // initView must run first, because the filters, the click wiring and later the presenter all
    // use the fields it assigns; bindEvent would fail on null buttons.
    initView();
    filterSpaceEditText();
    bindEvent();
    initData();
  }

  @Override
  public void setLoginEnable(boolean isbTrue) {
    // The presenter can switch the confirm button off; clicks are then ignored until it is enabled
    // again.
    mBtnConfirm.setEnabled(isbTrue);
  }

  @Override
  public void show() {
    super.show();
  }

  private void bindEvent() {
    mBtnConfirm.setOnClickListener(this);
    mBtnCancel.setOnClickListener(this);
  }

  /**
   * setFilters replaces any input filters the layout had already set on the fields with this
   * single no-space filter.
   */
  private void filterSpaceEditText() {
    if (mEtUsername != null) {
      mEtUsername.setFilters(new InputFilter[]{new NoSpaceInputFilter()});
    }
    if (mEtPwd != null) {
      mEtPwd.setFilters(new InputFilter[]{new NoSpaceInputFilter()});
    }
  }

  private void initData() {
    mPresenter = new AccountLoginPresenter(this, listener);
  }

  private void initView() {
    mEtUsername = (EditText) findViewById(Res.id.nd_et_username);
    mEtPwd = (EditText) findViewById(Res.id.nd_et_pwd);
    mBtnCancel = (Button) findViewById(Res.id.nd_tv_confirm_btn_cancel);
    mBtnConfirm = (Button) findViewById(Res.id.nd_tv_confirm_btn_confirm);

    LoginIconConfig.display((ImageView) findViewById(Res.id.nd_iv_logo));
  }
}
