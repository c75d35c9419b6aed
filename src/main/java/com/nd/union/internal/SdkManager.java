/*
 * Gives the game one entry point for the channel SDK: a single shared object that forwards every
 * IGameSDK call to an implementation created by reflection from a fixed class name. Most
 * user-facing calls are posted to the UI thread. They wrap the caller's callback so that the
 * message and error codes set by the implementation are copied over before the result is
 * delivered, and they report -2 with a message when no implementation could be loaded. The shared
 * state is the implementation, the config handed to onAppCreate, the debug flag, and the static
 * sdkInited flag, which only doInit's result callback sets. The expected order is onAppCreate with
 * a config (so the components see its keys), then init, then login or switchAccount; when the V3
 * API is active, these last two refuse until init has reported 0.
 */
package com.nd.union.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.Tq.CQ2ClientAndroid.R;
import com.nd.device.DeviceCallback;
import com.nd.device.NdDeviceUtils;
import com.nd.union.IGameSDK;
import com.nd.union.UnionCallback;
import com.nd.union.UnionConfig;
import com.nd.union.analy.AnalyHelper;
import com.nd.union.component.ComponentManager;
import com.nd.union.firebse.FirebaseHelper;
import com.nd.union.model.UnionPayInfo;
import com.nd.union.model.UnionUserInfo;
import com.nd.union.mvp.manager.DialogManager;
import com.nd.union.mvp.view.BaseDialog;
import com.nd.union.request.UnionRequest;
import com.nd.union.request.UnionRequestV3;
import com.nd.union.request.UnionTokenManager;
import com.nd.union.util.ChannelConfigManager;
import com.nd.union.util.ChannelSdkInfoManager;
import com.nd.union.util.ExtraActionManager;
import com.nd.union.util.LanguageUtil;
import com.nd.union.util.LogUtils;
import com.nd.union.util.SdkPreferences;
import com.nd.union.util.ThreadUtils;
import com.nd.union.util.TransactionId;
import com.nd.union.util.UnionTool;

import java.util.Map;

public class SdkManager implements IGameSDK {

    /**
     * Volatile, so the double-checked creation in getInstance hands other threads a fully built
     * object.
     */
    private static volatile SdkManager instance;
    /**
     * Holds the debug flag while no implementation exists; isDebug falls back to it, and doInit
     * pushes it to the implementation before each init call.
     */
    private boolean debug;

    private SdkManager() {
    }
    /**
     * Created by loadImpl and left null when the class cannot be loaded. Many forwarding methods
     * read this field directly instead of calling loadImpl, so they return null or false, or do
     * nothing, until some earlier call such as onAppAttachBaseContext, onAppCreate or init has
     * loaded it.
     */
    private IGameSDK impl;
    /**
     * Set before any component is started, so initComponents runs its body at most once, even if a
     * later step in it throws.
     */
    protected boolean componentsInited = false;
    /**
     * Builds the implementation with its no-argument constructor, checking impl again under a lock
     * on this object so that concurrent callers create it once. Any failure is logged as a warning
     * and null is returned; impl stays null, so the next call tries again. The context argument is
     * not used.
     */
    final IGameSDK loadImpl(Context context) {
        if (impl == null) {
            synchronized (this) {
                if (impl == null) {
                    try {
                        Class clz = Class.forName("com.nd.union.impl.GameSDKImpl");
                        impl = (IGameSDK) clz.newInstance();
                    } catch (Exception e) {

                        LogUtils.w("load com.nd.union.impl.GameSDKImpl fail：" + e.getMessage());
                    }
                }
            }
        }
        return impl;
    }

    /**
     * Double-checked creation under the class lock; the private constructor makes this the only
     * way to obtain the object.
     */
    public static SdkManager getInstance() {
        if (instance == null) {
            synchronized (SdkManager.class) {
                if (instance == null) {
                    instance = new SdkManager();
                }
            }
        }

        return instance;
    }

    /**
     * Becomes true once the implementation's init has been started; together with sdkInited it
     * decides in doInit whether init is run again.
     */
    private boolean initCalled;
    /**
     * Last caller callback given to login or switchAccount; this class writes it but never reads
     * it.
     */
    private UnionCallback loginCallback;

    @Override
    public void charge(final Context context, final UnionPayInfo payInfo, final UnionCallback callback) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The returned user info is discarded here.
                getUserInfo();
                IGameSDK gameSDK = loadImpl(context);
                if (gameSDK == null) {
                    callback.setMessage("sdk channel implementation not found");
                    callback.callback(-2, null);
                } else {
                    UnionCallback unionCallback = new UnionCallback<String>() {

                        @Override
                        public void callback(int resultCode, String message) {
                            if (callback != null) {
                                // The implementation sets codes and message on the wrapper, not on
                                // the caller's object, so they must be copied before the result is
                                // forwarded.
                                callback.setErrorCode(getResultCode(), getUnionErrorCode());
                                callback.setMessage(getMessage());
                                callback.callback(resultCode, message);
                            }
                        }
                    };

                    gameSDK.charge(context, payInfo, unionCallback);
                }
            }
        });
    }

    @Override
    public void checkLoginAccess(Context context, UnionUserInfo userInfo, int resultCode,
                                 boolean webPage, UnionCallback callback) {
        // Runs on the calling thread. When no implementation loads, this does nothing and the
        // callback is never invoked.
        IGameSDK gameSDK = loadImpl(context);
        if (gameSDK != null) {
            gameSDK.checkLoginAccess(context, userInfo, resultCode, webPage, callback);
        }
    }

    /**
     * Synchronized and guarded by componentsInited. The helpers start first, then the device-token
     * trigger, then four component init messages that share one Bundle. That Bundle carries the
     * config keys only if onAppCreate with a UnionConfig stored a config before the first call;
     * otherwise it is empty. A config set after this has run never reaches the components.
     */
    protected synchronized void initComponents(Context context) {
        if (componentsInited) {
            return;
        }
        componentsInited = true;
        FirebaseHelper.init(context);
        // ComponentManager is initialised here, before triggerDeviceToken and the messages below
        // make use of it.
        ComponentManager.getInstance().init(context);
        ExtraActionManager.init(context);
        triggerDeviceToken(context);

        Bundle initBundle = new Bundle();
        // With no config, the keys are simply absent from the Bundle; the messages are sent
        // anyway.
        if (config != null) {
            initBundle.putString("appsflyerKey", config.getAppsflyerKey());
            initBundle.putString("appsflyerUserId", config.getAppsflyerUserId());
            initBundle.putString("adjustAppToken", config.getAdjustAppToken());

        }
        // 初始化appsflyer
        ComponentManager.getInstance().sendComponentMessage(context, "initAppsflyer", initBundle, null);
        // 初始化adjust 统计
        ComponentManager.getInstance().sendComponentMessage(context, "initAdjust", initBundle, null);
        // 初始化bugly
        ComponentManager.getInstance().sendComponentMessage(context, "initBugly", initBundle, null);
        // 初始化aibridge
        ComponentManager.getInstance().sendComponentMessage(context, "initAirbridge", initBundle, null);
    }

    public boolean isV3Api() {
        return UnionRequest.isV3Api();
    }

    @Override
    public void executeUnionCallbackListener(int resultCode, String msg) {
        if (impl != null) {
            impl.executeUnionCallbackListener(resultCode, msg);
        }
    }

    /**
     * Static and package-visible. It is set only in doInit's result callback: true for result 0,
     * false for anything else. When the V3 API is active, login and switchAccount refuse while it
     * is false.
     */
    static boolean sdkInited = false;

    @Override
    public void exitGame(final Context context, final UnionCallback callback) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final IGameSDK gameSDK = loadImpl(context);
                UnionCallback unionCallback = new UnionCallback<Boolean>() {
                    @Override
                    public void callback(int resultCode, Boolean show) {
                        if (callback != null) {
                            callback.setMessage(getMessage());
                            callback.setErrorCode(getResultCode(), getUnionErrorCode());
                            callback.callback(resultCode, show);
                        }
                        AnalyHelper.logOnExitGame(context, "{}");
                    }

                };
                if (gameSDK == null) {
                    unionCallback.setMessage("sdk channel implementation not found");
                    unionCallback.callback(-2, null);
                } else {
                    gameSDK.exitGame(context, unionCallback);
                }
            }
        });

    }

    @Override
    public boolean extraAction(final Context context, final Intent intent, final UnionCallback callback) {

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                intent.getAction();
                UnionCallback cb = new UnionCallback() {
                    public void callback(int resultCode, final Object msg) {
                        if (callback != null) {
                            // For results 2 and 1002, the current user info and the original code
                            // go through checkLoginAccess before the caller hears anything. The
                            // caller then receives the user info's toString() form instead of the
                            // implementation's message object.
                            if (resultCode == 2 || resultCode == 1002) {
                                try {
                                    checkLoginAccess(context, getUserInfo(), resultCode, false, new UnionCallback<UnionUserInfo>() {
                                        @Override
                                        public void callback(int resultCode, UnionUserInfo turnData) {
                                            if (callback != null) {
                                                callback.setErrorCode(getResultCode(), getUnionErrorCode());
                                                callback.setMessage(getMessage());
                                                callback.callback(resultCode, turnData.toString());
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (callback != null) {
                                        callback.setMessage(getMessage());
                                        callback.setErrorCode(getResultCode(), getUnionErrorCode());
                                        callback.callback(-2, null);
                                    }
                                }
                            } else {
                                // Any other result code is passed through unchanged, together with
                                // its object.
                                callback.setErrorCode(getResultCode(), getUnionErrorCode());
                                callback.setMessage(getMessage());
                                callback.callback(resultCode, msg);
                            }

                        }
                    }
                };

                IGameSDK gameSDK = loadImpl(context);
                if (gameSDK == null) {
                    cb.setMessage("sdk channel implementation not found");
                    cb.callback(-2, null);
                } else {
                    gameSDK.extraAction(context, intent, cb);
                }
            }
        });
        return false;

    }

    @Override
    public String getAppId() {
        if (impl != null) {
            return impl.getAppId();
        }
        return null;
    }

    @Override
    public Context getContext() {
        if (impl != null) {
            return impl.getContext();
        }
        return null;
    }

    @Override
    public UnionCallback getLoginSuccessListener(Context context, UnionCallback unionCallback) {
        final IGameSDK gameSDK = loadImpl(context);
        if (gameSDK != null) {
            return gameSDK.getLoginSuccessListener(context, unionCallback);
        }
        return null;
    }

    @Override
    public String getLoginTransId() {
        UnionUserInfo userInfo = getUserInfo();
        if (userInfo != null) {
            return userInfo.loginTransId;
        }
        if (impl != null) {
            return impl.getLoginTransId();
        }
        return null;
    }

    @Override
    public String getPlatformId() {
        if (impl != null) {
            return impl.getPlatformId();
        }
        return null;
    }

    @Override
    public String getSdkVersion(Context context) {
        if (impl != null) {
            return impl.getSdkVersion(context);
        }
        // Without an implementation, the version comes from ChannelSdkInfoManager, so init can
        // still send it to the hotfix component.
        return ChannelSdkInfoManager.getInstance().getSdkVersion(context);
    }

    @Override
    public String getSubChannel() {
        if (impl != null) {
            return impl.getSubChannel();
        }
        return null;
    }

    @Override
    public String getUniAppId() {
        if (impl != null) {
            return impl.getUniAppId();
        }
        return null;
    }

    @Override
    public UnionUserInfo getUserInfo() {
        if (impl != null) {
            return impl.getUserInfo();
        }
        return null;
    }

    @Override
    public void init(final Context context, final UnionCallback callback) {
        if (!ComponentManager.getInstance().checkComponent("com.nd.union.component.hotfix.HotFixComponent")) {
            doInit(context, callback);
            return;
        }
        Bundle bundle = new Bundle();

        // Works out to debug OR the configured value: with debug false and the channel config
        // saying true, the Bundle gets true.
        bundle.putBoolean("debug", debug ? debug : ChannelConfigManager.getInstance()
                .readDebug(context));
        bundle.putString("sdkVersion", getSdkVersion(context));
        ComponentManager.getInstance().sendComponentMessage(context, "intHotFix", bundle, new UnionCallback<String>() {
            @Override
            public void callback(int resultCode, String result) {
                ChannelConfigManager.getInstance().updateConfig(context);
                doInit(context, callback);
            }
        });
    }

    @Override
    public boolean isDebug() {
        if (impl != null) {
            return impl.isDebug();
        }
        return debug;
    }

    @Override
    public boolean isNdChannel() {
        if (impl != null) {
            return impl.isNdChannel();
        }
        return false;
    }

    @Override
    public void login(final Context context, final UnionCallback callback) {
        if (!"1090".equals(getPlatformId())){
            TransactionId.generateLoginTransId(context);
        }
        LogUtils.d("SDKManager login start!!!");
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With the V3 API active, login is refused with a localized message until doInit
                // has reported success.
                if (UnionRequest.isV3Api() && !sdkInited) {
                    if (callback != null) {
                        callback.setMessage(LanguageUtil.getString(context, R.string.nd_union_login_error_uninited));
                        callback.callback(-2, null);
                    }
                    return;
                }

                IGameSDK gameSDK = loadImpl(context);
                if (gameSDK == null) {
                    callback.setMessage("sdk channel implementation not found");
                    callback.callback(-2, null);
                } else {
                    // Casts the context, so this path needs an Activity.
                    DialogManager.showMaskDialog((Activity) context);
                    LogUtils.d("SDKManager login");
                    UnionCallback unionCallback = getLoginSuccessListener(context, callback);
                    // The caller's callback reaches the implementation only through the listener
                    // returned by getLoginSuccessListener.
                    gameSDK.login(context, unionCallback);
                    loginCallback = callback;
                    AnalyHelper.logLogin(context, "{}");
                }
            }
        });
    }

    @Override
    public void login(final Context context, final Bundle bundle, final UnionCallback callback) {
        if (!"1090".equals(getPlatformId())){
            TransactionId.generateLoginTransId(context);
        }
        LogUtils.d("SDKManager login start!!!");
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (UnionRequest.isV3Api() && !sdkInited) {
                    if (callback != null) {
                        callback.setMessage(LanguageUtil.getString(context, R.string.nd_union_login_error_uninited));
                        callback.callback(-2, null);
                    }
                    return;
                }

                IGameSDK gameSDK = loadImpl(context);
                if (gameSDK == null) {
                    callback.setMessage("sdk channel implementation not found");
                    callback.callback(-2, null);
                } else {
                    DialogManager.showMaskDialog((Activity) context);
                    LogUtils.d("SDKManager login");
                    UnionCallback unionCallback = getLoginSuccessListener(context, callback);
                    gameSDK.login(context, bundle, unionCallback);
                    loginCallback = callback;
                    AnalyHelper.logLogin(context, "{}");
                }
            }
        });
    }

    @Override
    public void logout(Context context) {
        logout(context, null);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (impl != null) {
            impl.onActivityResult(activity, requestCode, resultCode, data);
        }
        BaseDialog baseDialog = DialogManager.getCurrent();
        if (baseDialog != null) {
            baseDialog.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onAppAttachBaseContext(Context newbase) {
        loadImpl(newbase);
        if (impl != null) {
            impl.onAppAttachBaseContext(newbase);
        }
    }

    @Override
    public void onAppCreate(Context context) {
        initComponents(context);
        IGameSDK loadImpl = loadImpl(context);
        if (loadImpl != null) {
            loadImpl.onAppCreate(context);
        }
    }

    @Override
    public void onAppTerminate(Context context) {
        if (impl != null) {
            impl.onAppTerminate(context);
        }
    }

    @Override
    public void onBackPressed(Activity activity) {
        if (impl != null) {
            impl.onBackPressed(activity);
        }
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        if (impl != null) {
            impl.onConfigurationChanged(activity, newConfig);
        }
    }

    @Override
    public void onCreate(Activity activity, Bundle bundle) {
        if (impl != null) {
            impl.onCreate(activity, bundle);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (impl != null) {
            impl.onDestroy(activity);
        }
    }

    @Override
    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent evnet) {
        if (impl != null) {
            return impl.onKeyDown(activity, keyCode, evnet);
        }
        return false;
    }

    @Override
    public void onLowMemory() {
        if (impl != null) {
            impl.onLowMemory();
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        if (impl != null) {
            impl.onNewIntent(activity, intent);
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (impl != null) {
            impl.onPause(activity);
        }
    }

    @Override
    public void onRequestPermissionResult(Activity activity, int requestCode,
                                          String[] permissions, int[] grantResults) {
        if (impl != null) {
            impl.onRequestPermissionResult(activity, requestCode, permissions, grantResults);
        }

    }

    @Override
    public void onRestart(Activity activity) {
        if (impl != null) {
            impl.onRestart(activity);
        }
    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        if (impl != null) {
            impl.onRestoreInstanceState(activity, savedInstanceState);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (impl != null) {
            impl.onResume(activity);
        }
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        if (impl != null) {
            impl.onSaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onStart(Activity activity) {
        if (impl != null) {
            impl.onStart(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (impl != null) {
            impl.onStop(activity);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        if (impl != null) {
            impl.onTrimMemory(level);
        }
    }

    @Override
    public void sendMessage(final Context context, final String key, final Bundle bundle, final UnionCallback callback) {

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnionCallback unionCallback = new UnionCallback() {

                    @Override
                    public void callback(int resultCode, Object result) {
                        if (callback != null) {
                            callback.setErrorCode(getResultCode(), getUnionErrorCode());
                            callback.setMessage(getMessage());
                            callback.callback(resultCode, result);
                        }
                    }
                };
                IGameSDK gameSDK = loadImpl(context);
                if (gameSDK == null) {
                    ComponentManager.getInstance().sendComponentMessage(context, key, bundle, unionCallback);
                } else {
                    gameSDK.sendMessage(context, key, bundle, unionCallback);
                }

            }
        });
    }

    @Override
    public void setDebug(boolean debug) {
        this.debug = debug;
        if (impl != null) {
            impl.setDebug(debug);
        }
    }

    @Override
    public void switchAccount(final Context context, final UnionCallback callback) {
        if (!"1090".equals(getPlatformId())){
            TransactionId.generateLoginTransId(context);
        }

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (UnionRequest.isV3Api() && !sdkInited) {
                    if (callback != null) {
                        callback.setMessage(LanguageUtil.getString(context, R.string.nd_union_login_error_uninited));
                        callback.callback(-2, null);
                    }
                    return;
                }
                IGameSDK gameSDK = loadImpl(context);
                if (gameSDK != null) {
                    DialogManager.showMaskDialog((Activity) context);
                    UnionCallback unionCallback = getLoginSuccessListener(context, callback);
                    loginCallback = callback;
                    gameSDK.switchAccount(context, unionCallback);
                    AnalyHelper.logSwitchAccount(context, "{}");
                } else if (callback != null) {
                    callback.setMessage("sdk channel implementation not found");
                    callback.callback(-2, null);
                }
            }
        });

    }

    @Override
    public void trackEvent(final Context context, final String eventName, final Bundle param) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                IGameSDK gameSDK = loadImpl(context);
                if (gameSDK != null) {
                    gameSDK.trackEvent(context, eventName, param);
                    String accountId = "";
                    if (getUserInfo() != null) {
                        accountId = getUserInfo().accountId;
                    }
                    AnalyHelper.logTrackEvent(context, accountId, eventName, param);
                }
            }
        });

    }

    @Override
    public void trackEventWithNd(final Context context, final String eventName, final Bundle param) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IGameSDK gameSDK = loadImpl(context);
                if (gameSDK != null) {
                    gameSDK.trackEventWithNd(context, eventName, param);
                }
            }
        });

    }

    @Override
    public void logout(final Context context, final UnionCallback callback) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnionTokenManager.getInstance().clean();

                IGameSDK gameSDK = loadImpl(context);
                if (gameSDK != null) {
                    AnalyHelper.logLogout(context, "{}");
                    SdkPreferences.setUnionUserInfo(context, null);
                    gameSDK.logout(context, callback);
                } else if (callback != null) {
                    callback.setMessage("sdk channel implementation not found");
                    callback.callback(-2, null);
                }
            }
        });

    }

    /**
     * Set only by onAppCreate with a UnionConfig; read by initComponents and getConfig.
     */
    private UnionConfig config;

    @Override
    public void onAppCreate(Context context, UnionConfig unionConfig) {
        this.config = unionConfig;
        initComponents(context);
        IGameSDK gameSDK = loadImpl(context);
        if (gameSDK != null) {
            gameSDK.onAppCreate(context, unionConfig);
        }
    }

    /**
     * A null callback throws a RuntimeException before anything else happens. Components are
     * started here if no onAppCreate did it, and failures are logged rather than thrown. The
     * result is then delivered through a wrapper that updates sdkInited.
     */
    private void doInit(final Context context, final UnionCallback callback) {
        if (callback == null) {
            throw new RuntimeException("init callback should not be null");
        }

        if (!componentsInited) {
            try {
                // Uses the application context, since the components outlive the calling Activity.
                initComponents(context.getApplicationContext());
            } catch (Exception e) {
                LogUtils.w("do Init initComponent e:" + e.getMessage());
            }
        }

        // If reading closeInitLoading fails, it counts as false, so the loading dialog is shown.
        boolean tempCheck = false;
        try {
            tempCheck = ChannelConfigManager.getInstance().optBoolean(context,
                    "closeInitLoading", false);
        } catch (Exception e) {

        }
        final boolean closeLoading = tempCheck;

        // Re-posts to the UI thread, so dialog hiding and the caller's callback run there
        // whichever thread the implementation reports from.
        final UnionCallback callback2 = new UnionCallback<Void>() {
            @Override
            public void callback(final int resultCode, final Void nothing) {
                ThreadUtils.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (!closeLoading) {
                            DialogManager.hideLoadingDialog();
                        }
                        // The mask dialog is always hidden; the loading dialog only if it was
                        // shown, matching the check before init.
                        DialogManager.hideMaskDialog();
                        if (resultCode == 0) {
                            sdkInited = true;
                            AnalyHelper.logOnInitSuccess(context, "{}");
                        } else {
                            sdkInited = false;
                            AnalyHelper.logOnInitFail(context, resultCode, getMessage());
                        }
                        callback.setMessage(getMessage());
                        callback.setErrorCode(getResultCode(), getUnionErrorCode());
                        callback.callback(resultCode, nothing);
                    }
                });
            }
        };
        if (!closeLoading) {
            // Casts the context, so showing the loading dialog needs an Activity.
            DialogManager.showLoadingDialog((Activity) context);
        }

        IGameSDK gameSDK = loadImpl(context);
        if (gameSDK == null) {
            callback2.setMessage("sdk channel implementation not found");
            // This also goes through callback2, so sdkInited becomes false and the dialogs are
            // hidden.
            callback2.callback(-2, null);
        } else {
            // The implementation's init is started again until it has succeeded. Once sdkInited is
            // true, later calls report 0 at once without re-running it.
            if (!initCalled || !sdkInited) {
                // The debug flag is set before init, so the implementation has it during init.
                gameSDK.setDebug(debug);
                gameSDK.init(context, callback2);
                initCalled = true;
            } else {
                // Already initialised: 0 is reported through callback2, which still hides the
                // dialogs and logs init success again.
                callback2.callback(0, null);
            }

        }
        // Logged on every doInit, usually before the init result has arrived.
        AnalyHelper.logInit(context, "{}");
    }

    /**
     * The action name comes from the channel config's deviceTokenAction. It is sent only when
     * non-empty and the TD device component is present, and the result is ignored.
     */
    private void triggerDeviceToken(Context context) {
        String action = ChannelConfigManager.getInstance().optString(context, "deviceTokenAction", "");
        if (!TextUtils.isEmpty(action)
                && ComponentManager.getInstance().checkComponent("com.nd.union.component.tddevice.TDDeviceComponent")) {
            Bundle tdBundle = new Bundle();
            ComponentManager.getInstance().sendComponentMessage(context, action, tdBundle, new UnionCallback<String>() {
                @Override
                public void callback(int resultCode, String resultMsg) {

                }
            });
        }
    }

    /**
     * Returns "" unless the V3 API is active.
     */
    public String getSessionId() {
        if (isV3Api()) {
            return UnionRequestV3.getUniSessionId();
        }
        return "";
    }

    public UnionConfig getConfig() {
        return config;
    }

    /**
     * Always reports code 0 with the string it receives, on whichever thread NdDeviceUtils calls
     * back.
     */
    public void fetchDeviceId(final Context context, final UnionCallback callback) {
        NdDeviceUtils.getUnionDeviceId(context, new DeviceCallback() {
            @Override
            public void onResult(String s) {
                if (callback != null) {
                    callback.callback(0, s);
                }
            }
        });
    }

    /**
     * The map is turned into a Bundle, then takes the same path as sendMessage, including the
     * ComponentManager fallback.
     */
    public void sendMessageWithMap(final Context context, final String key, final Map msgContent, final UnionCallback unionCallback) {
        sendMessage(context, key, UnionTool.mapToBundle(msgContent), unionCallback);
    }

    /**
     * Passes the action through extraAction with a null callback, so the implementation handles it
     * on the UI thread and its outcome is not reported.
     */
    public void clearFreeLoginToken(Context context) {
        Intent intent = new Intent();
        intent.setAction("CLEAR_FREE_LOGIN_TOKEN");
        extraAction(context, intent, null);
    }
}
