/*
 * Drives the login screen that lists locally saved accounts and hands its other buttons to
 * third-party login, registration, forgotten password, guest recovery, guest login and back
 * handling. onHide is the submit path; it sends the stored sign instead of a hashed password when
 * the field holds the eight-asterisk mask. onNameChanged reloads local accounts through
 * updateLoginHistory, which sizes the list, prefills name and mask, and creates or refreshes the
 * adapter. Item clicks and the adapter's delete buttons write back into the same view fields.
 * historyAccounts, historyAdapter and thirdPlatforms are the state these paths share.
 */
package com.nd.overseas.mvp.presenter;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.nd.overseas.account.Account;
import com.nd.overseas.account.AccountManager;
import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.internal.SdkCallbacks;
import com.nd.overseas.mvp.adapter.LoginHistoryAdapter;
import com.nd.overseas.mvp.manager.AccountDialogs;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.presenter.ipresenter.AccountPresenter;
import com.nd.overseas.mvp.presenter.ipresenter.AlertCallback2;
import com.nd.overseas.mvp.view.FastLoginListDialog;
import com.nd.overseas.mvp.view.RegisterDialog;
import com.nd.overseas.mvp.view.iview.LoginHistoryView;
import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;
import com.nd.overseas.request.RequestFacade;
import com.nd.overseas.request.util.NdErrorCode;
import com.nd.overseas.sdk.MainLoginType;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;
import com.nd.overseas.third.manager.ThirdPlatformManager;
import com.nd.overseas.util.SdkUtil;
import com.nd.overseas.util.serect.XorCipher;
import com.nd.overseas.widget.NdToast;

import java.util.List;

public class LoginHistoryPresenter extends BasePresenter2 implements AccountPresenter {

	private LoginHistoryView view;
	private NdCallbackListener<NdUserInfo> listener;
	/**
	 * Replaced as a whole by each updateLoginHistory call with the list from
	 * AccountManager.getLocalAccounts.
	 */
	private List<Account> historyAccounts;
	private List<ThirdLoginInfo> thirdPlatforms;// 第三方登录
	/**
	 * Created by the first updateLoginHistory call; later calls only update its data and notify.
	 */
	private LoginHistoryAdapter historyAdapter;

	/**
	 * elapsedRealtime of the last empty-password toast; limits that toast to one per 3000 ms.
	 */
	private long lastToastTime;

	public LoginHistoryPresenter(LoginHistoryView view, NdCallbackListener<NdUserInfo> listener) {
		this.view = view;
		this.listener = listener;
		lastToastTime = 0L;
	}

	/**
	 * Clears dialogs, then reports code 0 and the current user info to the caller.
	 */
	private void onLoginSuccess() {
		DialogManager.clear();
		listener.callback(0, NdSdkFacade.getInstance().getUserInfo());
		AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_account_success", "账号登录成功", "{\"source\":\"account\"}", "正常登录");
	}

	/**
	 * Submit handler: validates the fields, picks sign or hashed password, then sends the
	 * credential request.
	 */
	@Override
	public void onHide() {
		String userName = view.getUserName();
		String psw = view.getPassword();
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userName.trim())) {
			NdToast.showToast(view.getActivityContext(), Res.string.nd_account_check);
			view.getUserNameEt().requestFocus();
			return;
		}

		if (TextUtils.isEmpty(psw)) {
			long cur = SystemClock.elapsedRealtime();
			if (cur - lastToastTime > 3000L) {
				NdToast.showToast(view.getActivityContext(), Res.string.nd_password_null);
				lastToastTime = SystemClock.elapsedRealtime();
			}
			view.getPasswordEt().requestFocus();
			return;
		}

		// 掩码密码表示使用本地保存的登录签名
		boolean isSignForLogin = false;
		// The mask is written into the field by updateLoginHistory and the item click handler
		// whenever a saved account has a sign; a found account swaps it for that sign and sets the
		// sign flag on the request.
		if (psw.equals("********")) {
			Account account = AccountManager.getAccount(view.getActivityContext(), userName);
			if (account != null) {
				psw = account.getSign();
				isSignForLogin = true;
			}
		} else {
			// A typed password is hashed with XorCipher.hashWithSalt before it is sent.
			psw = XorCipher.hashWithSalt(psw);
		}

		AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_login_submit", "账号密码页面，点击登录", "", "正常登录");

		{
			view.showLoading();
			view.setLoginEnable(false);
			final String loginName = userName;
			String encodedPassword = psw;

			RequestFacade.loginWithCredentials(view.getActivityContext(), new NdCallbackListener<Void>() {
				@Override
				public void callback(int i, Void v) {
					// The message is copied to the caller and the button and loading state
					// restored before branching, so every outcome re-enables the form.
					listener.setResult(getResult());
					view.setLoginEnable(true);
					view.hideLoading();
					if (i == 0) {
						onLoginSuccess();
						return;
					}
					// 需要图形验证码
					if (i == NdErrorCode.ND_COM_PLATFORM_NEED_GRAPHICS_VERIFY) {
						// The login view hides while the verify dialog shows; on verify success
						// onHide runs again, re-reads both fields and sends a new request.
						view.hide();
						AccountDialogs.showGraphicsVerifyDialog(view.getActivityContext(), new NdCallbackListener<Void>() {

							@Override
							public void callback(int verifyResult, Void v) {
								if (verifyResult == 0) {
									onHide();
									return;
								}
								String msg = getResult();
								// The event and the failure report carry the original login code
								// i, not verifyResult, with the message taken from the verify
								// listener.
								String str = "{\"errorCode\":" + i + ", \"errorMsg\":\"" + msg + "\"}";
								AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_login_fail", "账号登录失败", str, "正常登录", true);
								onLoginFailed(i, this);
							}
						});
						return;
					}
					String str = "{\"errorCode\":" + i + ", \"errorMsg\":\"" + getResult() + "\"}";
					AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_login_fail", "账号登录失败", str, "正常登录", true);
					onLoginFailed(i, this);
				}
			}, loginName, encodedPassword, Platform.ACCOUNT.getCode(), isSignForLogin, false);
		}
	}

	@Override
	public void onKeep() {
		// Opens the third-party login dialog with the caller's listener.
		AccountDialogs.showThirdLoginDialog(view.getActivityContext(), true, listener);
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onLogout() {
		// Opens the forgot-password URL with ACTION_VIEW. A missing app info or empty URL returns
		// silently, and exceptions from startActivity, such as no matching activity, are only
		// printed.
		if (NdSdkFacade.getInstance().getAppInfo() == null) {
			return;
		}

		String forgetUrl = NdSdkFacade.getInstance().getAppInfo().getForgetPwdUrl();
		if (TextUtils.isEmpty(forgetUrl)) {
			return;
		}

		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(forgetUrl));
			view.getActivityContext().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNext() {
		// 添加快速注册
		AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_login_fastregister", "点击快速注册", "", "正常登录");
		// Both branches open RegisterDialog with the caller's listener; only the boolean passed to
		// showDialog differs by theme.
		if (NdSdkFacade.getInstance().isCopTheme()) {
			DialogManager.showDialog(RegisterDialog.class, view.getActivityContext(), false, new Class[] { NdCallbackListener.class }, new Object[] { listener });
		} else {
			DialogManager.showDialog(RegisterDialog.class, view.getActivityContext(), true, new Class[] { NdCallbackListener.class }, new Object[] { listener });
		}
	}

	@Override
	public void onUpdate() {
		// 添加找回游客帐号
		AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_guest_findaccount", "点击找回游客账号", "", "游客登录");
		// Opens the guest login dialog with the caller's listener after logging the event.
		AccountDialogs.showGuestLoginDialog(view.getActivityContext(), true, listener);
	}

	// 删除登录记录
	private void deleteLoginRecord(final String name) {
		// On confirm the account is removed from AccountManager storage. If it was the name on
		// screen, both fields are cleared, and onNameChanged then reloads the list from storage.
		AccountDialogs.showConfirmDialog(view.getActivityContext(), 0, Res.string.nd_message_delete_login_record,
				Res.string.nd_cancel, Res.string.nd_btn_tip_confirm_delete, new AlertCallback2() {

					@Override
					public void onConfirm() {
						AccountManager.removeAccount(view.getActivityContext(), name);
						if (historyAccounts != null) {
							historyAccounts.remove(name);
							if (name.equals(view.getUserName())) {
								view.setUserName("");
								view.setPassword("");
							}
							onNameChanged(view.getUserName());
						}
					}

					@Override
					public void onCancel() {
					}
				});
	}

	@Override
	public void onUnbind() {
		// Runs only when app info enables third-party login. With no platform list in the extra
		// config, a bind-status query runs under the loading view first; otherwise the list is
		// built at once.
		if (NdSdkFacade.getInstance().getAppInfo().isShowThirdLogin()) {
			final Runnable LOAD_PLATFORM = new Runnable() {
				@Override
				public void run() {
					thirdPlatforms = SdkUtil.parsePlatformList(ThirdPlatformManager.getThirdLoginInfoSet(), NdSdkFacade.getInstance().getExtraConfig().thirdLoginInfoList, false);
					view.showThirdLoginList(thirdPlatforms);
				}
			};

			if (NdSdkFacade.getInstance().getExtraConfig().thirdLoginInfoList == null || NdSdkFacade.getInstance().getExtraConfig().thirdLoginInfoList.isEmpty()) {
				view.showLoading();
				RequestFacade.queryBindStatus(view.getActivityContext(), new NdCallbackListener<Void>() {

					@Override
					public void callback(int i, Void v) {
						view.hideLoading();
						// The platform list is built whatever the query result; the toast follows
						// only when the default third-party list is empty, the query failed and
						// the message is non-empty.
						LOAD_PLATFORM.run();
						if (NdSdkFacade.getInstance().getAppInfo().isDefaultThirdLoginEmpty() && i != 0) {
							String msg = getResult();
							if (!TextUtils.isEmpty(msg)) {
								NdToast.showToast(view.getActivityContext(), msg);
							}
						}
					}
				});
			} else {
				LOAD_PLATFORM.run();
			}
		}
	}

	@Override
	public void onRefresh() {
		// Starts the inherited guest login with the caller's listener.
		guestLogin(view, listener, false, true);
	}

	@Override
	public void onBind() {
		// 如果是账号登录类型，则直接进入其他登录列表或账号登录界面
		if (NdSdkFacade.getInstance().getAppInfo().getMainLoginType() == MainLoginType.ACCOUNT) {
			if (NdSdkFacade.getInstance().getAppInfo().isShowFastLoginList() && AccountManager.hasCompleteAccount(view.getActivityContext())) {
				DialogManager.clear();
				DialogManager.showDialog(FastLoginListDialog.class, view.getActivityContext(), new Class[] { boolean.class, Platform.class, NdCallbackListener.class },
						new Object[] { false, null, listener });
			} else {
				DialogManager.clear();
				listener.callback(-12, null);
				SdkCallbacks.notifyLoginCancelLog("", SdkUtil.getLoginSourceName(Platform.ACCOUNT.getCode()));
			}
		} else {
			// For other main types one dialog is popped; only when none remain does the theme
			// choose between the third-party login dialog and reporting -12.
			DialogManager.back();
			if (DialogManager.isEmpty()) {
				// 主登录为第三方类型时，直接进入第三方登录界面
				if (NdSdkFacade.getInstance().isCopTheme()) {
					AccountDialogs.showThirdLoginDialog(view.getActivityContext(), false, listener);
				} else {
					// 关闭登录窗口
					listener.callback(-12, null);
					SdkCallbacks.notifyLoginCancelLog("", SdkUtil.getLoginSourceName(Platform.ACCOUNT.getCode()));
				}
			}
		}
	}

	/**
	 * Clears the password, shows the toast, then logs the exception with code and message. The
	 * caller is told only when DialogManager has no dialog open.
	 */
	private void onLoginFailed(int errorCode, NdCallbackListener<Void> callBack) {
		view.clearPassword();
		NdToast.httpToast(view.getActivityContext(), callBack, Res.string.nd_error_login_failed);
		AnalyticsHelper.exceptionEvent(view.getActivityContext(), new Exception("登录失败#" + errorCode + "#" + callBack.getResult()), AnalyticsHelper.getExceptionLogLevel(errorCode), "正常登录");
		if (DialogManager.isEmpty()) {
			listener.callback(errorCode, null);
		}
	}

	// 第三方账号登录
	@Override
	public void onAccountSelected(ThirdLoginInfo thirdLoginInfo) {
		// Starts the inherited third-party login for the chosen platform with the caller's
		// listener.
		loginWithThirdInfo(view, thirdLoginInfo, listener);
	}

	@Override
	public void onNameChanged(String name) {
		// An empty name leaves the field untouched so updateLoginHistory can fill in the first
		// saved account.
		if (!TextUtils.isEmpty(name)) {
			view.setUserName(name);
		}
		List<Account> localAccounts = AccountManager.getLocalAccounts(view.getActivityContext());
		updateLoginHistory(localAccounts, name);
	}

	// 初始化操作
	private void updateLoginHistory(List<Account> localAccounts, String currentName) {
		// 调整登录历史摆放位置
		adjustHistoryListHeight(localAccounts);

		historyAccounts = localAccounts;
		if (historyAccounts != null && historyAccounts.size() > 0) {
			// E.g. saved accounts [a, b] and an empty name: "a" is chosen and written to the
			// field, and the mask is shown if a's stored sign is non-empty.
			if (TextUtils.isEmpty(currentName) && historyAccounts.get(0) != null) {
				currentName = historyAccounts.get(0).getName();
			}
			Account account = AccountManager.getAccount(view.getActivityContext(), currentName);
			view.setUserName(currentName);
			if (account != null && !TextUtils.isEmpty(account.getSign())) {
				view.setPassword("********");
			}
		}
		if (historyAdapter == null) {
			// Each delete button's view tag holds the account name that deleteLoginRecord removes.
			historyAdapter = new LoginHistoryAdapter(view.getActivityContext(), view.getUserName(), historyAccounts, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String name = (String) v.getTag();
					deleteLoginRecord(name);
				}
			});
			view.setHistoryAdapter(historyAdapter);
			view.setHistoryItemClickListener(historyItemClickListener);
		} else {
			historyAdapter.updateData(historyAccounts, view.getUserName());
			historyAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 调整登录历史摆放位置
	 */
	private void adjustHistoryListHeight(List<Account> localAccounts) {
		// Starts from one item's pixel height; with accounts it becomes (height + 2) × min(count,
		// playerCount). E.g. 40 px, playerCount 3: five accounts give 126, two give 84.
		int historyListItemHeight = view.getActivityContext().getResources()
				.getDimensionPixelSize(ThemeRes.dimen.nd_account_login_history_item_height);
		// With no accounts the empty-history view is shown and the height stays a single raw item
		// height.
		if (localAccounts == null || localAccounts.size() == 0) {
			this.view.setNoLoginHistory(View.VISIBLE);
		} else {
			this.view.setNoLoginHistory(View.GONE);
			int playerCount = view.getActivityContext().getResources().getInteger(ThemeRes.integer.nd_account_login_history_count);
			if (localAccounts.size() >= playerCount) {
				historyListItemHeight = (historyListItemHeight + 2) * playerCount;
			} else {
				historyListItemHeight = (historyListItemHeight + 2) * localAccounts.size();
			}
		}
		// 调整历史列表的高度
		if (!NdSdkFacade.getInstance().isCopTheme()) {
			// Height is applied only outside the cop theme.
			this.view.setHistoryListHeight(historyListItemHeight);
		}
	}

	/**
	 * Fills the name, shows the mask only if the account has a sign and clears the password
	 * otherwise, hides the history list and marks the row as selected.
	 */
	private AdapterView.OnItemClickListener historyItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Account item = historyAdapter.getItem(position);
			String name = (item == null || TextUtils.isEmpty(item.getName())) ? "" : item.getName();
			LoginHistoryPresenter.this.view.setUserName(name);
			if (item == null || TextUtils.isEmpty(item.getSign())) {
				LoginHistoryPresenter.this.view.setPassword("");
			} else {
				LoginHistoryPresenter.this.view.setPassword("********");
			}
			LoginHistoryPresenter.this.view.changeLayoutLoginHistoryVisibility(false);
			// 重新调整位置
			historyAdapter.setSelectedName(name);
			historyAdapter.notifyDataSetChanged();
		}
	};
}
