/*
 * Builds and drives the list of login entries: third-party platforms, extended platforms, and
 * optional guest and account entries. onRefresh fills platformItems and hands it to the view.
 * onSelect maps a tapped position in that list back to an entry and starts the matching login.
 * onLoad either replaces or steps back through the dialog stack, and reports a cancel through
 * loginCallback when nothing is left. Because platformItems is shared state, onSelect depends on
 * onRefresh having built the list the view is showing.
 */
package com.nd.overseas.mvp.presenter;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.account.AccountManager;
import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.internal.SdkCallbacks;
import com.nd.overseas.mvp.manager.AccountDialogs;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.presenter.ipresenter.ListPresenter;
import com.nd.overseas.mvp.view.FastLoginListDialog;
import com.nd.overseas.mvp.view.iview.IThirdLoginView;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.RequestFacade;
import com.nd.overseas.sdk.MainLoginType;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;
import com.nd.overseas.third.manager.ThirdPlatformManager;
import com.nd.overseas.util.ClickGuard;
import com.nd.overseas.util.LanguageUtils;
import com.nd.overseas.util.LogDebug;
import com.nd.overseas.util.SdkUtil;

import java.util.ArrayList;
import java.util.List;

public class ThirdLoginPresenter extends BasePresenter2 implements ListPresenter {
	
	private IThirdLoginView view;
	
	/**
	 * Entries in display order. The positions passed to onSelect index into this list, so it must
	 * match the list last shown.
	 */
	private List<ThirdLoginInfo> platformItems;
	private NdCallbackListener<NdUserInfo> loginCallback;

	public ThirdLoginPresenter(IThirdLoginView view,NdCallbackListener<NdUserInfo> callback) {
		this.view = view;
		loginCallback = callback; 
	}
	/**
	 * Appends the extended platforms from NdSdkFacade and skips nulls. Each top entry is inserted
	 * at index 0, so several top entries end up in reverse order: adding [A top, B, C top] to [G]
	 * gives [C, A, G, B]. With no extended platforms the list is left untouched, even when it is
	 * null.
	 */
	private void loadPlatformItems() {
		List<ThirdLoginInfo> planters = NdSdkFacade.getInstance().getExtendPlatforms();
		if(planters == null || planters.isEmpty()){
			return;
		}
		if(platformItems == null){
			platformItems = new ArrayList<ThirdLoginInfo>();
		}
		for(ThirdLoginInfo info : planters){
			if (info == null) {
				continue;
			}
			if(info.isTop()){
				platformItems.add(0, info);
			}else{
				platformItems.add(info);
			}
		}
	}

	/**
	 * Guest and account entries carry a type string but no platform; onSelect dispatches them by
	 * the "guest" and "account" types.
	 */
	private ThirdLoginInfo createGuestItem() {
		ThirdLoginInfo guestLoginInfo = new ThirdLoginInfo();
		guestLoginInfo.setName(LanguageUtils.getString(view.getActivityContext(), Res.string.nd_guest_register));
		guestLoginInfo.setType("guest");
		guestLoginInfo.setIconRes(Res.drawable.nd_icon_login_guest);
		return guestLoginInfo;
	}

	private ThirdLoginInfo createAccountItem() {
		ThirdLoginInfo accountLoginInfo = new ThirdLoginInfo();
		accountLoginInfo.setName(LanguageUtils.getString(view.getActivityContext(), Res.string.nd_99_account_login));
		accountLoginInfo.setType("account");
		accountLoginInfo.setIconRes(Res.drawable.nd_icon_login_account);
		return accountLoginInfo;
	}
	
	@Override
	public void onFinish2() {
		AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_guest_findaccount", "点击找回游客账号", "", "游客登录");
		AccountDialogs.showGuestLoginDialog(view.getActivityContext(), true, loginCallback);
	}
	
	/**
	 * Acts only when the entry has a finish listener, and closes the dialog before that listener
	 * runs.
	 */
	private void finishItem(ThirdLoginInfo info) {
		if(info == null || info.getFinishListener() == null){
			return;
		}
		view.hideLoading();
		view.closeDialog();
		info.getFinishListener().onFinish();
	}

	/**
	 * Fast repeated taps are dropped. A finish listener takes priority. Entries without a platform
	 * are handled by type: guest login, the account login dialog, or nothing for any other type.
	 * All remaining entries go to loginWithThirdInfo.
	 */
	@Override
	public void onSelect(int pos) {
		if (ClickGuard.isFastClick()) {
			LogDebug.w("ThirdLoginPresenter", "点击登录过快，已拦截！", view.getActivityContext());
			return;
		}
		ThirdLoginInfo info = platformItems.get(pos);
		if(info.getFinishListener() != null){
			finishItem(info);
		}else if(info.getPlatform() == null){
			if("guest".equals(info.getType())){
				guestLogin(view, loginCallback, false, true);
			}else if("account".equals(info.getType())){
				AccountDialogs.showLoginDialog(view.getActivityContext(), "", true, loginCallback);
			}
			return;
		}else{
			loginWithThirdInfo(view, info, loginCallback);
		}
	}

	@Override
	public void onRefresh() {
		// When isShowThirdLogin is false, the list is built at once. It holds a guest entry, added
		// only for the third-login main type with guest enabled, followed by the extended
		// platforms.
		if(!NdSdkFacade.getInstance().getAppInfo().isShowThirdLogin()){
			platformItems = new ArrayList<ThirdLoginInfo>();
			
			if(NdSdkFacade.getInstance().getAppInfo().getMainLoginType() == MainLoginType.THIRD_LOGIN && NdSdkFacade.getInstance().getAppInfo().isShowGuestLogin()){
				platformItems.add(createGuestItem());
			}
			loadPlatformItems();
			view.showThirdLoginList(platformItems);
			
		}else{
			// Otherwise the account login section stays hidden while the list loads.
			view.showAccountLogin(false);
			final Runnable loadAction = new Runnable() {
				@Override
				public void run() {
					// The third-party entries are rebuilt from scratch on every refresh. Guest and
					// account entries are appended only for the third-login main type, and the
					// extended platforms are added after them.
					platformItems = SdkUtil.parsePlatformList(ThirdPlatformManager.getThirdLoginInfoSet(), NdSdkFacade.getInstance().getExtraConfig().thirdLoginInfoList, false);
					if(NdSdkFacade.getInstance().getAppInfo().getMainLoginType() == MainLoginType.THIRD_LOGIN){
						if(NdSdkFacade.getInstance().getAppInfo().isShowGuestLogin()){
							platformItems.add(createGuestItem());
						}
						if(NdSdkFacade.getInstance().getAppInfo().isShowAccountLogin()){
							platformItems.add(createAccountItem());
						}
			        }
					loadPlatformItems();
					// Move the VTC entry to the end of the list
					if(NdSdkFacade.getInstance().getAppInfo().isVtcLoginBehind()){
						ThirdLoginInfo vtcInfo = null;
					   for(ThirdLoginInfo info:platformItems){
					    if(info!=null&&info.getPlatform()==Platform.VTC){
					     vtcInfo = info;
					     // Only the first VTC entry is moved. The break right after remove ends
					     // the for-each loop before its iterator is used again.
					     platformItems.remove(info);
					     break;
					    }
					   }
					   if(vtcInfo!=null){
					    platformItems.add(vtcInfo);
					   }
					}
					view.showThirdLoginList(platformItems);
					if(NdSdkFacade.getInstance().getAppInfo().getMainLoginType() == MainLoginType.THIRD_LOGIN){
						// The account login section reappears only for the third-login main type,
						// with find-account shown according to configuration.
						view.showAccountLogin(NdSdkFacade.getInstance().getAppInfo().isShowFindAccount());
			        }
				}
			};
			// If the extra config already holds platform entries, the list is built at once.
			// Otherwise bind status is queried first, and the list is built whatever result code
			// comes back.
			if (NdSdkFacade.getInstance().getExtraConfig().thirdLoginInfoList != null && !NdSdkFacade.getInstance().getExtraConfig().thirdLoginInfoList.isEmpty()){
				loadAction.run();
			}else{
				view.showLoading();
				RequestFacade.queryBindStatus(view.getActivityContext(), new NdCallbackListener<Void>() {
					@Override
					public void callback(int code, Void data) {
						view.hideLoading();
						loadAction.run();
					}
				});
			}
		}
	}
	/**
	 * For the third-login main type, it either replaces the dialog stack with the fast-login list,
	 * when that list is enabled and a complete saved account exists, or clears the stack and
	 * reports -12 with a cancel log. For other types it steps back one dialog and reports -12 only
	 * once the stack is empty.
	 */
	@Override
	public void onLoad() {
		if(NdSdkFacade.getInstance().getAppInfo().getMainLoginType() == MainLoginType.THIRD_LOGIN){
			if(NdSdkFacade.getInstance().getAppInfo().isShowFastLoginList() && AccountManager.hasCompleteAccount(view.getActivityContext())){
				DialogManager.clear();
				// The Class array gives the constructor signature that the Object array fills:
				// false, a null Platform and loginCallback.
				DialogManager.showDialog(FastLoginListDialog.class, view.getActivityContext(), new Class[]{boolean.class,Platform.class,NdCallbackListener.class}, new Object[]{false,null,loginCallback});
			}else{
				DialogManager.clear();
				loginCallback.callback(-12, null);
				SdkCallbacks.notifyLoginCancelLog("", SdkUtil.getLoginSourceName(Platform.ACCOUNT.getCode()));
			}
		}else {
			DialogManager.back();
			if(DialogManager.isEmpty()){
				loginCallback.callback(-12, null); 
				SdkCallbacks.notifyLoginCancelLog("", SdkUtil.getLoginSourceName(Platform.ACCOUNT.getCode()));
			}
		}
	}

}
