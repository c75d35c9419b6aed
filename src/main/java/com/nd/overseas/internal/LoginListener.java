/*
 * Handles SDK action requests through one shared, lazily created instance. Each handler reads its
 * input from Intent extras or from the facade's shared state (app info, user info, extra config,
 * login state). It then either answers the listener at once with a code and data, or starts a
 * dialog, web page or server request that answers later. Three shared helpers do common work:
 * activity() guards screens that need an Activity, asString() adapts a listener to String data and
 * carries its result over, and openWithToken() fetches a web token before an account page opens.
 * Apart from the instance, the only state kept is the third-party login timeout.
 */
package com.nd.overseas.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.nd.overseas.mvp.manager.AccountDialogs;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.presenter.ipresenter.AlertCallback2;
import com.nd.overseas.mvp.presenter.ipresenter.AlertPresenter;
import com.nd.overseas.mvp.view.AccountCancellationWebTokenDialog;
import com.nd.overseas.mvp.view.BindEmailWebTokenDialog;
import com.nd.overseas.mvp.view.BindPhoneWebTokenDialog;
import com.nd.overseas.mvp.view.BindThirdPlatformListDialog;
import com.nd.overseas.mvp.view.ThirdBindInfoDialog;
import com.nd.overseas.mvp.view.WebTokenDialog;
import com.nd.overseas.request.RequestFacade;
import com.nd.overseas.request.entity.BindEmailInfo;
import com.nd.overseas.request.entity.BindWebTokenResult;
import com.nd.overseas.sdk.GameParam;
import com.nd.overseas.sdk.MainLoginType;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdProductDetail;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.sdk.OnAnalyticsEventListener;
import com.nd.overseas.sdk.OnPayNotifyListener;
import com.nd.overseas.sdk.PlatformBindInfo;
import com.nd.overseas.takephoto.ProfilePhotoManager;
import com.nd.overseas.takephoto.TakePhotoManager;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;
import com.nd.overseas.third.manager.ThirdPlatformManager;
import com.nd.overseas.util.DeviceUtils2;
import com.nd.overseas.util.SdkUtil;
import com.nd.paysdk.IExtraActionCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The handlers of NdSdkFacade.handleAction: one method per extraAction. Each answers its listener
 * (0 and its data, or an error code); those that open a screen answer through the screen.
 * Screens need an Activity: with another context a handler answers -2.
 */
public class LoginListener {
    /**
     * Volatile so that double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile LoginListener instance;
    /** Milliseconds a third-party sign-in may take (SET_THIRD_LOGIN_TIME_OUT); 0 means no limit. */
    private long thirdLoginTimeout;

    /**
     * Private, so getInstance is the only way to get the shared handler.
     */
    private LoginListener() {
    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists. The
     * inner test stops two threads that both saw null from each creating one.
     */
    public static LoginListener getInstance() {
        if (instance == null) {
            synchronized (LoginListener.class) {
                if (instance == null) {
                    instance = new LoginListener();
                }
            }
        }
        return instance;
    }

    /**
     * Holds the last value stored by setThirdLoginTimeout, which is 0 until that is called or when
     * its extra was not a number.
     */
    public long getThirdLoginTimeout() {
        return thirdLoginTimeout;
    }

    /**
     * Null-safe reply used by every handler, so any handler may be called without a listener and
     * the answer is simply dropped. The raw type lets a data object of any class reach a listener
     * of any T.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void answer(NdCallbackListener listener, int code, Object data) {
        if (listener != null) {
            listener.callback(code, data);
        }
    }

    /**
     * Returns the context cast to Activity, or answers -2 itself and returns null. Callers
     * therefore just return on null and must not answer a second time.
     */
    private static Activity activity(Context context, NdCallbackListener<?> listener) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        answer(listener, -2, "context no instanceof Activity");
        return null;
    }

    /**
     * Wraps a listener of any type as a String listener. Before forwarding, it copies the
     * wrapper's own result (getResult) onto the wrapped listener, so whatever the callee stored on
     * the wrapper reaches the original caller. With a null listener the wrapper drops every
     * answer.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static NdCallbackListener<String> asString(final NdCallbackListener listener) {
        return new NdCallbackListener<String>() {
            @Override
            public void callback(int code, String data) {
                if (listener != null) {
                    listener.setResult(getResult());
                    listener.callback(code, data);
                }
            }
        };
    }

    /**
     * Opens a web page of the account: logged in, with a web token (its parameters appended);
     * otherwise as given.
     */
    private static void openWithToken(final Activity activity, final String url, final String extraQuery,
                                      final NdCallbackListener<?> listener, final TokenPage page) {
        // Logged out: no token request is made, and the page opens at once with the extra query
        // and an empty token.
        if (!NdSdkFacade.getInstance().isLoggedIn()) {
            page.open(append(url, extraQuery), "");
            return;
        }
        // The loading dialog covers the token request and is hidden first in the callback, on
        // success and on failure alike.
        DialogManager.showLoadingDialog(activity);
        // Asks the server for a web token for the current session; the result carries the token
        // and the URL parameters that go with it.
        RequestFacade.requestEmailCode(activity, NdSdkFacade.getInstance().getSessionId(), new NdCallbackListener<BindWebTokenResult>() {
            @Override
            public void callback(int code, BindWebTokenResult result) {
                DialogManager.hideLoadingDialog();
                // Success needs code 0 and a non-null result. The token's URL parameters are
                // appended before the caller's extra query, e.g. url 'p', params 'k=1', query
                // 'y=2' gives 'p?k=1&y=2'.
                if (code == 0 && result != null) {
                    page.open(append(append(url, result.getUrlParams()), extraQuery), result.getToken());
                } else if (listener != null) {
                    listener.setResult(getResult());
                    answer(listener, code, null);
                }
            }
        });
    }

    /**
     * Shows the actual dialog once the final URL and the token are known; the token is empty when
     * logged out.
     */
    private interface TokenPage {
        void open(String url, String token);
    }

    /**
     * Joins a query onto a URL without encoding it. An empty query returns the URL, with null
     * turned into ''. An empty URL returns the query alone. Otherwise the separator is '&' if the
     * URL already has '?', else '?', e.g. ('p?a=1','b=2') gives 'p?a=1&b=2' and ('p','b=2') gives
     * 'p?b=2'.
     */
    private static String append(String url, String query) {
        if (TextUtils.isEmpty(query)) {
            return url == null ? "" : url;
        }
        if (TextUtils.isEmpty(url)) {
            return query;
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    public <T> void setMainLoginType(Intent intent, NdCallbackListener<T> listener) {
        NdAppInfo appInfo = NdSdkFacade.getInstance().getAppInfo();
        // A missing extra defaults to -1, which the range check below rejects.
        int type = intent.getIntExtra("mainLoginType", -1);
        // Valid ordinals run from 0 to the enum's size minus one. Anything outside that range, or
        // missing app info, answers -5 and changes nothing.
        if (appInfo == null || type < 0 || type >= MainLoginType.values().length) {
            answer(listener, -5, null);
            return;
        }
        appInfo.setMainLoginType(MainLoginType.values()[type]);
        answer(listener, 0, null);
    }

    /**
     * The Class array and Object array run in parallel, one type per value in the same order, so a
     * change to one needs the same change to the other. A missing platform type becomes -1 and a
     * missing message id becomes 0.
     */
    public <T> void openThirdPlatformInfo(Context context, Intent intent, NdCallbackListener<T> listener) {
        Activity activity = activity(context, listener);
        if (activity == null) {
            return;
        }
        DialogManager.showDialog(ThirdBindInfoDialog.class, activity,
                new Class[]{String.class, String.class, int.class, String.class, String.class, int.class, String.class, NdCallbackListener.class},
                new Object[]{intent.getStringExtra("url"), intent.getStringExtra("gameParam"), intent.getIntExtra("thirdPlatformType", -1),
                        intent.getStringExtra("activityExtra"), intent.getStringExtra("message"), intent.getIntExtra("messageId", 0),
                        intent.getStringExtra("activityDetail"), asString(listener)});
    }

    /**
     * Same dialog, but the game parameter string is wrapped in a GameParam and no url is passed,
     * so the type list has seven entries instead of eight.
     */
    public <T> void openThirdPlatformInfoV2(Context context, Intent intent, NdCallbackListener<T> listener) {
        Activity activity = activity(context, listener);
        if (activity == null) {
            return;
        }
        DialogManager.showDialog(ThirdBindInfoDialog.class, activity,
                new Class[]{GameParam.class, int.class, String.class, String.class, int.class, String.class, NdCallbackListener.class},
                new Object[]{new GameParam(intent.getStringExtra("gameParam")), intent.getIntExtra("thirdPlatformType", -1),
                        intent.getStringExtra("activityExtra"), intent.getStringExtra("message"), intent.getIntExtra("messageId", 0),
                        intent.getStringExtra("activityDetail"), asString(listener)});
    }

    /** The platforms the user center can show: [{"thirdType":0,"name":"GOOGLE"}, ...]. */
    public void getUserCenterSupportThirdPlatformList(Context context, Intent intent, NdCallbackListener<String> listener) {
        JSONArray array = new JSONArray();
        for (ThirdLoginInfo info : ThirdPlatformManager.getThirdLoginInfoSet()) {
            // An entry whose JSON building throws is logged and skipped, so the answer is still 0
            // with fewer entries.
            try {
                array.put(new JSONObject().put("thirdType", info.getPlatform().getCode()).put("name", info.getPlatform().getName()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Always answers 0, even with '[]' when no login platform is registered.
        answer(listener, 0, array.toString());
    }

    /** Opens the bind list for one platform's user center entry (the platform in "thirdPlatformType"). */
    public void bindThirdPlatform(Context context, Intent intent, NdCallbackListener<String> listener) {
        // Unlike openBindThirdPlatformDialog, this passes the listener to the dialog as it is, not
        // through asString, so no result is copied.
        Activity activity = activity(context, listener);
        if (activity == null) {
            return;
        }
        DialogManager.showDialog(BindThirdPlatformListDialog.class, activity,
                new Class[]{String.class, String.class, String.class, NdCallbackListener.class},
                new Object[]{intent.getStringExtra("url"), intent.getStringExtra("gameParam"), intent.getStringExtra("activityExtra"), listener});
    }

    /** The game's log-off page: its url with the game's language, cooperation and game type. */
    public <T> void openAccountCancellation(Context context, Intent intent, NdCallbackListener<T> listener) {
        final Activity activity = activity(context, listener);
        if (activity == null) {
            return;
        }
        String url = intent.getStringExtra("url");
        // An empty or missing url extra falls back to the account URL of the extra config.
        if (TextUtils.isEmpty(url)) {
            url = NdSdkFacade.getInstance().getExtraConfig().accountUrl;
        }
        // Missing extras become empty values rather than the text 'null', and values are not
        // URL-encoded, e.g. only language 'en' gives 'language=en&cooperation=&gameType='.
        String query = "language=" + nonNull(intent.getStringExtra("language")) + "&cooperation="
                + nonNull(intent.getStringExtra("cooperation")) + "&gameType=" + nonNull(intent.getStringExtra("gameType"));
        // Wrapped once so the dialog's answers reach the caller with their result copied. Token
        // errors bypass it and go straight to the original listener from openWithToken.
        final NdCallbackListener<String> pageListener = asString(listener);
        openWithToken(activity, url, query, listener, new TokenPage() {
            @Override
            public void open(String pageUrl, String token) {
                // The dialog gets an empty first argument and the final URL, which already holds
                // the token's URL parameters when logged in.
                DialogManager.showDialog(AccountCancellationWebTokenDialog.class, activity,
                        new Class[]{String.class, String.class, NdCallbackListener.class}, new Object[]{"", pageUrl, pageListener});
            }
        });
    }

    public void openUserCenterAccountCancellation(Context context, Intent intent, NdCallbackListener<String> listener) {
        // Same handler as openAccountCancellation; the String listener fits its generic parameter.
        openAccountCancellation(context, intent, listener);
    }

    /** Keeps the language (an NdLanguage name in "lan") and applies it. */
    public <T> void setLanguage(Context context, Intent intent, NdCallbackListener<T> listener) {
        String language = intent.getStringExtra("lan");
        // The device-level language is set before the facade call, so it stays set even when the
        // facade throws and -1 is answered.
        DeviceUtils2.setLanguage(context, language);
        try {
            NdSdkFacade.getInstance().setLanguage(context, language, true, "SET_LANGUAGE");
        } catch (Exception e) {
            answer(listener, -1, null);
            return;
        }
        // Success answers with the 'lan' value as given, which may be null.
        answer(listener, 0, language);
    }

    public <T> void getLanguage(Context context, NdCallbackListener<T> listener) {
        // Answers 0 with whatever DeviceUtils2 reports for this context; there is no failure code.
        answer(listener, 0, DeviceUtils2.getLanguage(context));
    }

    /**
     * Needs an Activity and user info from the facade, else -11. The raw cast hands the typed
     * listener to the bind-email dialog, which answers it directly.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> void openBindEmail(Context context, NdCallbackListener<T> listener) {
        Activity activity = activity(context, listener);
        if (activity == null) {
            return;
        }
        NdUserInfo user = NdSdkFacade.getInstance().getUserInfo();
        if (user == null) {
            answer(listener, -11, null);
            return;
        }
        AccountDialogs.showBindEmailDialog(activity, user.getEmail(), (NdCallbackListener) listener);
    }

    /** The union's app id, kept beside the device ids. */
    public <T> void setUniAppId(Context context, Intent intent, NdCallbackListener<T> listener) {
        NdAppInfo appInfo = NdSdkFacade.getInstance().getAppInfo();
        // Without app info nothing is stored, yet the answer is still 0. With app info a missing
        // extra stores null.
        if (appInfo != null) {
            appInfo.setUniAppId(intent.getStringExtra("uniAppId"));
        }
        answer(listener, 0, null);
    }

    public void closeAllDialogs() {
        // Takes no listener, so callers get no confirmation.
        DialogManager.clear();
    }

    /** Every SDK analytics event goes to the listener as {"event":..., "data":...}. */
    public <T> void setAnalyticsEventListener(final NdCallbackListener<T> listener) {
        // A null listener clears the registered analytics listener rather than installing a
        // wrapper.
        SdkCallbacks.setAnalyticsEventListener(listener == null ? null : new OnAnalyticsEventListener() {
            @Override
            public void onAnalyticsEvent(String event, String data) {
                try {
                    // Each event is answered with code 0. If building the JSON throws, the error
                    // is logged and that event is not delivered.
                    answer(listener, 0, new JSONObject().put("event", event).put("data", data).toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public <T> void getMoreUserInfo(NdCallbackListener<T> listener, NdUserInfo userInfo) {
        // toJson is called twice, once for the null test and once for the answer. A null user or
        // null JSON answers -11.
        if (userInfo == null || userInfo.toJson() == null) {
            answer(listener, -11, null);
            return;
        }
        answer(listener, 0, userInfo.toJson().toString());
    }

    public <T> void openBindPhone(Context context, Intent intent, NdCallbackListener<T> listener) {
        final Activity activity = activity(context, listener);
        if (activity == null) {
            return;
        }
        final NdCallbackListener<String> pageListener = asString(listener);
        // Takes the 'url' and 'param' extras; unlike the cancellation page, this dialog gets the
        // token as well as the URL.
        openWithToken(activity, intent.getStringExtra("url"), intent.getStringExtra("param"), listener, new TokenPage() {
            @Override
            public void open(String pageUrl, String token) {
                DialogManager.showDialog(BindPhoneWebTokenDialog.class, activity,
                        new Class[]{String.class, String.class, NdCallbackListener.class}, new Object[]{pageUrl, token, pageListener});
            }
        });
    }

    public <T> void setThirdLoginTimeout(Context context, Intent intent, NdCallbackListener<T> listener) {
        // Reads the raw extra so any numeric type works. A missing extra, a missing bundle or a
        // non-number resets the timeout to 0.
        Object timeout = intent.getExtras() == null ? null : intent.getExtras().get("timeout");
        // e.g. Integer 30000 gives 30000, String '30000' gives 0 and Double 1.9 gives 1, since
        // longValue truncates.
        thirdLoginTimeout = timeout instanceof Number ? ((Number) timeout).longValue() : 0;
        answer(listener, 0, null);
    }

    /** The bound platforms, fresh from the server: [{"thirdId","thirdType","thirdNick","addTime"}, ...]. */
    public <T> void getHasBindThirdPlatformList(Context context, NdUserInfo userInfo, final NdCallbackListener<T> listener) {
        // A null user answers -11 without any request.
        if (userInfo == null) {
            answer(listener, -11, null);
            return;
        }
        // The list string is built only after checkAuth for the user name reports 0. On failure,
        // the request's result is copied to the listener along with its code.
        RequestFacade.checkAuth(context, new NdCallbackListener<Void>() {
            @Override
            public void callback(int code, Void data) {
                if (code == 0) {
                    answer(listener, 0, SdkUtil.thirdPlatformListToString(true));
                } else {
                    if (listener != null) {
                        listener.setResult(getResult());
                    }
                    answer(listener, code, null);
                }
            }
        }, userInfo.getUserName());
    }

    public <T> void setDefaultGuestLogin(Context context, Intent intent, NdCallbackListener<T> listener) {
        NdAppInfo appInfo = NdSdkFacade.getInstance().getAppInfo();
        if (appInfo == null) {
            // Missing app info answers -41; a missing extra sets the flag to false.
            answer(listener, -41, null);
            return;
        }
        appInfo.setDefaultGuestLogin(intent.getBooleanExtra("defaultGuestLogin", false));
        answer(listener, 0, null);
    }

    /**
     * Product details from the pay SDK's store query (the ids in "productIds", comma separated):
     * a List of NdProductDetail.
     */
    public <T> void getProductDetails(Context context, Intent intent, final NdCallbackListener<T> listener) {
        // The product ids go to the pay SDK as one comma-separated string; the answer arrives
        // later as a Bundle in onResult.
        PayManager.querySkuDetail(context, intent.getStringExtra("productIds"), new IExtraActionCallBack() {
            @Override
            public void onResult(Bundle bundle) {
                List<NdProductDetail> details = new ArrayList<>();
                // A null bundle or a false 'success' answers -1 with an empty list, never null.
                if (bundle == null || !bundle.getBoolean("success")) {
                    answer(listener, -1, details);
                    return;
                }
                try {
                    // Missing 'data' defaults to '[]', which answers 0 with an empty list. Fields
                    // missing from an item become empty strings through optString.
                    JSONArray array = new JSONArray(bundle.getString("data", "[]"));
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        details.add(new NdProductDetail(item.optString("productId"), item.optString("title"),
                                item.optString("description"), item.optString("price"), item.optString("priceCurrencyCode")));
                    }
                } catch (Exception e) {
                    // A parse error partway through answers -1 with the items read so far, e.g. if
                    // the third element is not an object the list holds the first two.
                    answer(listener, -1, details);
                    return;
                }
                answer(listener, 0, details);
            }
        });
    }

    public <T> void showAlertDialog(Context context, Intent intent, final NdCallbackListener<T> listener) {
        Activity activity = activity(context, listener);
        if (activity == null) {
            return;
        }
        // The presenter always allows closing, and only confirming answers, with 0.
        AccountDialogs.showAlertDialogText(activity, intent.getStringExtra("title"), intent.getStringExtra("content"),
                intent.getStringExtra("confirmText"), new AlertPresenter() {
                    @Override
                    public boolean canClose() {
                        return true;
                    }

                    @Override
                    public void onConfirm() {
                        answer(listener, 0, null);
                    }
                });
    }

    public <T> void showConfirmDialog(Context context, Intent intent, final NdCallbackListener<T> listener) {
        Activity activity = activity(context, listener);
        if (activity == null) {
            return;
        }
        // Confirming answers 0; cancelling answers -12.
        AccountDialogs.showConfirmDialogText(activity, intent.getStringExtra("title"), intent.getStringExtra("content"),
                intent.getStringExtra("confirmText"), intent.getStringExtra("cancelText"), new AlertCallback2() {
                    @Override
                    public void onCancel() {
                        answer(listener, -12, null);
                    }

                    @Override
                    public void onConfirm() {
                        answer(listener, 0, null);
                    }
                });
    }

    public <T> void uploadCustomProfilePhoto(Context context, NdCallbackListener<T> listener) {
        Activity activity = activity(context, listener);
        // With no Activity, activity() has already answered -2. Otherwise the upload dialog gets
        // the listener directly and answers it.
        if (activity != null) {
            ProfilePhotoManager.showUploadDialog(activity, listener);
        }
    }

    /** The logged-in account's phone, fresh from the server: {"phone": ..., "isBind": bool}. */
    public <T> void getBindPhoneInfo(Context context, Intent intent, final NdCallbackListener<T> listener) {
        // Logged out, the listener gets -11 and no request is made.
        if (!NdSdkFacade.getInstance().isLoggedIn()) {
            answer(listener, -11, null);
            return;
        }
        // The request returns the account's bind info. A failing code or null info copies the
        // request's result onto the listener and answers that code with null data.
        RequestFacade.loginAndCache(context, new NdCallbackListener<BindEmailInfo>() {
            @Override
            public void callback(int code, BindEmailInfo info) {
                if (code != 0 || info == null) {
                    if (listener != null) {
                        listener.setResult(getResult());
                    }
                    answer(listener, code, null);
                    return;
                }
                try {
                    // isBind follows the phone, e.g. null or '' gives phone '' and isBind false,
                    // while '123' gives isBind true.
                    answer(listener, 0, new JSONObject().put("phone", nonNull(info.getPhone()))
                            .put("isBind", !TextUtils.isEmpty(info.getPhone())).toString());
                } catch (Exception e) {
                    answer(listener, -1, null);
                }
            }
        });
    }

    public <T> void openBindThirdPlatformDialog(Context context, Intent intent, NdCallbackListener<T> listener) {
        Activity activity = activity(context, listener);
        if (activity == null) {
            return;
        }
        // Same dialog and arguments as bindThirdPlatform, but the listener goes through asString,
        // so the dialog's result is copied back.
        DialogManager.showDialog(BindThirdPlatformListDialog.class, activity,
                new Class[]{String.class, String.class, String.class, NdCallbackListener.class},
                new Object[]{intent.getStringExtra("url"), intent.getStringExtra("gameParam"), intent.getStringExtra("activityExtra"), asString(listener)});
    }

    public <T> void openBindThirdPlatformDialogV2(Context context, Intent intent, NdCallbackListener<T> listener) {
        Activity activity = activity(context, listener);
        if (activity == null) {
            return;
        }
        // GameParam is built from the extra and no url is passed, so this uses the three-type
        // argument list.
        DialogManager.showDialog(BindThirdPlatformListDialog.class, activity,
                new Class[]{GameParam.class, String.class, NdCallbackListener.class},
                new Object[]{new GameParam(intent.getStringExtra("gameParam")), intent.getStringExtra("activityExtra"), asString(listener)});
    }

    /** {"email": ..., "isBind": bool}, from the last bind state the server gave, else the user. */
    public <T> void getBindEmailInfo(Context context, NdUserInfo userInfo, BindEmailInfo sessionEntity, NdCallbackListener<T> listener) {
        if (userInfo == null) {
            answer(listener, -11, null);
            return;
        }
        // The session email wins whenever it is non-null, even when empty, e.g. session '' and
        // user 'a@b' gives email '' and isBind false.
        String email = sessionEntity != null && sessionEntity.getEmail() != null ? sessionEntity.getEmail() : userInfo.getEmail();
        try {
            answer(listener, 0, new JSONObject().put("email", nonNull(email)).put("isBind", !TextUtils.isEmpty(email)).toString());
        } catch (Exception e) {
            answer(listener, -1, null);
        }
    }

    /** The account center page (SdkConfig2.accountUrl) with the game's parameters ("gameParam"). */
    public <T> void openAccountCenterPage(Context context, Intent intent, NdCallbackListener<T> listener) {
        final Activity activity = activity(context, listener);
        if (activity == null) {
            return;
        }
        String url = intent.getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            url = NdSdkFacade.getInstance().getExtraConfig().accountUrl;
        }
        // The game parameter is percent-encoded, e.g. 'a b' becomes 'gameParam=a%20b'. An empty
        // one gives a null query, which append ignores.
        String query = TextUtils.isEmpty(intent.getStringExtra("gameParam")) ? null
                : "gameParam=" + android.net.Uri.encode(intent.getStringExtra("gameParam"));
        final NdCallbackListener<String> pageListener = asString(listener);
        openWithToken(activity, url, query, listener, new TokenPage() {
            @Override
            public void open(String pageUrl, String token) {
                // Same dialog as the cancellation page: an empty first argument and the final URL.
                DialogManager.showDialog(AccountCancellationWebTokenDialog.class, activity,
                        new Class[]{String.class, String.class, NdCallbackListener.class}, new Object[]{"", pageUrl, pageListener});
            }
        });
    }

    public void openAccountCenterWebV2(Context context, Intent intent, NdCallbackListener<String> listener) {
        // Same handler as openAccountCenterPage.
        openAccountCenterPage(context, intent, listener);
    }

    /** The customer center page ("url") with a web token when logged in. */
    public void openCustomerCenterWebV2(Context context, Intent intent, final NdCallbackListener<String> listener) {
        final Activity activity = activity(context, listener);
        if (activity == null) {
            return;
        }
        openWithToken(activity, intent.getStringExtra("url"), intent.getStringExtra("param"), listener, new TokenPage() {
            @Override
            public void open(String pageUrl, String token) {
                // The original String listener goes to the dialog directly, without asString,
                // along with the URL and token.
                DialogManager.showDialog(BindEmailWebTokenDialog.class, activity,
                        new Class[]{String.class, String.class, NdCallbackListener.class}, new Object[]{pageUrl, token, listener});
            }
        });
    }

    public void openGameEndUserAgreementWeb(Context context, Intent intent, NdCallbackListener<String> listener) {
        Activity activity = activity(context, listener);
        if (activity == null) {
            return;
        }
        // The config URL, or the app info's URL if the config's is empty.
        String url = gameEndUserAgreementUrl();
        if (TextUtils.isEmpty(url)) {
            answer(listener, -1, null);
            return;
        }
        DialogManager.showDialog(WebTokenDialog.class, activity, new Class[]{String.class, String.class}, new Object[]{url, ""});
        // Answers 0 with the URL as soon as the page is shown, not when it closes. An empty URL
        // answers -1 and opens nothing.
        answer(listener, 0, url);
    }

    public void getGameEndUserAgreementUrl(Context context, Intent intent, NdCallbackListener<String> listener) {
        String url = gameEndUserAgreementUrl();
        // Answers -1 with the empty or null URL when none is configured, else 0 with it.
        answer(listener, TextUtils.isEmpty(url) ? -1 : 0, url);
    }

    private static String gameEndUserAgreementUrl() {
        NdAppInfo appInfo = NdSdkFacade.getInstance().getAppInfo();
        String url = NdSdkFacade.getInstance().getExtraConfig().userAgreementUrl;
        // The config value comes first. Only when it is empty and app info exists is the app info
        // URL used; otherwise the config value is returned, possibly null.
        return TextUtils.isEmpty(url) && appInfo != null ? appInfo.getGameEndUserAgreeUrl() : url;
    }

    /** Opens the bind info of the platform in "thirdPlatformType", whose page offers the unbind. */
    public void unbindThirdPlatform(Context context, Intent intent, NdCallbackListener<String> listener) {
        NdUserInfo user = NdSdkFacade.getInstance().getUserInfo();
        int type = intent.getIntExtra("thirdPlatformType", -1);
        boolean bound = false;
        if (user != null && user.getHasBindPlatformList() != null) {
            for (PlatformBindInfo info : user.getHasBindPlatformList()) {
                // |= scans the whole list, and any entry of the requested type marks it bound. A
                // missing extra gives -1, which matches only an entry of type -1.
                bound |= info.getThirdType() == type;
            }
        }
        if (!bound) {
            // -5 means no user, no list, or the platform is not bound; otherwise the bind-info
            // dialog takes over with the same extras.
            answer(listener, -5, null);
            return;
        }
        openThirdPlatformInfo(context, intent, listener);
    }

    public <T> void setForgetPwdUrl(Intent intent, NdCallbackListener<T> listener) {
        NdAppInfo appInfo = NdSdkFacade.getInstance().getAppInfo();
        if (appInfo == null) {
            // Missing app info answers -41; a missing url extra stores null.
            answer(listener, -41, null);
            return;
        }
        appInfo.setForgetPwdUrl(intent.getStringExtra("url"));
        answer(listener, 0, null);
    }

    /** Facebook friends need the Facebook SDK's graph session, which this build has not: -1. */
    public <T> void getThirdFacebookFriends(Context context, NdCallbackListener<T> listener) {
        answer(listener, -1, null);
    }

    /** The bound Facebook account's picture (size in "width"/"height"), fetched and kept. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> void getThirdFacebookPhoto(Context context, Intent intent, NdCallbackListener<T> listener) {
        String fbId = facebookId();
        // No bound Facebook entry answers -1, with no download.
        if (fbId == null) {
            answer(listener, -1, null);
            return;
        }
        NdAppInfo appInfo = NdSdkFacade.getInstance().getAppInfo();
        // Size extras default to the app info's photo size, or to 50 when there is no app info.
        int width = intent.getIntExtra("width", appInfo != null ? appInfo.getThirdFbPhotoWidth() : 50);
        int height = intent.getIntExtra("height", appInfo != null ? appInfo.getThirdFbPhotoHeight() : 50);
        // The download answers through asString, so its result is copied onto the listener.
        TakePhotoManager.downloadFacebookPhoto(context, true, fbId, width, height, asString(listener));
    }

    public <T> void updateThirdFacebookPhoto(Context context, NdAppInfo appInfo, NdCallbackListener<T> listener) {
        String fbId = facebookId();
        // Unlike getThirdFacebookPhoto, there is no 50 fallback: null app info answers -1.
        if (fbId == null || appInfo == null) {
            answer(listener, -1, null);
            return;
        }
        TakePhotoManager.downloadFacebookPhoto(context, true, fbId, appInfo.getThirdFbPhotoWidth(), appInfo.getThirdFbPhotoHeight(), asString(listener));
    }

    /**
     * Returns the third id of the first bound entry whose type equals the Facebook code. It
     * returns null with no user, no list, or no such entry.
     */
    private static String facebookId() {
        NdUserInfo user = NdSdkFacade.getInstance().getUserInfo();
        if (user != null && user.getHasBindPlatformList() != null) {
            for (PlatformBindInfo info : user.getHasBindPlatformList()) {
                if (info.getThirdType() == Platform.FACEBOOK.getCode()) {
                    return info.getThirdId();
                }
            }
        }
        return null;
    }

    /** Each finished payment is told to the listener: 0 and the order JSON, or -1 and it. */
    public <T> void setPaySuccessListener(final NdCallbackListener<T> listener) {
        // Replaces the facade's pay notify listener. A null listener still installs a wrapper
        // whose answers are dropped, unlike the analytics setter, which clears.
        NdSdkFacade.getInstance().setPayNotifyListener(new OnPayNotifyListener() {
            @Override
            public void onSuccess(String order) {
                answer(listener, 0, order);
            }

            @Override
            public void onFail(String order) {
                answer(listener, -1, order);
            }
        });
    }

    /**
     * Maps null to '' so query text never holds 'null' and the JSON keys built above are always
     * present.
     */
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
