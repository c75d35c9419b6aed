/*
 * Keeps the SDK's process-wide login state in one lazily created singleton and passes game calls
 * for init, login, binding, pay, share, language and activity events on to the request, dialog,
 * pay and third-platform managers. init stores the context, then on the UI thread checks and
 * stores the app info and runs initSdk. initSdk's first session request sends the init-finish
 * notice and, when no last login is recorded, tries a silent guest login. startLogin and login end
 * in the fast-login dialog (login may use a cached user instead), reLogin runs a guest login
 * directly, and all three hand success to afterLogin, which sets up pay for fresh logins, applies
 * the bind-email policy and opens the heartbeat. userInfo, sessionId and sessionEntity are the
 * shared session state that logout and initSdk reset. The flags loginInProgress,
 * silenceLoginRunning and requesting stop login, silent-login and refresh requests from
 * overlapping.
 */
package com.nd.overseas.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.nd.overseas.account.AccountManager;
import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.heartbeat.HeartbeatManager;
import com.nd.overseas.mvp.manager.AccountDialogs;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.presenter.LoginPresenter2;
import com.nd.overseas.mvp.presenter.ipresenter.AlertCallback2;
import com.nd.overseas.mvp.presenter.ipresenter.AlertPresenter;
import com.nd.overseas.mvp.view.BaseDialog;
import com.nd.overseas.mvp.view.FastLoginListDialog;
import com.nd.overseas.mvp.view.GuestLoginWithAccountDialog;
import com.nd.overseas.mvp.view.LoginDialog;
import com.nd.overseas.mvp.view.RegisterDialog;
import com.nd.overseas.mvp.view.ThirdLoginDialog;
import com.nd.overseas.mvp.view.WebTokenDialog;
import com.nd.overseas.mvp.view.lite.GuestLoginWithAccountLiteDialog;
import com.nd.overseas.mvp.view.lite.ThirdLoginLiteDialog;
import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;
import com.nd.overseas.request.RequestFacade;
import com.nd.overseas.request.constant.ApiHostConfig;
import com.nd.overseas.request.entity.BindWebTokenResult;
import com.nd.overseas.request.util.CryptoUtils;
import com.nd.overseas.sdk.BindPolicy;
import com.nd.overseas.sdk.ExtendLoginCallback;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdLanguage;
import com.nd.overseas.sdk.NdPayInfo;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.sdk.OnAnalyticsEventListener;
import com.nd.overseas.sdk.OnInitFinishListener;
import com.nd.overseas.sdk.OnPayNotifyListener;
import com.nd.overseas.sdk.PlatformBindInfo;
import com.nd.overseas.sdk.SdkCallbackListener;
import com.nd.overseas.sdk.SilenceGuestLoginResult;
import com.nd.overseas.takephoto.TakePhotoManager;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.manager.ThirdPlatformManager;
import com.nd.tool.share.model.ShareError;
import com.nd.overseas.third.share.ThirdShareCallback;
import com.nd.overseas.third.share.ThirdShareManager;
import com.nd.overseas.third.share.entity.Share;
import com.nd.overseas.util.LanguageUtils;
import com.nd.overseas.util.LogDebug;
import com.nd.overseas.util.SdkUtil;
import com.nd.union.util.ThreadUtils;
import com.nd.overseas.util.DeviceUtils2;
import com.nd.overseas.util.AndroidVersionUtil;
import com.nd.overseas.util.SdkInitializer;
import com.nd.overseas.widget.NdToast;
import com.nd.paysdk.PayCallBack;
import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.PayState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class NdSdkFacade {

    /**
     * The one shared instance, created on the first getInstance call and not reassigned anywhere
     * else in this class.
     */
    private static NdSdkFacade instance;

    /**
     * Session id used while nobody is logged in; getSessionId prefers the logged-in user's own id,
     * so this field is read only when userInfo is null. logout with isCache set empties it.
     */
    private String sessionId;

    /**
     * Logged-in user; null means logged out, which is exactly what isLoggedIn tests. setUserInfo
     * and tryCacheLogin assign it, logout and initSdk set it back to null. Package-private, so
     * other classes in this package can read it directly.
     */
    NdUserInfo userInfo;
    /**
     * Extra login platforms from addExtendPlatform, in registration order; it stays null until the
     * first registration, so getExtendPlatforms can return null.
     */
    private List<com.nd.overseas.third.login.entity.ThirdLoginInfo> extendPlatforms;
    /**
     * Bind-email info for the current session; setUserInfo, logout and initSdk reset it to null,
     * and the GET_BIND_EMAIL_INFO action passes it on.
     */
    private com.nd.overseas.request.entity.BindEmailInfo sessionEntity;
    private NdAppInfo appInfo;
    private String userId;
    private SilenceGuestLoginResult silenceLoginResult;
    /**
     * Listener and platform of the latest login call. They are kept so that a silent guest login
     * that was running when login was called can open the login dialog for that caller once it
     * ends. trySilenceGuestLogin will not start while a listener is stored.
     */
    private NdCallbackListener<NdUserInfo> loginListener;
    private Platform loginPlatform;
    /**
     * Last activity to reach onResume, written by the lifecycle callbacks registered in
     * registerActivityLifecycle.
     */
    private Activity currentActivity;
    private NdCallbackListener<Map<String, String>> openUserCenterListener;
    /**
     * Built on first use by getExtraConfig; holds the screen size, the third-login list and the
     * flags read by isExtraFlagEnabled and onResume.
     */
    private SdkConfig2 extraConfig;
    /**
     * True from the start of a silent guest login until its callback runs; while it is set, login
     * only stores its listener and shows loading instead of opening a dialog.
     */
    private boolean silenceLoginRunning = false;


    /**
     * Set while loginOnceAsync is pending inside startLogin or login and cleared in its callback;
     * any startLogin or login call in between gets -15.
     */
    private boolean loginInProgress;//正在登录
    /**
     * Built once and reused, so the unregister before each register removes the earlier
     * registration of the same object.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    /**
     * Guards refreshUserInfo: a call made while one is pending returns at once and its listener is
     * never called.
     */
    private boolean requesting;

    /**
     * Set by the first init call before the app info is checked; every later init returns true and
     * does nothing.
     */
    private boolean initialized;

    /**
     * Lets the init-finish handler start its bind-status query only once, even if the notice
     * arrives again.
     */
    private boolean initFinished;

    /**
     * Value from setLoginChannel, passed to the register analytics event in afterLogin.
     */
    private String loginChannel;

    /**
     * Context passed to init; setPayNotifyListener and setPayParam use it, so they pass null if
     * called before init.
     */
    private Context context;

    /**
     * Private so getInstance is the only way to obtain the facade.
     */
    private NdSdkFacade() {
    }

    /**
     * 获取单例
     */
    public static NdSdkFacade getInstance() {
        // The unlocked check skips the lock once the instance exists; the second check under the
        // class lock stops two threads that race on the first call from each creating one.
        if (instance == null) {
            synchronized (NdSdkFacade.class) {
                if (instance == null) {
                    instance = new NdSdkFacade();
                }
            }
        }
        return instance;
    }

    /**
     * Starts a silent guest login only when context is an Activity, a session id exists, app info
     * is set and no login call is waiting; each failed check logs a warning and returns. Being
     * synchronized, like startLogin and login, it cannot interleave with their checks of the
     * shared flags.
     */
    private synchronized void trySilenceGuestLogin(final Context context) {
        if (context == null || !(context instanceof Activity)) {
            LogDebug.w("", "silenceGuestLogin:" + context, context);
            return;
        }
        if (TextUtils.isEmpty(getSessionId())) {
            LogDebug.w("", "silenceGuestLogin sessionId is null:", context);
            return;
        }
        if (getAppInfo() == null) {
            LogDebug.w("", "silenceGuestLogin appInfo is null:", context);
            return;
        }
        // A stored loginListener means the game has already asked for a login, so starting a
        // silent one here would compete with that dialog.
        if (loginListener != null) {
            LogDebug.w("", "silenceGuestLogin curLoginListener is not null:", context);
            return;
        }

        LogDebug.d("", "silenceGuestLogin defaultGeuestLogin is " + getInstance().getAppInfo().isDefaultGuestLogin(), context);

        // Runs only when guest login is shown and either a default guest login is allowed or the
        // last account used was a guest; otherwise the method ends silently.
        if (getInstance().getAppInfo().isShowGuestLogin() && (SdkUtil.canDefaultGuestLogin(context) || SdkUtil.isGuestLastAccount(context))) {
            AnalyticsHelper.customEvent(context, "ndsdk_call_silence_login", "调用静默登录", "", "登录");
            LogDebug.d("", "silenceGuestLogin start...", context);
            final Activity activity = (Activity) context;
            // Set before the request starts, so a login call arriving meanwhile waits behind the
            // loading dialog instead of opening a second dialog.
            silenceLoginRunning = true;
            NdCallbackListener<NdUserInfo> silenceListener = new NdCallbackListener<NdUserInfo>() {
                @Override
                public void callback(int i, NdUserInfo ndUserInfo) {
                    // When a login call came in while this ran, its loading dialog is hidden and
                    // the fast-login dialog it asked for opens now with the stored platform and
                    // listener. The silent result itself is not passed to that listener here.
                    if (loginListener != null) {
                        DialogManager.hideLoadingDialog();
                        showFastLoginDialog(activity, true, loginPlatform, loginListener);
                    }
                    silenceLoginRunning = false;
                }
            };
            LoginPresenter2 loginPresenter = new LoginPresenter2(activity);
            loginPresenter.guestLogin(context, true, silenceListener);
        }
    }

    //重置第三方登陆按钮 加到默认的图标列表
    public void resetDefaultThirdLogin(Context context) {
        // Restores the full default list and then runs filterVtcLogin on it with the context, as
        // all three setters of this list do; before init there is no app info and nothing changes.
        if (appInfo != null) {
            appInfo.setAllDefaultThirdLoginList();
            SdkUtil.filterVtcLogin(context, appInfo.getDefaultThirdLoginList());
        }
    }

    //获取第三方平台信息
    public List<Platform> getThirdLoginPlatforms(Context context) {
        // Returns null, not an empty list, when the manager holds no login info, so callers must
        // handle both null and empty.
        Set<com.nd.overseas.third.login.entity.ThirdLoginInfo> thirdLoginInfoSet = ThirdPlatformManager.getThirdLoginInfoSet();
        if (thirdLoginInfoSet == null || thirdLoginInfoSet.isEmpty()) {
            return null;
        }
        List<Platform> platformList = new ArrayList<>();
        for (com.nd.overseas.third.login.entity.ThirdLoginInfo tl : thirdLoginInfoSet) {
            if (tl != null) {
                // A VTC entry is kept only when isVtcAvailable is true for this context; entries
                // for other platforms are always kept, and null entries are skipped.
                if (Platform.VTC == tl.getPlatform() && (Platform.VTC != tl.getPlatform() || !AndroidVersionUtil.isVtcAvailable(context))) {
                    continue;
                }
                platformList.add(tl.getPlatform());
            }
        }
        // Sorted by ascending platform code, so codes 5, 1, 3 come out as 1, 3, 5 whatever order
        // the set iterates in.
        Collections.sort(platformList, new Comparator<Platform>() {
            @Override
            public int compare(Platform lhs, Platform rhs) {
                return lhs.getCode() - rhs.getCode();
            }
        });
        return platformList;
    }

    public String getSdkVersion() {
        return "3.6.0.26051401";
    }

    /**
     * A logged-in user's session id wins over the stored field, so setSessionId has no visible
     * effect while someone is logged in; when logged out, the stored field is returned, and it is
     * empty after a logout with isCache.
     */
    public String getSessionId() {
        if (userInfo != null) {
            return userInfo.getSessionId();
        }
        return sessionId;
    }

    public SilenceGuestLoginResult getSilenceGuestLoginResult() {
        return silenceLoginResult;
    }

    /**
     * Null when nobody is logged in, otherwise the platform the current user logged in with.
     */
    public Platform getPlatform() {
        if (getInstance().isLoggedIn()) {
            NdUserInfo userInfo = getUserInfo();
            if (userInfo != null) {
                return userInfo.getPlatform();
            }
        }
        return null;
    }

    /**
     * Same guard as getPlatform: null when nobody is logged in, else the user's third-platform
     * open id, which may itself be null.
     */
    public String getThirdPlatformOpenId() {
        if (getInstance().isLoggedIn()) {
            NdUserInfo userInfo = getUserInfo();
            String openId = null;
            if (userInfo != null) {
                openId = userInfo.getThirdPlatformOpenId();
            }
            return openId;
        }
        return null;
    }

    public String getUserId() {
        return userId;
    }

    public NdUserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * True only for a logged-in guest whose email is null or empty; this is the case that selects
     * the guest bind policy in checkBindEmail and the guest branch in pay.
     */
    public boolean isGuestWithoutEmail() {
        return userInfo != null && userInfo.isGuest() && TextUtils.isEmpty(userInfo.getEmail());
    }

    public boolean isLoggedIn() {
        return userInfo != null;
    }

    public boolean isSupportTokenLogin() {
        return appInfo != null && appInfo.isSupportTokenLogin();
    }

    /**
     * True when exactly one third account is linked, that account is VTC and there is no email; a
     * map holding VTC plus one more platform gives false. Relies on getThirdAccountList being
     * non-null for a logged-in user.
     */
    public boolean isOnlyVtcAccount() {
        if (userInfo != null) {
            HashMap<Platform, String> thirdAccountList = userInfo.getThirdAccountList();
            return thirdAccountList.size() == 1 && thirdAccountList.containsKey(Platform.VTC) && TextUtils.isEmpty(userInfo.getEmail());
        }
        return false;
    }

    /**
     * Three theme names count as this theme: cop, cop_u3d and ydzf; isCopU3dTheme below accepts
     * only cop_u3d. Without app info both give false.
     */
    public boolean isCopTheme() {
        if (getAppInfo() != null) {
            String theme = getAppInfo().getTheme();
            return "cop".equals(theme) || "cop_u3d".equals(theme) || "ydzf".equals(theme);
        }
        return false;
    }

    public boolean isCopU3dTheme() {
        if (getAppInfo() != null) {
            return "cop_u3d".equals(getAppInfo().getTheme());
        }
        return false;
    }

    public boolean isExtraFlagEnabled() {
        // False until extraConfig exists, since this reads the field rather than calling
        // getExtraConfig.
        return extraConfig != null && extraConfig.extraFlagEnabled;
    }

    public void setShowThirdLogin(boolean showThirdLoginIcon) {
        // Like the other show setters, ignored before init, because appInfo stays null until
        // init's UI-thread task stores it.
        if (appInfo != null) {
            appInfo.setShowThirdLogin(showThirdLoginIcon);
        }
    }

    public void setShowNotch(boolean showNotch) {
        if (appInfo != null) {
            appInfo.setShowNotch(showNotch);
        }
    }

    /**
     * Sets up the pay SDK and, when app info asks for it, checks auth and may fetch the bound
     * FACEBOOK photo. afterLogin calls it for non-cached logins, and refreshSessionId calls it
     * after a successful session check.
     */
    private void initPaySdk(final Context context) {
        //初始化paysdk
        new Handler(context.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main looper about 300 ms after the call; debug mode is false when
                // app info is missing.
                boolean isDebug = appInfo != null ? appInfo.isDebug() : false;
                Log.d("pay", "init paysdk");
                PayManager.initSdk(context, isDebug);
                // Operation mode and the upload of pending local pay orders both need app info, so
                // both are skipped without it.
                if (appInfo != null) {
                    PayManager.setOperationMode(context, appInfo.getSamsungPayMode());
                    PayManager.postLocalPayOrder(context, appInfo.getPayChannel());
                }
            }
        }, 300);

        // The current user's name, or an empty string when logged out, is sent with the auth
        // check.
        String userName = getInstance().getUserInfo() != null ? getInstance().getUserInfo().getUserName() : "";
        // getAppInfo is used here without a null check, so this path needs init to have stored app
        // info first.
        if (getInstance().getAppInfo().isPreGetPlatformInfo()) {
            RequestFacade.checkAuth(context, new NdCallbackListener<Void>() {
                @Override
                public void callback(int i, Void aVoid) {
                    // A failed auth check wipes both bind lists of the current user so stale
                    // binding data is not kept; nothing else runs on failure.
                    if (i != 0) {
                        if (getInstance().getUserInfo() != null) {
                            getInstance().getUserInfo().cleanHasBindPlatform();
                            getInstance().getUserInfo().cleanUnBindPlatform();
                        }
                        return;
                    }
                    // The photo download needs three things: app info asking to save the FACEBOOK
                    // photo, a logged-in user and at least one bound platform.
                    if (!getInstance().getAppInfo().isShouldSaveFBPhotoPic()) {
                        return;
                    }
                    if (getInstance().getUserInfo() == null) {
                        return;
                    }
                    List<PlatformBindInfo> platformBindInfoList = userInfo.getHasBindPlatformList();
                    if (platformBindInfoList == null || platformBindInfoList.isEmpty()) {
                        return;
                    }

                    // Only the first binding whose type code equals the FACEBOOK code is used; the
                    // return stops the loop after one download, sized by the app info width and
                    // height.
                    for (PlatformBindInfo pbi : platformBindInfoList) {
                        if (pbi.getThirdType() == Platform.FACEBOOK.getCode()) {
                            TakePhotoManager.downloadFacebookPhoto(context, false, pbi.getThirdId(), appInfo.getThirdFbPhotoWidth(), appInfo.getThirdFbPhotoHeight(), null);
                            return;
                        }
                    }
                }
            }, userName);
        }
    }

    /**
     * Opens the fast-login dialog with closeCancel false and no preset platform. It answers -41
     * before init and -15 when a login dialog is already current or a login request is pending; a
     * null listener just gets no answer.
     */
    public synchronized void startLogin(final Activity activity, final NdCallbackListener<NdUserInfo> listener) {
        if (getAppInfo() == null) {
            if (listener != null) {
                listener.callback(-41, null);
            }
            return;
        }

        // Any of these seven login dialog types being current means a login screen is already
        // open, so a second one is refused.
        if (DialogManager.getCurrent() != null && (DialogManager.getCurrent() instanceof FastLoginListDialog
                || DialogManager.getCurrent() instanceof GuestLoginWithAccountDialog
                || DialogManager.getCurrent() instanceof LoginDialog
                || DialogManager.getCurrent() instanceof RegisterDialog
                || DialogManager.getCurrent() instanceof ThirdLoginDialog
                || DialogManager.getCurrent() instanceof GuestLoginWithAccountLiteDialog
                || DialogManager.getCurrent() instanceof ThirdLoginLiteDialog)) {
            if (listener != null) {
                listener.callback(-15, null);
            }
            return;
        }

        if (loginInProgress) {
            if (listener != null) {
                listener.callback(-15, null);
            }
            return;
        }

        // Without a session id, one is first fetched with loginOnceAsync; with one, the dialog
        // opens at once.
        if (TextUtils.isEmpty(getSessionId())) {
            loginInProgress = true;
            NdAppInfo appInfo = getAppInfo();
            boolean closeLoginLoading;
            if (appInfo != null) {
                closeLoginLoading = appInfo.isCloseLoginLoading();
            } else {
                closeLoginLoading = false;
            }
            // closeLoginLoading from app info turns off the loading dialog around the session
            // request; the callback reads the same flag to decide whether to hide it.
            if (!closeLoginLoading) {
                DialogManager.showLoadingDialog(activity);
            }
            RequestFacade.loginOnceAsync(activity, new NdCallbackListener<Void>() {
                @Override
                public void callback(int i, Void aVoid) {
                    if (!closeLoginLoading) {
                        DialogManager.hideLoadingDialog();
                    }
                    // The dialog opens whatever code the session request returned, and
                    // loginInProgress is cleared only after that.
                    showFastLoginDialog(activity, false, null, listener);
                    loginInProgress = false;
                }
            });
        } else {
            showFastLoginDialog(activity, false, null, listener);
        }
    }

    /**
     * Like startLogin, but it opens the dialog with closeCancel true and the given platform, and
     * with tryCache set it first tries the cached user. It stores the listener and platform before
     * anything else so a running silent login can hand over to this caller.
     */
    public synchronized void login(final Activity activity, final boolean tryCache, final Platform platform, final NdCallbackListener<NdUserInfo> listener) {
        if (getAppInfo() == null) {
            if (listener != null) {
                listener.callback(-41, null);
            }
            return;
        }

        if (DialogManager.getCurrent() != null && (DialogManager.getCurrent() instanceof FastLoginListDialog
                || DialogManager.getCurrent() instanceof GuestLoginWithAccountDialog
                || DialogManager.getCurrent() instanceof LoginDialog
                || DialogManager.getCurrent() instanceof RegisterDialog
                || DialogManager.getCurrent() instanceof ThirdLoginDialog
                || DialogManager.getCurrent() instanceof GuestLoginWithAccountLiteDialog
                || DialogManager.getCurrent() instanceof ThirdLoginLiteDialog)) {
            if (listener != null) {
                listener.callback(-15, null);
            }
            return;
        }

        if (loginInProgress) {
            if (listener != null) {
                listener.callback(-15, null);
            }
            return;
        }

        NdAppInfo appInfo = getAppInfo();
        boolean closeLoginLoading;
        if (appInfo != null) {
            closeLoginLoading = appInfo.isCloseLoginLoading();
        } else {
            closeLoginLoading = false;
        }
        // Stored before the silent-login check so the silent callback in trySilenceGuestLogin
        // finds them.
        loginListener = listener;
        loginPlatform = platform;
        if (silenceLoginRunning) {
            //静默登录结束后会再显示登录界面
            if (!closeLoginLoading) {
                DialogManager.showLoadingDialog(activity);
            }
            return;
        }

        LogDebug.d("", "login start...", activity);
        // No session yet: fetch one, then try the cache only if a session id now exists and
        // tryCache is set; otherwise the dialog opens. A failed fetch leaves the id empty, so the
        // dialog opens even with tryCache true.
        if (TextUtils.isEmpty(getSessionId())) {
            loginInProgress = true;
            if (!closeLoginLoading) {
                DialogManager.showLoadingDialog(activity);
            }
            RequestFacade.loginOnceAsync(activity, new NdCallbackListener<Void>() {
                @Override
                public void callback(int i, Void aVoid) {
                    if (!closeLoginLoading) {
                        DialogManager.hideLoadingDialog();
                    }
                    LogDebug.d("", "initInSubTread doLogin", activity);
                    if (TextUtils.isEmpty(NdSdkFacade.this.getSessionId()) || !tryCache || !NdSdkFacade.this.tryCacheLogin(activity, listener)) {
                        AnalyticsHelper.customEvent(activity, "ndsdk_login", "外部调用登录接口", "", "登录");
                        showFastLoginDialog(activity, true, platform, listener);
                    }
                    loginInProgress = false;
                }
            });
            return;
        }
        // With a session already present the same cache-or-dialog choice runs at once; a cache hit
        // delivers the user through afterLogin with no dialog and no login analytics event.
        if (!tryCache || !tryCacheLogin(activity, listener)) {
            AnalyticsHelper.customEvent(activity, "ndsdk_login", "外部调用登录接口", "", "登录");
            showFastLoginDialog(activity, true, platform, listener);
        }
    }

    public void setShowGuestLogin(boolean showGuestLogin) {
        if (appInfo != null) {
            appInfo.setShowGuestLogin(showGuestLogin);
        }
    }

    public void setShowLoginCloseIcon(boolean showLoginCloseIcon) {
        if (appInfo != null) {
            appInfo.setShowLoginCloseIcon(showLoginCloseIcon);
        }
    }

    public SdkConfig2 getExtraConfig() {
        // Built on first use, with a second check under the class lock so two threads racing here
        // create only one config.
        if (extraConfig == null)
            synchronized (NdSdkFacade.class) {
                if (extraConfig == null) {
                    extraConfig = new SdkConfig2();
                }
            }
        return extraConfig;
    }

    public NdAppInfo getAppInfo() {
        return appInfo;
    }

    /**
     * 初始化第三方登录平台列表
     */
    private void initThirdLoginList(Context context) {
        // Fills extraConfig's third-login list from the stored JSON array text; an empty string
        // falls back to the default list. An existing list object is cleared and reused rather
        // than replaced.
        String thirdLoginList = DeviceUtils2.getThirdLoginList(context);
        if (TextUtils.isEmpty(thirdLoginList)) {
            if (getExtraConfig().thirdLoginInfoList == null) {
                getExtraConfig().thirdLoginInfoList = new ArrayList<>();
            } else {
                getExtraConfig().thirdLoginInfoList.clear();
            }
            SdkUtil.defaultListToPlatformInfoList(getExtraConfig().thirdLoginInfoList);
            return;
        }
        // Any exception from parsing or filling clears the list again and loads the defaults, so
        // the list never keeps a partial parse.
        try {
            JSONArray thirdLoginArray = new JSONArray(thirdLoginList);
            if (getExtraConfig().thirdLoginInfoList == null) {
                getExtraConfig().thirdLoginInfoList = new ArrayList<>();
            } else {
                getExtraConfig().thirdLoginInfoList.clear();
            }
            SdkUtil.parseThirdLoginList(context, getExtraConfig().thirdLoginInfoList, thirdLoginArray);
        } catch (Exception e) {
            if (getExtraConfig().thirdLoginInfoList == null) {
                getExtraConfig().thirdLoginInfoList = new ArrayList<>();
            } else {
                getExtraConfig().thirdLoginInfoList.clear();
            }
            SdkUtil.defaultListToPlatformInfoList(getExtraConfig().thirdLoginInfoList);
        }
    }

    /**
     * Re-queries login with loginAndCache, then logs the local user out; forceRefresh becomes
     * logout's releaseResource. On code 0 with data the stored session id is kept (isCache false),
     * on any other outcome it is emptied.
     */
    public void refreshUserInfo(final Activity activity, final boolean forceRefresh, final NdCallbackListener<Void> listener) {
        if (getAppInfo() == null) {
            if (listener != null) {
                listener.callback(-41, null);
            }
            return;
        }

        // A call made while a request is pending returns at once, and its listener is never
        // called.
        if (requesting) return;
        requesting = true;
        RequestFacade.loginAndCache(activity, new NdCallbackListener<com.nd.overseas.request.entity.BindEmailInfo>() {
            @Override
            public void callback(int code, com.nd.overseas.request.entity.BindEmailInfo desc) {
                if (code == 0 && desc != null) {
                    logout(activity, forceRefresh, false);
                } else {
                    logout(activity, forceRefresh, true);
                }
                requesting = false;
                // The listener gets the request's code with null data; the result text is copied
                // from this inner callback before the call.
                if (listener != null) {
                    listener.setResult(getResult());
                    listener.callback(code, null);
                }
            }
        });
    }

    /**
     * Runs refreshUserInfo with no listener; this method opens no dialog itself.
     */
    public void showLoginDialog(final Activity activity, boolean forceRefresh) {
        refreshUserInfo(activity, forceRefresh, null);
    }

    /**
     * Opens the user center for a logged-in user and passes extras on; when logged out it shows a
     * toast and answers -11. A 108 answer reaches the listener first, then switchFromUserCenter
     * starts.
     */
    public void bindAccount(final Activity activity, final Map<String, String> extras, final NdCallbackListener<NdUserInfo> listener) {
        if (getAppInfo() == null) {
            if (listener != null) {
                listener.callback(-41, null);
            }
            return;
        }

        if (isLoggedIn()) {
            LogDebug.d("NdInternalSDK", "has login", activity);
            AccountDialogs.showUserCenterDialog(activity, false, extras, new NdCallbackListener<NdUserInfo>() {
                @Override
                public void callback(int code, NdUserInfo info) {
                    if (listener != null) {
                        listener.setResult(getResult());
                        listener.callback(code, info);
                    }
                    // 108: the user asked the user center to switch account.
                    if (code == 108) {
                        switchFromUserCenter(activity);
                    }
                }
            });
        } else {
            LogDebug.d("NdInternalSDK", "no login", activity);
            NdToast.showToast(activity, Res.string.nd_not_login);
            if (listener != null) {
                listener.callback(-11, null);
            }
        }
    }

    /**
     * Logs the current account out (SDK event: logout), then opens the login; a new login is the
     * SDK event switch, a cancelled one login-cancel.
     */
    private void switchFromUserCenter(final Activity activity) {
        refreshUserInfo(activity, false, new NdCallbackListener<Void>() {
            @Override
            public void callback(int code, Void data) {
                // The logout notice is sent after the refresh whatever its code, then a fresh
                // startLogin runs; login failures other than -12 send no notice at all.
                SdkCallbacks.notifyLogout();
                startLogin(activity, new NdCallbackListener<NdUserInfo>() {
                    @Override
                    public void callback(int loginCode, NdUserInfo info) {
                        if (loginCode == 0) {
                            SdkCallbacks.notifySwitch(info);
                        } else if (loginCode == -12) {
                            SdkCallbacks.notifyLoginCancel();
                        }
                    }
                });
            }
        });
    }

    /**
     * Asks a guest to link an account before paying. Cancel pays anyway through payAfterBind;
     * confirm opens the user center with the cancel button hidden and decides from its answer.
     */
    private void showLinkAccountDialog(final Activity activity, final NdPayInfo payPointParam, final PayCallBack callback) {
        AccountDialogs.showConfirmDialog(activity,
                Res.string.nd_link_account,
                Res.string.nd_alert_pay_content,
                Res.string.nd_pay_continue,
                Res.string.nd_pay_bind,
                new AlertCallback2() {
                    @Override
                    public void onCancel() {
                        payAfterBind(activity, payPointParam, callback);
                    }

                    @Override
                    public void onConfirm() {
                        // The uin from before binding, compared below so payment goes on only for
                        // the same account.
                        final String bindUin = userInfo != null ? userInfo.getUin() : null;
                        Map<String, String> extras = new HashMap<>();
                        extras.put("hideCancellButton", "1");
                        NdSdkFacade.getInstance().bindAccount(activity, extras, new NdCallbackListener<NdUserInfo>() {
                            @Override
                            public void callback(int i, NdUserInfo userInfo) {
                                // On 108 the pay ends as Logout with code 0 and the cancel text;
                                // bindAccount then runs its own account switch.
                                if (i == 108) {
                                    if (callback != null) {
                                        callback.onComplete(null, PayState.Logout, 0, LanguageUtils.getString(activity, Res.string.nd_error_cancel));
                                    }
                                    return;
                                }
                                //绑定后仍是同一账号才继续支付
                                if (userInfo != null && bindUin != null && bindUin.equals(userInfo.getUin())) {
                                    if (isDestroy()) {
                                        return;
                                    }
                                    destroy();
                                    // hasBind reads the facade's current user while isGuest reads
                                    // the user this callback received. A guest still without a
                                    // bound platform pays through payAfterBind, so a success is
                                    // followed by the bind prompt; anyone else pays directly.
                                    boolean hasBind = NdSdkFacade.this.userInfo != null
                                            && NdSdkFacade.this.userInfo.getHasBindPlatformList() != null
                                            && !NdSdkFacade.this.userInfo.getHasBindPlatformList().isEmpty();
                                    if (userInfo.isGuest() && !hasBind) {
                                        payAfterBind(activity, payPointParam, callback);
                                    } else {
                                        PayManager.startPayment(activity, payPointParam, callback);
                                    }
                                    return;
                                }
                                // Any other answer, including a different uin or a null user, ends
                                // the pay as Cancel with code 0.
                                if (callback != null) {
                                    callback.onComplete(null, PayState.Cancel, 0, LanguageUtils.getString(activity, Res.string.nd_error_cancel));
                                }
                            }
                        });
                    }
                });
    }

    public void setOpenUserCenterListener(NdCallbackListener<Map<String, String>> listener) {
        openUserCenterListener = listener;
    }

    public NdCallbackListener<Map<String, String>> getOpenUserCenterListener() {
        return openUserCenterListener;
    }

    public void setShowBindEmailAlert(boolean isShowBindEmailAlert) {
        if (appInfo != null) {
            appInfo.setShowBindEmailAlert(isShowBindEmailAlert);
        }
    }

    /**
     * Replaces the default list and runs filterVtcLogin on it as resetDefaultThirdLogin does;
     * ignored before init.
     */
    public void setDefaultThirdLoginList(Context context, List<Platform> list) {
        if (appInfo != null) {
            appInfo.setDefaultThirdLoginList(list);
            SdkUtil.filterVtcLogin(context, appInfo.getDefaultThirdLoginList());
        }
    }

    //添加到默认的图标列表
    public void addDefaultThirdLoginList(Context context, Platform... platforms) {
        // Appends the given platforms to the default list, then runs the same filterVtcLogin pass;
        // ignored before init.
        if (appInfo != null) {
            appInfo.addDefaultThirdLoginList(platforms);
            SdkUtil.filterVtcLogin(context, appInfo.getDefaultThirdLoginList());
        }
    }

    /**
     * 注册扩展登录平台
     *
     * @param platform   平台名
     * @param code       渠道值
     * @param enableLogo 是否显示该渠道 logo
     * @param callback   处理登录后的回调
     */
    public void addExtendPlatform(String platform, int code, boolean enableLogo, ExtendLoginCallback callback) {
        // A null callback throws at once, so no platform is registered without one. Names are not
        // checked for duplicates: registering the same name twice adds two entries.
        if (callback == null) {
            throw new RuntimeException("addExtendPlatform loginCallback cannot be null ,please check!");
        }
        com.nd.overseas.third.login.entity.ThirdLoginInfo tl = new com.nd.overseas.third.login.entity.ThirdLoginInfo();
        tl.setName(platform);
        tl.setCode(code);
        tl.setEnableLogo(enableLogo);
        tl.setFinishListener(callback);
        if (extendPlatforms == null) {
            extendPlatforms = new ArrayList<>();
        }
        extendPlatforms.add(tl);
    }

    /**
     * Forwards to the login-platform and share managers; onStop, onResume and onDestroy forward
     * their events the same way.
     */
    public void onStart(Activity activity) {
        ThirdPlatformManager.onStart(activity);
        ThirdShareManager.onStart(activity);
    }

    public List<com.nd.overseas.third.login.entity.ThirdLoginInfo> getExtendPlatforms() {
        return extendPlatforms;
    }

    public String getAppChannel() {
        return ApiHostConfig.getAppChannel();
    }

    public void setAnalyticsListener(OnAnalyticsEventListener listener) {
        SdkCallbacks.setAnalyticsEventListener(listener);
    }

    public static void setSdkCallbackListener(SdkCallbackListener sdkCallbackListener) {
        SdkCallbacks.setSdkCallbackListener(sdkCallbackListener);
    }

    public void setPayNotifyListener(OnPayNotifyListener payNotifyListener) {
        // Uses the context stored by init, so before init it passes null.
        PayManager.setPayNotifyListener(context, payNotifyListener);
    }

    /**
     * Works only when app info allows token login. It loads the cached user into userInfo, marks
     * it cached and, given a listener, runs afterLogin; it returns true whenever a cached user was
     * found, even with a null listener. A miss with token login on sets userInfo to null.
     */
    public boolean tryCacheLogin(Activity activity, NdCallbackListener<NdUserInfo> callbackListener) {
        if (appInfo == null) {
            return false;
        }
        if (appInfo.isSupportTokenLogin()) {
            userInfo = DeviceUtils2.getCachedUserInfo(activity);
            if (userInfo != null) {
                SdkInitializer.init(activity);
                AnalyticsHelper.customEvent(activity, "ndsdk_call_cache_login", "调用缓存登录", "", "登录");
                LogDebug.d("", "doFreeLogin setCacheLogin true", activity);
                // The cached flag makes afterLogin skip pay setup and the register events, and
                // makes checkBindEmail refresh the session id after answering.
                userInfo.setCacheLogin(true);
                if (callbackListener != null) {
                    afterLogin(activity, callbackListener, userInfo);
                }
                return true;
            }
        }
        return false;
    }

    public String getLoginChannel() {
        return loginChannel;
    }

    public void onStop(Activity activity) {
        ThirdPlatformManager.onStop(activity);
        ThirdShareManager.onStop(activity);
    }

    /**
     * Clears the stored password for the cached user's name; with no cached user nothing changes.
     */
    public void saveAccount(Context context) {
        NdUserInfo userInfo = DeviceUtils2.getCachedUserInfo(context);
        if (userInfo != null) {
            AccountManager.clearPassword(context, userInfo.getUserName());
        }
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Stores the application display's pixel height and width in extraConfig; getExtraConfig runs
     * first so the field is not null. CryptoUtils is also set up with the context here.
     */
    private void initDisplay(Context context) {
        getExtraConfig();
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        extraConfig.screenHeight = dm.heightPixels;
        extraConfig.screenWidth = dm.widthPixels;
        CryptoUtils.init(context);
    }

    /**
     * Shared success path for the dialog, cache and relogin flows. Pay setup and the register
     * events run only for non-cached users; checkBindEmail then answers the listener, and the
     * login event and heartbeat follow in every case.
     */
    private void afterLogin(final Activity activity, final NdCallbackListener<NdUserInfo> listener, NdUserInfo userInfo) {
        if (userInfo != null && !userInfo.isCacheLogin()) {
            initPaySdk(activity);
        }

        // checkBindEmail is what finally calls the listener, possibly only after a bind dialog is
        // answered, so the listener may be called after this method returns.
        checkBindEmail(activity, listener);
        String uin = "";
        if (userInfo != null) {
            int thirdId = 0;
            String userName = "";
            // Uin, third type and user name come from the facade's current user, not the argument,
            // and stay empty or 0 when none is stored.
            if (NdSdkFacade.getInstance().getUserInfo() != null) {
                uin = NdSdkFacade.getInstance().getUserInfo().getUin();
                thirdId = NdSdkFacade.getInstance().getUserInfo().getThirdPlatformType();
                userName = NdSdkFacade.getInstance().getUserInfo().getUserName();
            }
            if (!userInfo.isCacheLogin()) {
                // The register notice and event fire only when getIsNewUser returns exactly 1.
                if (userInfo.getIsNewUser() == 1) {
                    SdkCallbacks.notifyRegister();
                    AnalyticsHelper.registerEvent(activity, uin, userName, loginChannel, thirdId, "");
                }
            }
        }

        // Sent even when userInfo is null, in which case the uin is empty.
        AnalyticsHelper.loginEvent(activity, uin, "");

        HeartbeatManager.getInstance().open(activity);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Runs a non-silent guest login directly, with no dialog, and sends success through afterLogin
     * as a fresh login. listener must not be null, since setResult is called on it for every
     * answer.
     */
    public void reLogin(final Activity activity, final NdCallbackListener<NdUserInfo> listener) {
        if (getAppInfo() == null) {
            if (listener != null) {
                listener.callback(-41, null);
            }
            return;
        }

        NdCallbackListener<NdUserInfo> loginListener = new NdCallbackListener<NdUserInfo>() {
            @Override
            public void callback(int i, NdUserInfo userInfo) {
                listener.setResult(getResult());
                if (i == 0) {
                    // Marked non-cached so afterLogin sets up pay and may send the register event.
                    if (userInfo != null) userInfo.setCacheLogin(false);
                    afterLogin(activity, listener, userInfo);
                } else {
                    // Failures go straight to the listener without afterLogin.
                    listener.callback(i, userInfo);
                }
            }
        };
        LoginPresenter2 loginPresenter = new LoginPresenter2(activity);
        loginPresenter.guestLogin(activity, false, loginListener);
    }

    /**
     * Resumes pay only when payResumeEnabled is set, then re-applies the stored language with
     * system fallback; any exception from setLanguage is dropped so resuming does not fail on it.
     */
    public void onResume(final Activity activity) {
        ThirdPlatformManager.onResume(activity);
        ThirdShareManager.onResume(activity);
        SdkConfig2 extraConfig = NdSdkFacade.getInstance().getExtraConfig();
        if (extraConfig != null && extraConfig.payResumeEnabled) {
            PayManager.resume(activity);
        }
        String language = DeviceUtils2.getLanguage(activity);
        try {
            NdSdkFacade.getInstance().setLanguage(activity, language, true, "onResume");
        } catch (Exception e) {
        }
    }

    /**
     * Wraps the caller's listener: success marks the user non-cached and goes through afterLogin,
     * any other code passes straight through. listener may be null.
     */
    private void showFastLoginDialog(final Activity activity, boolean closeCancel, Platform platform, final NdCallbackListener<NdUserInfo> listener) {
        NdCallbackListener<NdUserInfo> warpLoginListener = new NdCallbackListener<NdUserInfo>() {
            @Override
            public void callback(int i, NdUserInfo userInfo) {
                LogDebug.d("", "warpLoginListener callback:" + i, activity);
                if (listener != null) {
                    // The result text is copied before branching, so answers later given by
                    // checkBindEmail carry it too.
                    listener.setResult(getResult());
                }
                if (i == 0) {
                    if (userInfo != null) userInfo.setCacheLogin(false);
                    afterLogin(activity, listener, userInfo);
                    return;
                }
                // Cancel (-12) is not logged as a login failure; every other non-zero code is,
                // before the listener hears it.
                if (i != -12) {
                    SdkCallbacks.notifyLoginFailLog(i, "", getResult(), "login");
                }

                if (listener != null) {
                    listener.callback(i, userInfo);
                }
            }
        };
        LogDebug.d("", "NdInternalSDK login", activity);
        // The type array and value array must stay in the same order: boolean, Platform,
        // NdCallbackListener.
        DialogManager.showDialog(FastLoginListDialog.class, activity,
                new Class[]{boolean.class, Platform.class, NdCallbackListener.class},
                new Object[]{closeCancel, platform, warpLoginListener});
    }

    public com.nd.overseas.request.entity.BindEmailInfo getSessionEntity() {
        return sessionEntity;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Chooses a bind policy: the app's policy for null for an email-less guest, the VTC policy for
     * a user whose only link is VTC, otherwise NONE. FORCE shows an alert that cannot be closed,
     * ALERT a confirm dialog whose cancel finishes the login, NONE finishes at once.
     */
    public void checkBindEmail(final Activity activity, final NdCallbackListener<NdUserInfo> listener) {
        BindPolicy bindPolicy = BindPolicy.NONE;
        if (isGuestWithoutEmail()) {
            bindPolicy = appInfo.getPlatformBindPolicy(null);
        } else if (isOnlyVtcAccount()) {
            bindPolicy = appInfo.getPlatformBindPolicy(Platform.VTC);
        }
        switch (bindPolicy) {
            case FORCE:
                AccountDialogs.showAlertDialog(activity, 0, Res.string.nd_alert_bind_mail_content,
                        Res.string.nd_alert_bind_mail_confirm_tip,
                        new AlertPresenter() {
                            @Override
                            public boolean canClose() {
                                return false;
                            }

                            @Override
                            public void onConfirm() {
                                bindAccount(activity, null, new NdCallbackListener<NdUserInfo>() {
                                    @Override
                                    public void callback(int code, NdUserInfo userInfo) {
                                        if (listener != null) {
                                            // 108 from the user center becomes -12, so an account
                                            // switch ends this login as cancelled; -12 from the
                                            // user center is answered as success with the current
                                            // user. Other codes are not passed on.
                                            if (code == 108) {
                                                listener.callback(-12, null);
                                            } else if (code == -12) {
                                                listener.callback(0, NdSdkFacade.getInstance().getUserInfo());
                                                // A cached login also refreshes its session id once
                                                // success has been reported.
                                                if (userInfo != null && userInfo.isCacheLogin()) {
                                                    refreshSessionId(activity);
                                                }
                                            }
                                        }
                                    }
                                });
                                // Checked right after bindAccount starts, so the event fires if
                                // the user is still an email-less guest at that moment.
                                if (NdSdkFacade.getInstance().isGuestWithoutEmail()) {
                                    AnalyticsHelper.customEvent(activity, "ndsdk_guest_bind_ok", "绑定第三方，点击立即绑定", "", "游客登录");
                                }
                            }
                        });
                break;
            case ALERT:
                AccountDialogs.showConfirmDialog(activity, 0, Res.string.nd_alert_bind_mail_content,
                        Res.string.nd_alert_bind_mail_cancel_tip,
                        Res.string.nd_alert_bind_mail_confirm_tip,
                        new AlertCallback2() {
                            @Override
                            public void onCancel() {
                                // Choosing to bind later finishes the login with the current user;
                                // a cached login then also refreshes its session id.
                                if (listener != null) {
                                    listener.callback(0, NdSdkFacade.getInstance().getUserInfo());
                                }

                                if (NdSdkFacade.getInstance().getUserInfo() != null && NdSdkFacade.getInstance().getUserInfo().isCacheLogin()) {
                                    refreshSessionId(activity);
                                }
                                if (NdSdkFacade.getInstance().isGuestWithoutEmail()) {
                                    AnalyticsHelper.customEvent(activity, "ndsdk_guest_bind_cancel", "绑定第三方，点击以后绑定", "", "游客登录");
                                }
                            }

                            @Override
                            public void onConfirm() {
                                bindAccount(activity, null, new NdCallbackListener<NdUserInfo>() {
                                    @Override
                                    public void callback(int code, NdUserInfo userInfo) {
                                        if (listener != null) {
                                            if (code == 108) {
                                                listener.callback(-12, null);
                                            } else if (code == -12) {
                                                listener.callback(0, NdSdkFacade.getInstance().getUserInfo());
                                                if (userInfo != null && userInfo.isCacheLogin()) {
                                                    refreshSessionId(activity);
                                                }
                                            }
                                        }
                                    }
                                });
                                if (NdSdkFacade.getInstance().isGuestWithoutEmail()) {
                                    AnalyticsHelper.customEvent(activity, "ndsdk_guest_bind_ok", "绑定第三方，点击立即绑定", "", "游客登录");
                                }
                            }
                        });
                break;
            case NONE:
            default:
                // No policy applies, so the login finishes at once; for a cached user the session
                // id is refreshed afterwards.
                if (listener != null) {
                    listener.callback(0, NdSdkFacade.getInstance().getUserInfo());
                }
                if (NdSdkFacade.getInstance().getUserInfo() != null && NdSdkFacade.getInstance().getUserInfo().isCacheLogin()) {
                    refreshSessionId(activity);
                }
                break;
        }
    }

    public void onDestroy(Activity activity) {
        // Calls PayManager.onPause here; the pay SDK is destroyed only in onExit.
        PayManager.onPause(activity);

        ThirdPlatformManager.onDestroy(activity);
        ThirdShareManager.onDestroy(activity);
    }

    /**
     * Clears the in-memory user, the session entity and the saved user info. isCache also empties
     * the stored session id and releaseResource empties the saved token; e.g. a successful
     * refreshUserInfo passes isCache false and keeps the session id. The silent-login result,
     * third-platform login and heartbeat are reset every time.
     */
    public void logout(Context context, boolean releaseResource, boolean isCache) {
        if (userInfo != null) {
            userInfo.clear();
        }
        userInfo = null;
        if (isCache) {
            sessionId = "";
        }
        sessionEntity = null;

        DeviceUtils2.saveUserInfo(context, (JSONObject) null);
        if (releaseResource) {
            DeviceUtils2.saveToken(context, "");
        }
        getInstance().setSilenceGuestLoginResult(null);
        ThirdPlatformManager.logout();

        HeartbeatManager.getInstance().close();
    }

    /**
     * Hooks the application so the last resumed activity is remembered and SDK dialogs of a
     * destroyed activity are cleared. The Application is taken from an Activity, an Application,
     * or else the application context.
     */
    private void registerActivityLifecycle(Context context) {
        // ActivityLifecycleCallbacks exist from API 14 (ICE_CREAM_SANDWICH); below it nothing is
        // registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Application app;
            if (context instanceof Activity) {
                app = ((Activity) context).getApplication();
            } else if (context instanceof Application) {
                app = (Application) context;
            } else {
                app = (Application) context.getApplicationContext();
            }
            if (lifecycleCallbacks == null) {
                lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                    }

                    @Override
                    public void onActivityStarted(Activity activity) {

                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        currentActivity = activity;
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {

                    }

                    @Override
                    public void onActivityStopped(Activity activity) {

                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        DialogManager.clearByContext(activity);
                    }
                };
            }
            // Unregistering first keeps a repeated call from adding the same callbacks twice.
            app.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    /**
     * Changing the user always drops the bind-email entity so it cannot carry over from the
     * previous user.
     */
    public void setUserInfo(NdUserInfo userInfo) {
        this.userInfo = userInfo;
        setSessionEntity((com.nd.overseas.request.entity.BindEmailInfo) null);
    }

    public void setSessionEntity(com.nd.overseas.request.entity.BindEmailInfo sessionEntity) {
        this.sessionEntity = sessionEntity;
    }

    /**
     * Offered after a guest pays: later does nothing, bind opens the user center with the cancel
     * button hidden and ignores its answer.
     */
    private void showBindPayDialog(final Activity activity) {
        AccountDialogs.showConfirmDialog(activity, 0, Res.string.nd_alert_pay_content,
                Res.string.nd_pay_later_bind,
                Res.string.nd_pay_bind, new AlertCallback2() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        Map<String, String> extras = new HashMap<>();
                        extras.put("hideCancellButton", "1");
                        NdSdkFacade.getInstance().bindAccount(activity, extras, new NdCallbackListener<NdUserInfo>() {
                            @Override
                            public void callback(int i, NdUserInfo userInfo) {
                            }
                        });
                    }
                });
    }

    /**
     * Pays first and forwards every result to callback; only after Success is binding offered.
     * callback must not be null here.
     */
    private void payAfterBind(final Activity activity, final NdPayInfo payPointParam, final PayCallBack callback) {
        PayManager.startPayment(activity, payPointParam, new PayCallBack() {
            @Override
            public void onComplete(ChargeInfo chargeInfo, PayState payState, int i, String s) {
                callback.onComplete(chargeInfo, payState, i, s);
                if (PayState.Success == payState) {
                    showBindPayDialog(activity);
                }
            }
        });
    }

    /**
     * Maps a language name to its NdLanguage locale. An unknown or null name makes valueOf throw,
     * which yields the system default when autoSystem is true and null otherwise; with null,
     * setLanguage changes nothing.
     */
    public Locale getLocale2(String language, boolean autoSystem) {
        Locale locale = null;
        try {
            NdLanguage str = NdLanguage.valueOf(language);
            locale = str.getLocale();
        } catch (Exception e) {
            if (autoSystem) {
                locale = Locale.getDefault();
            }
        }
        return locale;
    }

    /**
     * Sets the new locale the way each API level supports it: setLocale from 17, plus a LocaleList
     * from 24, the public field before 17. Then it applies the result with the application display
     * metrics and tells the pay SDK.
     */
    public void setLanguage(Context context, String language, boolean autoSystem, String tag) throws Exception {
        Locale newLocale = getLocale2(language, autoSystem);
        if (newLocale == null)
            return;
        // A copy is edited so the live configuration changes only through updateConfiguration
        // below.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(newLocale);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                configuration.setLocales(new LocaleList(newLocale));
            }
        } else {
            configuration.locale = newLocale;
        }
        // Display metrics come from the application context, not the passed one.
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        context.getResources().updateConfiguration(configuration, dm);
        PayManager.setLanguage(context, newLocale);
        LogDebug.d("sjmy_lan", tag + ":setLanguage:" + language, context);
    }

    /**
     * Runs once on the UI thread from init. Resources and theme come first, then the debug flag,
     * lifecycle hooks, platforms, user reset, display, share and the third-login list. The
     * init-finish listener is set before loginOnceAsync, so it is in place when that callback
     * sends the notice.
     */
    private void initSdk(final Context context) {
        Res.init(context);
        ThemeRes.init(context, appInfo != null ? appInfo.getTheme() : null);
        //初始化链接 验证是否是debug模式
        DeviceUtils2.setDebug(context, appInfo != null ? appInfo.isDebug() : false);
        //注册生命周期
        registerActivityLifecycle(context);
        //注册第三方平台
        ThirdPlatformManager.init(context);
        //清除用户信息
        if (userInfo != null) {
            userInfo.clear();
        }

        userInfo = null;
        sessionEntity = null;
        initDisplay(context);//初始化显示状态

        //注册第三方分享
        ThirdShareManager.init(context);
        //初始化第三方登陆的平台
        initThirdLoginList(context);

        SdkCallbacks.setInitFinishListener(new OnInitFinishListener() {
            @Override
            public void onInitFinish() {
                // initFinished makes the bind-status query and analytics setup run at most once.
                if (initFinished)
                    return;
                initFinished = true;
                RequestFacade.queryBindStatus(context, new NdCallbackListener<Void>() {
                    @Override
                    public void callback(int i, Void aVoid) {
                        // The server's settings are in: analytics starts when they enable it.
                        AnalyticsHelper.init(context, appInfo != null && appInfo.isDebug());
                    }
                });
            }
        });

        LogDebug.d("", "init start", context);
        // This first session request ends init: its callback sends the init-finish notice whatever
        // its code.
        RequestFacade.loginOnceAsync(context, new NdCallbackListener<Void>() {
            @Override
            public void callback(int i, Void aVoid) {
                LogDebug.d("", "init end", context);
                SdkCallbacks.notifyInitFinish();

                // The silent guest login is tried only when no last-login info is stored.
                if (TextUtils.isEmpty(DeviceUtils2.getLastLoginInfo(context))) {
                    trySilenceGuestLogin(context);
                }
            }
        });
    }

    /**
     * Returns true on every call, repeats included. The app info check and initSdk run later on
     * the UI thread, so an invalid app info throws there rather than here, and appInfo may still
     * be null when this returns.
     */
    public boolean init(final Context context, final NdAppInfo appInfo, final NdCallbackListener<Void> listener) {
        if (initialized) {
            return true;
        }
        // Set before the UI task runs, so a second init, even straight away, returns true without
        // queueing a second task.
        initialized = true;
        this.context = context;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An invalid app info throws before appInfo is stored, leaving the facade without
                // app info while initialized stays true.
                if (appInfo.invalid()) {
                    throw new RuntimeException("init app info invalid,please check!");
                }
                NdSdkFacade.this.appInfo = appInfo;
                initSdk(context);
            }
        });
        return true;
    }

    /**
     * Logged in: fetches a web token with the given session id, then opens the web dialog with its
     * URL params and token. Logged out: appends the session id itself to the URL and opens it with
     * an empty token.
     */
    public void openCustomerCenter(final Activity activity, final String url, String sessionId, final NdCallbackListener<String> listener) {
        if (getInstance().isLoggedIn()) {
            DialogManager.showLoadingDialog(activity);
            RequestFacade.requestEmailCode(activity, sessionId, new NdCallbackListener<BindWebTokenResult>() {
                @Override
                public void callback(int code, BindWebTokenResult bindWebTokenResult) {
                    DialogManager.hideLoadingDialog();
                    if (code == 0 && bindWebTokenResult != null) {
                        AnalyticsHelper.customEvent(activity, "sdk_open_customer_center_success", "打开客服成功", "{\"isNewVersion\":false,\"isLogin\":true}", "Web页面");
                        // Picks & when the URL already has a query and ? otherwise; e.g. page?x=1
                        // becomes page?x=1&params, page becomes page?params.
                        String prev = url.contains("?") ? "&" : "?";
                        String newUrl = url + prev + bindWebTokenResult.getUrlParams();
                        DialogManager.showDialog(WebTokenDialog.class, activity,
                                new Class[]{String.class, String.class},
                                new Object[]{newUrl, bindWebTokenResult.getToken()});
                    } else {
                        // A failure shows the result text as a toast only when it is non-empty.
                        if (!TextUtils.isEmpty(getResult())) {
                            NdToast.showToast(activity, getResult());
                        }
                        AnalyticsHelper.customEvent(activity, "sdk_open_customer_center_fail", "打开客服失败", "{\"isNewVersion\":false,\"isLogin\":true,\"msg\":\"" + getResult() + "\"}", "Web页面");
                    }
                    // The listener gets the request code with an empty string in both outcomes.
                    if (listener != null) {
                        listener.setResult(getResult());
                        listener.callback(code, "");
                    }
                }
            });
        } else {
            AnalyticsHelper.customEvent(activity, "sdk_open_customer_center_success", "打开客服成功", "{\"isNewVersion\":false,\"isLogin\":false}", "Web页面");
            String prev = url.contains("?") ? "&" : "?";
            String newUrl = url + prev + sessionId;
            DialogManager.showDialog(WebTokenDialog.class, activity,
                    new Class[]{String.class, String.class},
                    new Object[]{newUrl, ""});
            if (listener != null) {
                listener.callback(0, "");
            }
        }
    }

    /**
     * Checks the session; on success it re-runs pay setup and reports true, on failure it reports
     * false, shows the result text and closes all SDK dialogs.
     */
    private void refreshSessionId(final Activity activity) {
        AnalyticsHelper.customEvent(activity, "ndsdk_refresh_session_id", "刷新SessionID", "", "登录");
        RequestFacade.checkSession(activity, new NdCallbackListener<Void>() {
            @Override
            public void callback(int i, Void aVoid) {
                if (i == 0) {
                    AnalyticsHelper.customEvent(activity, "ndsdk_refresh_session_id_success", "刷新SessionID成功", "", "登录");
                    Log.d("NDUnionGameSDK", "onSessionIdRefreshSuccess verifyUnionToken start...");
                    NdSdkFacade.getInstance().initPaySdk(activity);
                    SdkCallbacks.notifySessionIdRefresh(true);
                } else {
                    AnalyticsHelper.customEvent(activity, "ndsdk_refresh_session_id_fail", "刷新SessionID失败", "{\"errorMsg\":" + i + ",\"errorMsg\":\"" + getResult() + "\"}", "登录");
                    SdkCallbacks.notifySessionIdRefresh(false);
                    NdToast.showToast(activity, getResult());
                    DialogManager.clear();
                }
            }
        });
    }

    private void setSdkListener(final NdCallbackListener<Void> listener) {
        // The SET_CUSTOMER_CENTER_CALLBACK action stores its listener here in SdkCallbacks.
        SdkCallbacks.setNdCallbackListener(listener);
    }

    public void setPayParam(String appChannel) {
        // Passes appChannel to PayManager.setLogPath with the context stored by init.
        PayManager.setLogPath(context, appChannel);
    }

    /**
     * Every outcome goes through payCallback, which forwards to callback and logs Fail, Cancel and
     * Unpay as analytics exceptions with the order details. Logged-in users with an email or a
     * bound platform pay at once; email-less guests need isGuestPay and may see the link dialog
     * first.
     */
    public void pay(final Activity activity, final NdPayInfo payPointParam, final PayCallBack callback) {
        PayCallBack payCallback = new PayCallBack() {

            @Override
            public void onComplete(ChargeInfo chargeInfo, PayState state, int code, String message) {
                // The game's callback is optional here and runs before the analytics event.
                if (callback != null) {
                    callback.onComplete(chargeInfo, state, code, message);
                }
                Map<String, String> map = new HashMap<>();
                // payPointParam must not be null: its fields are read for every outcome.
                map.put("cooOrderId", payPointParam.getCooOrderSerial());
                map.put("productId", payPointParam.getProductId());
                map.put("productName", payPointParam.getProductName());
                // Amount is unit price times count, e.g. price 6 and count 3 give 18 before it
                // becomes text.
                map.put("amount", String.valueOf(payPointParam.getProductPrice() * payPointParam.getProductCount()));
                if (chargeInfo != null) {
                    map.put("orderId", chargeInfo.getOrderNo());
                }

                // Fail is logged with the value 1, Cancel and Unpay with 3; Success and any other
                // state send no event.
                if (state == PayState.Fail) {
                    AnalyticsHelper.exceptionEvent(activity, new Exception("支付失败\n" + code + "#" + message), 1, "支付", new JSONObject(map).toString());
                } else if (state == PayState.Cancel) {
                    AnalyticsHelper.exceptionEvent(activity, new Exception("支付取消\n" + code + "#" + message), 3, "支付", new JSONObject(map).toString());
                } else if (state == PayState.Unpay) {
                    AnalyticsHelper.exceptionEvent(activity, new Exception("未支付\n" + code + "#" + message), 3, "支付", new JSONObject(map).toString());
                }
            }
        };

        // Before init the pay fails with the not-logged-in text, as it does when no user is logged
        // in.
        if (getAppInfo() == null) {
            payCallback.onComplete(null, PayState.Fail, 0, LanguageUtils.getString(activity, Res.string.nd_error_pay_without_login));
            return;
        }
        boolean hasBind = userInfo != null
                && userInfo.getHasBindPlatformList() != null
                && !userInfo.getHasBindPlatformList().isEmpty();
        if (NdSdkFacade.getInstance().isLoggedIn()) {
            // Pays directly unless the user is an email-less guest with no bound platform.
            if (!NdSdkFacade.getInstance().isGuestWithoutEmail() || hasBind) {
                PayManager.startPayment(activity, payPointParam, payCallback);
            } else {
                // Guests may pay only when app info allows it; the confirm dialog is optional and
                // skipping it goes straight to payAfterBind.
                if (NdSdkFacade.getInstance().getAppInfo().isGuestPay()) {
                    if (NdSdkFacade.getInstance().getAppInfo().isShowGuestPayConfirmDialog()) {
                        showLinkAccountDialog(activity, payPointParam, payCallback);
                    } else {
                        payAfterBind(activity, payPointParam, payCallback);
                    }
                } else {
                    payCallback.onComplete(null, PayState.Fail, 0, LanguageUtils.getString(activity, Res.string.nd_error_pay_with_guest));
                }
            }
        } else {
            payCallback.onComplete(null, PayState.Fail, 0, LanguageUtils.getString(activity, Res.string.nd_error_pay_without_login));
        }
    }

    /**
     * 退出sdk
     */
    public void onExit(Activity activity) {
        // Closes the heartbeat and destroys the pay SDK; login state stays in memory.
        HeartbeatManager.getInstance().close();
        PayManager.destroy(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Each result is passed to the login-platform manager, pay, the share manager and then the
        // current SDK dialog if one is shown.
        ThirdPlatformManager.onActivityResult(activity, requestCode, resultCode, data);
        PayManager.handleActivityResult(activity, requestCode, resultCode, data);
        ThirdShareManager.onActivityResult(activity, requestCode, resultCode, data);
        BaseDialog dialog = DialogManager.getCurrent();
        if (dialog != null) {
            dialog.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Re-applies the stored language after a system change, falling back to the system locale;
     * errors are dropped as in onResume.
     */
    public void onConfigurationChanged(Context applicationContext, Configuration newConfig) {
        String language = DeviceUtils2.getLanguage(applicationContext);
        try {
            NdSdkFacade.getInstance().setLanguage(applicationContext, language, true, "onConfigurationChanged");
        } catch (Exception e) {
        }
    }

    /**
     * Logs a share start with 0 and one end event: 1 on success, -1 on terminate, cancel or error.
     * Answers the listener with 0, -12, -15 or -1, so listener must not be null.
     */
    public void shareText(Activity activity, Share platformId, final String text, final NdCallbackListener<String> listener) {
        final Activity fActivity = activity;
        final Share platformId_final = platformId;
        AnalyticsHelper.uploadShareEvent(activity, platformId.ordinal(), 0);
        ThirdPlatformManager.shareText(activity, platformId, text, new ThirdShareCallback() {
            @Override
            public void onTerminate() {
                listener.callback(-15, null);
                AnalyticsHelper.uploadShareEvent(fActivity, platformId_final.ordinal(), -1);
            }

            @Override
            public void onCancel() {
                listener.callback(-12, null);
                AnalyticsHelper.uploadShareEvent(fActivity, platformId_final.ordinal(), -1);
            }

            @Override
            public void onError(int type, String errorMessage, String platform) {
                // The toast text comes from ShareError for the error type; errorMessage and
                // platform are not shown.
                NdToast.showToast(fActivity, ShareError.getErrorDesc(fActivity, type));
                listener.callback(-1, null);
                AnalyticsHelper.uploadShareEvent(fActivity, platformId_final.ordinal(), -1);
            }

            @Override
            public void onSuccess() {
                listener.callback(0, null);
                AnalyticsHelper.uploadShareEvent(fActivity, platformId_final.ordinal(), 1);
            }

            @Override
            public void onCloseLoadingOnly() {
            }
        });
    }

    /**
     * Same start and end events and answer codes as shareText; caption, content, photo Uri and url
     * are passed through unchanged.
     */
    public void shareWithUri(Activity activity, Share platformId, final String caption, final String content, Uri photoUri, final String url, final NdCallbackListener<String> listener) {
        final Activity fActivity = activity;
        final Share platformId_final = platformId;
        AnalyticsHelper.uploadShareEvent(activity, platformId.ordinal(), 0);
        ThirdPlatformManager.shareWithUri(activity, platformId, caption, content, photoUri, url, new ThirdShareCallback() {
            @Override
            public void onTerminate() {
                listener.callback(-15, null);
                AnalyticsHelper.uploadShareEvent(fActivity, platformId_final.ordinal(), -1);
            }

            @Override
            public void onCancel() {
                listener.callback(-12, null);
                AnalyticsHelper.uploadShareEvent(fActivity, platformId_final.ordinal(), -1);
            }

            @Override
            public void onError(int type, String errorMessage, String platform) {
                NdToast.showToast(fActivity, ShareError.getErrorDesc(fActivity, type));
                listener.callback(-1, null);
                AnalyticsHelper.uploadShareEvent(fActivity, platformId_final.ordinal(), -1);
            }

            @Override
            public void onSuccess() {
                listener.callback(0, null);
                AnalyticsHelper.uploadShareEvent(fActivity, platformId_final.ordinal(), 1);
            }

            @Override
            public void onCloseLoadingOnly() {
            }
        });
    }

    /**
     * Same events and answer codes as shareText, sharing only the photo Uri.
     */
    public void shareImage(Activity activity, Share platformId, Uri photoUri, final NdCallbackListener<String> listener) {
        final Activity fActivity = activity;
        final Share platformId_final = platformId;
        AnalyticsHelper.uploadShareEvent(activity, platformId.ordinal(), 0);
        ThirdPlatformManager.shareImage(activity, platformId, photoUri, new ThirdShareCallback() {
            @Override
            public void onTerminate() {
                listener.callback(-15, null);
                AnalyticsHelper.uploadShareEvent(fActivity, platformId_final.ordinal(), -1);
            }

            @Override
            public void onCancel() {
                listener.callback(-12, null);
                AnalyticsHelper.uploadShareEvent(fActivity, platformId_final.ordinal(), -1);
            }

            @Override
            public void onError(int type, String errorMessage, String platform) {
                NdToast.showToast(fActivity, ShareError.getErrorDesc(fActivity, type));
                listener.callback(-1, null);
                AnalyticsHelper.uploadShareEvent(fActivity, platformId_final.ordinal(), -1);
            }

            @Override
            public void onSuccess() {
                listener.callback(0, null);
                AnalyticsHelper.uploadShareEvent(fActivity, platformId_final.ordinal(), 1);
            }

            @Override
            public void onCloseLoadingOnly() {
            }
        });
    }

    /**
     * Dispatches on the intent action; most actions go to the LoginListener singleton with the
     * context, intent and listener each needs, and some also get the current userInfo,
     * sessionEntity or appInfo. Unknown actions do nothing and never call the listener. A null
     * action throws, as a switch on a null String does.
     */
    public <T> void handleAction(Context context, Intent intent, NdCallbackListener<T> callbackListener) {
        switch (intent.getAction()) {
            //切换登陆平台
            case "SET_MAIN_LOGIN_TYPE":
                LoginListener.getInstance().setMainLoginType(intent, callbackListener);
                break;
            //打开三方平台简介
            case "OPEN_THIRD_PLATFORM_INFO":
                LoginListener.getInstance().openThirdPlatformInfo(context, intent, callbackListener);
                break;
            //查询支持三方平台简介显示列表
            case "GET_USER_CENTER_SUPPORT_THIRD_PLATFORM_LIST":
                // The raw casts let the generic listener reach methods that take a differently
                // typed listener.
                LoginListener.getInstance().getUserCenterSupportThirdPlatformList(context, intent, (NdCallbackListener) callbackListener);
                break;
            case "OPEN_THIRD_PLATFORM_INFO_V2":
                LoginListener.getInstance().openThirdPlatformInfoV2(context, intent, callbackListener);
                break;
            case "BIND_THIRD_PLATFORM": {
                LoginListener.getInstance().bindThirdPlatform(context, intent, (NdCallbackListener) callbackListener);
                break;
            }
            case "OPEN_ACCOUNT_CANCELLATION": {
                LoginListener.getInstance().openAccountCancellation(context, intent, callbackListener);
                break;
            }
            //显示注销用户
            case "OPEN_USER_CENTER_ACCOUNT_CANCELLATION": {
                LoginListener.getInstance().openUserCenterAccountCancellation(context, intent, (NdCallbackListener) callbackListener);
                break;
            }
            //设置语言
            case "SET_LANGUAGE": {
                LoginListener.getInstance().setLanguage(context, intent, callbackListener);
                break;
            }
            //获取语言
            case "GET_LANGUAGE": {
                LoginListener.getInstance().getLanguage(context, callbackListener);
                break;
            }
            //打开绑定邮件
            case "OPEN_BIND_EMAIL": {
                LoginListener.getInstance().openBindEmail(context, callbackListener);
                break;
            }
            case "SET_UNIAPPID": {
                LoginListener.getInstance().setUniAppId(context, intent, callbackListener);
                break;
            }
            //关闭所有弹窗
            case "CLOSE_SDK_ALL_DIALOG": {
                LoginListener.getInstance().closeAllDialogs();
                break;
            }
            //设置全局分析回调事件监听
            case "SET_ANALY_EVENT_LISTENER":
                LoginListener.getInstance().setAnalyticsEventListener(callbackListener);
                break;
            //打开更多用户信息
            case "ACTION_MORE_USER_INFO": {
                // Passes the current user, which is null when logged out.
                LoginListener.getInstance().getMoreUserInfo(callbackListener, userInfo);
                break;
            }
            //绑定手机
            case "OPEN_BIND_PHONE": {
                LoginListener.getInstance().openBindPhone(context, intent, callbackListener);
                break;
            }
            case "SET_THIRD_LOGIN_TIME_OUT": {
                LoginListener.getInstance().setThirdLoginTimeout(context, intent, callbackListener);
                break;
            }
            case "GET_HAS_BIND_THIRD_PLATFORM_LIST": {
                LoginListener.getInstance().getHasBindThirdPlatformList(context, userInfo, callbackListener);
                break;
            }
            case "SET_DEFAULT_GUEST_LOGIN": {
                LoginListener.getInstance().setDefaultGuestLogin(context, intent, callbackListener);
                break;
            }
            case "GET_PRODUCT_DETAILS": {
                LoginListener.getInstance().getProductDetails(context, intent, callbackListener);
                break;
            }
            case "SHOW_ALERT_DIALOG": {
                LoginListener.getInstance().showAlertDialog(context, intent, callbackListener);
                break;
            }
            case "SHOW_CONFIRM_DIALOG": {
                LoginListener.getInstance().showConfirmDialog(context, intent, callbackListener);
                break;
            }
            case "UPLOAD_CUSTOM_PROFILE_PHOTO":
                LoginListener.getInstance().uploadCustomProfilePhoto(context, callbackListener);
                break;
            case "GET_BIND_PHONE_INFO":
                LoginListener.getInstance().getBindPhoneInfo(context, intent, callbackListener);
                break;
            case "OPEN_BIND_THIRD_PLATFORM_DIALOG":
                LoginListener.getInstance().openBindThirdPlatformDialog(context, intent, callbackListener);
                break;
            case "OPEN_BIND_THIRD_PLATFORM_DIALOG_V2":
                LoginListener.getInstance().openBindThirdPlatformDialogV2(context, intent, callbackListener);
                break;
            case "GET_BIND_EMAIL_INFO":
                LoginListener.getInstance().getBindEmailInfo(context, userInfo, sessionEntity, callbackListener);
                break;
            case "OPEN_ACCOUNT_CENTER_PAGE":
                LoginListener.getInstance().openAccountCenterPage(context, intent, callbackListener);
                break;
            case "OPEN_ACCOUNT_CENTER_WEB_V2":
                LoginListener.getInstance().openAccountCenterWebV2(context, intent, (NdCallbackListener) callbackListener);
                break;
            case "OPEN_CUSTOMER_CENTER_WEB_V2":
                LoginListener.getInstance().openCustomerCenterWebV2(context, intent, (NdCallbackListener) callbackListener);
                break;
            case "OPEN_GAME_END_USER_AGREEMENT_WEB":
                LoginListener.getInstance().openGameEndUserAgreementWeb(context, intent, (NdCallbackListener) callbackListener);
                break;
            case "GET_GAME_END_USER_AGREEMENT_URL":
                LoginListener.getInstance().getGameEndUserAgreementUrl(context, intent, (NdCallbackListener) callbackListener);
                break;
            case "UNBIND_THIRD_PLATFORM":
                LoginListener.getInstance().unbindThirdPlatform(context, intent, (NdCallbackListener) callbackListener);
                break;
            case "SET_FORGET_PWD_URL":
                LoginListener.getInstance().setForgetPwdUrl(intent, callbackListener);
                break;
            case "GET_THIRD_FACEBOOK_FRIENDS":
                LoginListener.getInstance().getThirdFacebookFriends(context, callbackListener);
                break;
            case "GET_THIRD_FACEBOOK_PHOTO":
                LoginListener.getInstance().getThirdFacebookPhoto(context, intent, callbackListener);
                break;
            case "UPDATE_THIRD_FACEBOOK_PHOTO":
                LoginListener.getInstance().updateThirdFacebookPhoto(context, appInfo, callbackListener);
                break;
            case "SET_PAY_SUCCESS_LISTENER":
                LoginListener.getInstance().setPaySuccessListener(callbackListener);
                break;
            case "SET_OPEN_USER_CENTER_LISTENER":
                // These two actions are handled here rather than in LoginListener: one stores the
                // open-user-center listener, the other the customer-center callback.
                setOpenUserCenterListener((NdCallbackListener) callbackListener);
                break;
            case "SET_CUSTOMER_CENTER_CALLBACK":
                setSdkListener((NdCallbackListener) callbackListener);
                break;
            default:
                break;
        }
    }

    public void setLoginChannel(String loginChannel) {
        this.loginChannel = loginChannel;
    }

    public void setSilenceGuestLoginResult(SilenceGuestLoginResult silenceLoginResult) {
        this.silenceLoginResult = silenceLoginResult;
    }

    public void setDeviceIds(String uniFlag, String device) {
        // Ignored before init; uniFlag becomes the uni device id and device the device identifier.
        if (appInfo != null) {
            appInfo.setUniDeviceId(uniFlag);
            appInfo.setDeviceIdentifier(device);
        }
    }
}
