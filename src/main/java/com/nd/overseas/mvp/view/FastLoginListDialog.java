/*
 * Shows a fast-login dialog with one selected saved account, a login button, and a list of saved
 * accounts that can be expanded. onCreate sets the layout and creates a LoginPresenter with the
 * autoLogin flag and platform. The presenter drives the view through the IFastLoginView callbacks
 * such as showSelectAccount, showLoginList and show/hideAutoLoginView. The dialog switches between
 * a collapsed selected-account row and the expanded list. An edit mode lets records be deleted and
 * detaches the background and item click listeners, so taps there neither pick an account nor
 * collapse the list.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.overseas.account.Account;
import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.internal.SdkCallbacks;
import com.nd.overseas.mvp.adapter.FastLoginAdapter;
import com.nd.overseas.mvp.presenter.ipresenter.AccountListPresenter;
import com.nd.overseas.mvp.presenter.LoginPresenter;
import com.nd.overseas.mvp.view.iview.IFastLoginView;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.util.LogDebug;
import com.nd.overseas.util.SdkUtil;

import java.util.List;

public class FastLoginListDialog extends BaseDialog implements View.OnClickListener, IFastLoginView, FastLoginAdapter.OnItemActionListener {
  private AccountListPresenter mPresenter;

  private View selectLoginView;
  private View layoutLoginList;

  private View otherLogin;
  private View loginView;
  private ListView lvLoginList;
  private RelativeLayout mainView;

  /**
   * Holds the views of the collapsed selected-account row, which FastLoginAdapter.bindRecord fills
   * the same way it fills list rows, both in showSelectAccount and in onHideView.
   */
  private FastLoginAdapter.FastLoginViewHolder viewHolder = new FastLoginAdapter.FastLoginViewHolder();

  private View layoutExtraAction;
  private View layoutActionDone;

  private boolean autoLogin;
  private Platform curPlatform;
  private NdCallbackListener<NdUserInfo> loginListener;
  /**
   * Last record given to showSelectAccount; onHideView binds it again so the collapsed row shows
   * it after the list closes.
   */
  private Account selectAccount;

  public FastLoginListDialog(Activity context, boolean autoLogin, Platform platform, NdCallbackListener<NdUserInfo> listener) {
    super(context);

    this.autoLogin = autoLogin;
    this.curPlatform = platform;
    this.loginListener = listener;
  }

  @Override
  public void closeDialog() {
    super.closeDialog();
  }

  @Override
  public void hideAutoLoginView() {
    // Makes the modal background visible again and hides loading, undoing showAutoLoginView, which
    // hides that same view.
    findViewById(Res.id.nd_dialog_modal_bg).setVisibility(View.VISIBLE);
    hideLoading();
  }

  @Override
  public void initView() {
    setCloseBtnUI();

    // The same nd_dialog_modal_bg view that the auto-login methods toggle; clicking it collapses
    // the account list unless edit mode has removed the listener.
    mainView = (RelativeLayout) findViewById(Res.id.nd_dialog_modal_bg);
    loginView = findViewById(Res.id.nd_btn_login);
    loginView.setOnClickListener(this);
    otherLogin = findViewById(Res.id.tv_nd_other_login);
    otherLogin.setOnClickListener(this);
    findViewById(Res.id.layout_nd_add_new_account).setOnClickListener(this);
    findViewById(Res.id.layout_nd_delete_login_record).setOnClickListener(this);

    selectLoginView = findViewById(Res.id.layout_select_login_item);
    layoutLoginList = findViewById(Res.id.layout_login_list);
    lvLoginList = (ListView) findViewById(Res.id.lv_nd_fast_login_list);
    lvLoginList.setOnItemClickListener(itemClickListener);

    viewHolder.commonIcon = findViewById(Res.id.nd_iv_login_common);
    viewHolder.platformIcon = (ImageView) findViewById(Res.id.nd_iv_platform_icon);
    viewHolder.nickText = (TextView) findViewById(Res.id.nd_tv_nick);
    viewHolder.lastLoginText = (TextView) findViewById(Res.id.nd_tv_last_login_timestamp);
    viewHolder.extraAction = (ImageView) findViewById(Res.id.nd_iv_extra_action);
    // The extra-action icon on the collapsed row opens the account list.
    viewHolder.extraAction.setOnClickListener(this);

    layoutExtraAction = findViewById(Res.id.layout_nd_extra_action);
    layoutActionDone = findViewById(Res.id.tv_nd_extra_action_done);
    layoutActionDone.setOnClickListener(this);

    // 半透明背景
    mainView.setOnClickListener(backgroundClickListener);

    LoginIconConfig.display((ImageView) findViewById(Res.id.nd_iv_logo));
  }

  @Override
  public void onBack() {
    super.onBack();
    // Reports cancellation to the login listener with flag -12 and no data, then logs the cancel
    // against the account platform's source name.
    loginListener.callback(-12, null);
    SdkCallbacks.notifyLoginCancelLog("", SdkUtil.getLoginSourceName(Platform.ACCOUNT.getCode()));
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // Login asks the presenter to refresh, and both "other account" and "add new account" call
    // addAccount(null). The delete-record and done buttons enter and leave edit mode.
    if (id == Res.id.nd_btn_login) {
      AnalyticsHelper.customEvent(getActivityContext(), "ndsdk_relogin_autologin", "账号自动登录页面，点击登录", "", "退出登录后，重新登录");

      // 登录
      mPresenter.refresh();

    } else if (id == Res.id.nd_iv_extra_action){
      showLoginList();

    } else if (id == Res.id.tv_nd_other_login) {
      AnalyticsHelper.customEvent(getActivityContext(), "ndsdk_relogin_otheraccount", "点击其他账号登录", "", "退出登录后，重新登录");

      // 其他账号登录
      mPresenter.addAccount(null);

    } else if (id == Res.id.layout_nd_add_new_account) {
      AnalyticsHelper.customEvent(getActivityContext(), "ndsdk_relogin_newaccount", "点击添加新账号", "", "退出登录后，重新登录");

      // 登录
      mPresenter.addAccount(null);

    } else if (id == Res.id.layout_nd_delete_login_record) {
      changeExtraActionState(true);

    } else if (id == Res.id.tv_nd_extra_action_done) {
      changeExtraActionState(false);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    LogDebug.d("", "FastLoginListDialog:onCreate:", getContext());
    setContentView(Res.layout.nd_dialog_fast_login_list);

    // The presenter is created only here, after the layout is set, so mPresenter is null before
    // onCreate, and every click handler uses it.
    initData();
  }

  @Override
  public void onHideView() {
    // Leaves edit mode first so the click listeners come back, then rebinds the selected account
    // and switches from the list back to the collapsed controls.
    changeExtraActionState(false);

    FastLoginAdapter.bindRecord(getActivityContext(), viewHolder, selectAccount);
    layoutLoginList.setVisibility(View.GONE);
    selectLoginView.setVisibility(View.VISIBLE);
    loginView.setVisibility(View.VISIBLE);
    otherLogin.setVisibility(View.VISIBLE);
  }

  @Override
  public void onItemDeleteClick(Account record) {
    // Deletion is handed to the presenter; this dialog changes no data itself.
    mPresenter.onItemDeleteClick(record);
  }

  @Override
  public void showAutoLoginView() {
    findViewById(Res.id.nd_dialog_modal_bg).setVisibility(View.GONE);
  }

  @Override
  public void showLoginList() {
    // INVISIBLE rather than GONE keeps the space of these views in the layout while the list is
    // shown.
    selectLoginView.setVisibility(View.INVISIBLE);
    loginView.setVisibility(View.INVISIBLE);
    otherLogin.setVisibility(View.INVISIBLE);
    layoutLoginList.setVisibility(View.VISIBLE);

    // The adapter is built lazily from the presenter's account list the first time the list opens.
    // Later calls reuse it and only notify it, so they depend on the adapter still reading that
    // same list.
    Adapter loginListAdapter = lvLoginList.getAdapter();
    if (loginListAdapter instanceof FastLoginAdapter) {
      FastLoginAdapter fastLoginAdapter = (FastLoginAdapter)loginListAdapter;
      fastLoginAdapter.notifyDataSetChanged();
    } else {
      List<Account> recordList = mPresenter.getAccounts();
      loginListAdapter = new FastLoginAdapter(getActivityContext(), recordList, this);
      lvLoginList.setAdapter((ListAdapter) loginListAdapter);
    }

    // 调整高度
    int mCount = loginListAdapter.getCount();
    int mItemHeight = getActivityContext().getResources().getDimensionPixelOffset(Res.dimen.nd_fast_login_item_height);
    // Height is count × (item height + 1) + 1, capped at three rows. With a 40px item, 2 accounts
    // give 2×41+1 = 83 and 5 accounts give 3×41+1 = 124. With zero accounts the height is left
    // unchanged.
    if (mCount > 0 && mCount < 3) {
      setListViewHeight(mCount * (mItemHeight + 1) + 1);
    } else if (mCount >= 3) {
      setListViewHeight(3 * (mItemHeight + 1) + 1);
    }

    // 重新聚焦到第一个Item
    lvLoginList.smoothScrollToPosition(0);
  }

  @Override
  public void showSelectAccount(Account record) {
    this.selectAccount = record;
    FastLoginAdapter.bindRecord(getActivityContext(), viewHolder, record);
  }

  /**
   * true puts the adapter into edit mode, swaps the extra-action layout for the done button, and
   * removes the background and item click listeners. false reverses all of it. Before the adapter
   * exists, only the views and listeners change.
   */
  private void changeExtraActionState(boolean toDone) {
    Adapter loginListAdapter = lvLoginList.getAdapter();
    if (loginListAdapter instanceof FastLoginAdapter) {
      FastLoginAdapter fastLoginAdapter = (FastLoginAdapter)loginListAdapter;
      fastLoginAdapter.setEditMode(toDone);
    }

    if (toDone) {
      // 编辑状态
      layoutExtraAction.setVisibility(View.GONE);

      layoutActionDone.setVisibility(View.VISIBLE);

      // 清理点击事件
      mainView.setOnClickListener(null);
      lvLoginList.setOnItemClickListener(null);
    } else {
      // 完成状态
      layoutExtraAction.setVisibility(View.VISIBLE);

      layoutActionDone.setVisibility(View.GONE);

      // 恢复点击事件
      lvLoginList.setOnItemClickListener(itemClickListener);
      mainView.setOnClickListener(backgroundClickListener);
    }
  }

  private void initData() {
    mPresenter = new LoginPresenter(this, loginListener);
    mPresenter.onBindResult(autoLogin, curPlatform);
  }

  private void setCloseBtnUI() {
    // The close icon is hidden only when no user info exists, the app info doesn't ask for the
    // close icon, and the fast-login list is enabled. In every other case the layout's default
    // stays.
    if ((NdSdkFacade.getInstance().getUserInfo() == null) && (!NdSdkFacade.getInstance().getAppInfo().isShowLoginCloseIcon())) {
      if (NdSdkFacade.getInstance().getAppInfo().isShowFastLoginList()) {
        View view = findViewById(Res.id.nd_iv_dialog_close);
        if (view != null) {
          view.setVisibility(View.GONE);
        }
      }
    }
  }

  /**
   * When params already exist, only their height field is changed in place. New MATCH_PARENT
   * params are set only when the list has none.
   */
  private void setListViewHeight(int height) {
    ViewGroup.LayoutParams layoutParams = lvLoginList.getLayoutParams();
    if (layoutParams == null) {
      layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
      lvLoginList.setLayoutParams(layoutParams);
    } else {
      layoutParams.height = height;
    }
  }

  /**
   * 背景点击
   */
  private View.OnClickListener backgroundClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // A tap on the background collapses the list back to the selected-account row.
      onHideView();
    }
  };

  /**
   * 账号记录点击
   */
  private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Passes the tapped position to the presenter's removeAt, then collapses the list.
      mPresenter.removeAt(position);

      onHideView();
    }
  };
}
