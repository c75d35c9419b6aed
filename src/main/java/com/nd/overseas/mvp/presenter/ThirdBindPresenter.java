/*
 * Handles the result of a third-party account bind or unbind page shown in a web view.
 * interceptUrl picks up the page's about:blank redirect, parseUrlParams pulls out its query, and
 * handleBindResult reads the JSON in the result parameter. A success code starts a checkAuth
 * request, and success is reported only if the refreshed account info then lists the platform of
 * thirdType. Any other outcome logs an analytics exception, shows a toast and reports failure.
 * Each handled outcome ends by invoking the caller's listener and closing the dialog.
 */
package com.nd.overseas.mvp.presenter;

import android.text.TextUtils;
import android.webkit.WebView;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.mvp.view.iview.WebPageView;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.RequestFacade;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.sdk.PlatformBindInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.util.LanguageUtils;
import com.nd.overseas.widget.NdToast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ThirdBindPresenter extends BaseVerifyPresenter {

	/**
	 * Platform type code that is compared with getThirdType() in the refreshed bind lists to
	 * decide success.
	 */
	private int thirdType;
	private NdCallbackListener<PlatformBindInfo> callback;
	/**
	 * Used only in the analytics failure text; it stays null when Platform.getPlatform finds no
	 * match, and then shows up as "null" in that text.
	 */
	private String platformName;

	public ThirdBindPresenter(WebPageView view,int thirdType, NdCallbackListener<PlatformBindInfo> callback) {
		super(view);
		this.thirdType = thirdType;
		Platform platform = Platform.getPlatform(thirdType);
		if(platform != null){
			platformName = platform.getName();
		}
		this.callback = callback;
	}

	/**
	 * Returns true only when a bind or unbind redirect was recognised and its result parsed. The
	 * bind pattern is tested first, and "Do=unBind" does not contain "Do=bind", so the two
	 * patterns never both match.
	 */
	@Override
	protected boolean interceptUrl(WebView view, String url) {
		boolean blCatched = false;
		if(url.indexOf("about:blank?Do=bind") !=-1){
			blCatched = handleBindResult(url, true);
		}else if(url.indexOf("about:blank?Do=unBind") !=-1){
			blCatched = handleBindResult(url, false);
		}
		return blCatched;
	}
	
	/**
	 * bindTpye selects the bind branch when true and the unbind branch when false. A URL with no
	 * usable query gives null params, and the method returns false.
	 */
	private boolean handleBindResult(String url, boolean bindTpye) {
		Map<String, String> params = this.parseUrlParams(url);
		if (params != null) {
			String result = params.get("result");
			try {
				// A result that fails to parse as JSON, including an absent one, throws here and
				// is caught below, so the URL counts as not handled.
				JSONObject obj = new JSONObject(result);
				String code = obj.optString("Code", "");
				String message = obj.optString("Message");
				// "20602" means the page reported success; confirm it against the account info
				if ("20602".equals(code)) {
					if(bindTpye){
						bindPlatform();
					}else{
						unbindPlatform();
					}
				} else {
					if(bindTpye){
						reportBindFailure(code, message);
					}else{
						reportUnbindFailure(code, message);
					}
				}
				// Any parsed result counts as handled, whether it reports success or failure.
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Refreshes account info after a confirmed bind or unbind. The same listener instance is
	 * passed back on each retry, so attempts is shared across requests: failures at attempts 1 and
	 * 2 re-query and the third stops, which gives at most three requests. Nothing else is done
	 * with the reply.
	 */
	private void retryUserInfoRequest() {
		RequestFacade.queryAccountInfo(mView.getActivityContext(), new NdCallbackListener<Void>() {
			private int attempts = 0;
			@Override
			public void callback(int code, Void data) {
				if(code != 0 && ++attempts < 3){
					RequestFacade.queryAccountInfo(mView.getActivityContext(), this);
				}
			}
		});
	}
	
	/**
	 * Confirms an unbind that the page reported as successful. checkAuth is sent with the current
	 * user name, or an empty string when there is no user info, and its reply decides which code
	 * reaches callback.
	 */
	private void unbindPlatform() {
		mView.showLoading();
		String oauthToken = NdSdkFacade.getInstance().getUserInfo() != null ? NdSdkFacade.getInstance().getUserInfo().getUserName() : "";
		RequestFacade.checkAuth(mView.getActivityContext(), new NdCallbackListener<Void>() {
			@Override
			public void callback(int code, Void data) {
				mView.hideLoading();
				if (code == 0) {
					NdUserInfo userInfo = NdSdkFacade.getInstance().getUserInfo();
					if (userInfo != null) {
						List<PlatformBindInfo>  unbindInfos = userInfo.getUnBinPlatformList();
						if (unbindInfos != null && !unbindInfos.isEmpty()) {
							for(final PlatformBindInfo info:unbindInfos){
								// A match in the unbind list means the server now shows the
								// platform as unbound, so 104 is reported with no data, account
								// info is refreshed and the dialog closes.
								if (info != null && info.getThirdType() == thirdType){
									callback.callback(104, null);
									retryUserInfoRequest();
									mView.closeDialog();
									return;
								}
							}
							// The request succeeded but the platform is missing from the list, or
							// the list or user info is absent. Downgrading to -1 sends this case
							// through the failure path below.
							code = -1;
						}else{
							code = -1;
						}
					}else{
						code = -1;
					}
				}else{
					// A failed check clears both cached platform lists on the user info, and the
					// request's own non-zero code is passed on.
					if (NdSdkFacade.getInstance().getUserInfo() != null) {
						NdSdkFacade.getInstance().getUserInfo().cleanHasBindPlatform();
						NdSdkFacade.getInstance().getUserInfo().cleanUnBindPlatform();
					}
				}
				// Failure path shared by a failed request and a missing match; code here is either
				// -1 or the request's code.
				AnalyticsHelper.exceptionEvent(mView.getActivityContext(), new Exception(
						"安全中心解绑失败#" + platformName + "#" + code + "#" + getResult()), 1, "三方平台关联");
				String message = getResult();
				if(TextUtils.isEmpty(message)){
					message = LanguageUtils.getString(mView.getActivityContext(), Res.string.nd_un_bind_faild);
				}
				NdToast.showToast(mView.getActivityContext(), message);
				callback.setResult(message);
				callback.callback(code, null);
				mView.closeDialog();
			}
		}, oauthToken);
	}

	/**
	 * Handles a non-success code from the page without contacting the server. It logs the page's
	 * code and message, shows that message or the localized unbind-failure text, and always
	 * reports -1.
	 */
	private void reportUnbindFailure(String code, String message) {
		AnalyticsHelper.exceptionEvent(mView.getActivityContext(), new Exception("安全中心解绑失败#" + platformName + "#" + code + "#" + message), 1, "三方平台关联");
		if (TextUtils.isEmpty(message)) {
			message = LanguageUtils.getString(mView.getActivityContext(), Res.string.nd_un_bind_faild);
		}
		NdToast.showToast(mView.getActivityContext(), message);
		callback.setResult(message);
		callback.callback(-1, null);
		mView.closeDialog();
	}

	/**
	 * Bind counterpart of unbindPlatform, using the same checkAuth flow. It searches the has-bind
	 * list instead, and on a match reports 105 together with the matching PlatformBindInfo.
	 */
	private void bindPlatform() {
		mView.showLoading();
		String oauthToken = NdSdkFacade.getInstance().getUserInfo() != null ? NdSdkFacade.getInstance().getUserInfo().getUserName() : "";
		RequestFacade.checkAuth(mView.getActivityContext(), new NdCallbackListener<Void>() {
			@Override
			public void callback(int code, Void data) {
				mView.hideLoading();
				if (code == 0) {
					NdUserInfo userInfo = NdSdkFacade.getInstance().getUserInfo();
					if (userInfo != null) {
						List<PlatformBindInfo> bindInfos = userInfo.getHasBindPlatformList();
						if (bindInfos != null && !bindInfos.isEmpty()) {
							for(final PlatformBindInfo info:bindInfos){
								if (info != null && info.getThirdType() == thirdType) {
									callback.callback(105, info);
									retryUserInfoRequest();
									mView.closeDialog();
									return;
								}	
							}
							code = -1;
						}else{
							code = -1;
						}
					}else{
						code = -1;
					}	
				}else{
					if (NdSdkFacade.getInstance().getUserInfo() != null) {
						NdSdkFacade.getInstance().getUserInfo().cleanHasBindPlatform();
						NdSdkFacade.getInstance().getUserInfo().cleanUnBindPlatform();
					}
				}
				AnalyticsHelper.exceptionEvent(mView.getActivityContext(), new Exception(
						"安全中心绑定失败#" + platformName + "#" + code + "#" + getResult()), 1, "三方平台关联");
				
				String message = getResult();
				if(TextUtils.isEmpty(message)){
					message = LanguageUtils.getString(mView.getActivityContext(), Res.string.nd_bind_faild);
				}
				NdToast.showToast(mView.getActivityContext(), message);
				callback.setResult(message);
				callback.callback(code, null);
				mView.closeDialog();
			}
		}, oauthToken);
	}

	/**
	 * Bind counterpart of reportUnbindFailure; it uses the bind-failure text and also reports -1.
	 */
	private void reportBindFailure(String code, String message) {
		AnalyticsHelper.exceptionEvent(mView.getActivityContext(), new Exception("安全中心绑定失败#" + platformName + "#" + code + "#" + message), 1, "三方平台关联");
		if (TextUtils.isEmpty(message)) {
			message = LanguageUtils.getString(mView.getActivityContext(), Res.string.nd_bind_faild);
		}
		NdToast.showToast(mView.getActivityContext(), message);
		callback.setResult(message);
		callback.callback(-1, null);
		mView.closeDialog();
	}

	/**
	 * Returns null for an empty URL, no '?', or an empty query. Keys and values are decoded after
	 * splitting, so encoded '&' or '=' stay in the value. Pairs without a value are skipped, only
	 * the text between the first and second '=' is kept as the value ("a=b=c" gives a→b), and a
	 * repeated key keeps its last value.
	 */
	private Map<String, String> parseUrlParams(String urlPath) {
		if (TextUtils.isEmpty(urlPath)) {
			return null;
		}
		int start = urlPath.indexOf("?");
		if (start == -1) {
			return null;
		}
		String query = urlPath.substring(start + 1);
		if (TextUtils.isEmpty(query)) {
			return null;
		}
		String[] pres = query.split("&");
		if (pres == null || pres.length == 0) {
			return null;
		}
		Map<String, String> params = new HashMap<String, String>();
		String[] kAndV = null;
		for (String s : pres) {
			if (TextUtils.isEmpty(s)) {
				continue;
			}
			kAndV = s.split("=");
			if (kAndV == null || kAndV.length <= 1) {
				continue;
			}
			try {
				params.put(URLDecoder.decode(kAndV[0], "UTF-8"), URLDecoder.decode(kAndV[1], "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// Falls back to the raw, undecoded key and value if UTF-8 decoding is unavailable.
				params.put(kAndV[0], kAndV[1]);
			}
		}
		return params;
	}

	


}
