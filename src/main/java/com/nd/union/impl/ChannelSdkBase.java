/*
 * Base for each channel integration. init reads channel parameters from ChannelConfig.json into
 * the fields below and passes the network flags to UnionRequest. It then starts an asynchronous
 * config load. On success, that load chains through device-token registration
 * (DeviceTokenCallback) and the subclass's initPlatformSdk (PlatformInitCallback) before the
 * game's callback hears the result. Analytics start after an invitation code is fetched through
 * InvitationCodeCallback and InvitationCodeRunnable, which write invitationCode back here before
 * initAnalytics reads it. Redeem-code exchange runs from extraAction through
 * RedeemExchangeCallback and RedeemResultCallback, and subclasses supply the config key, app id,
 * platform init and the two hooks.
 */
package com.nd.union.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.nd.device.NdDeviceUtils;
import com.nd.union.BaseSDK;
import com.nd.union.UnionCallback;
import com.nd.union.UnionConfig;
import com.nd.union.UnionGameSDK;
import com.nd.union.component.ComponentManager;
import com.nd.union.config.LoadConfigData;
import com.nd.union.model.UnionRoleInfo;
import com.nd.union.model.UnionUserInfo;
import com.nd.union.request.UnionRequest;
import com.nd.union.request.UnionTokenManager;
import com.nd.union.util.ChannelConfigManager;
import com.nd.union.util.LogUtils;
import com.nd.union.util.SdkPreferences;
import com.nd.union.util.UnionLanguageManager;
import com.nd.union.util.UnionTool;
import com.nd.union.view.AlertDialog;
import com.nd.union.view.callback.AlertCallback;

import org.json.JSONObject;

/**
 * <p> 各渠道公共父类
 */
public abstract class ChannelSdkBase extends BaseSDK {
    /**
     * Filled by init from ChannelConfigManager and stays null until init has run.
     */
    protected String uniAppId;
    protected String chargeAppId;//渠道参数加载-ChannelConfig.json中配置的AppId
    /**
     * platformId and subChannel come from the platformId and platformCode config keys with an
     * empty default, which the getters below turn into fallbacks.
     */
    protected String platformId;
    protected String subChannel;
    protected boolean ndSdkDependent;
    /**
     * Set from the x-md-shadow key and handed to UnionRequest; when true, the init result is held
     * back behind a test-only warning dialog.
     */
    protected boolean mdShadow;
    /**
     * useOkHttp and uploadTraceroute default to true when their keys are absent and are passed
     * straight to UnionRequest during init.
     */
    protected boolean useOkHttp;
    protected boolean uploadTraceroute;
    /**
     * Package-private so InvitationCodeRunnable can store the fetched code; it is set to an empty
     * string when no deep-link component exists, and buildAnalyticsExtra reads it.
     */
    String invitationCode;


    @Override
    public String getSubChannel() {
        // Null and empty both map to an empty string, so callers never get null.
        if (!TextUtils.isEmpty(subChannel)) {
            return subChannel;
        }
        return "";
    }

    @Override
    protected String getNewApiHost() {
        return UnionRequest.getNewApiHost();
    }
    /**
     * 获取ChannelConfig.json中渠道AppId对应的键名
     *
     * @return 读取渠道AppId所用的键名
     */
    public abstract String getChannelConfigKey();

    @Override
    public String getUniAppId() {
        return uniAppId;
    }

    @Override
    protected String getChargeAppId() {
        return chargeAppId;
    }

    @Override
    public String getPlatformId() {
        // Falls back to the fixed id 1090 when platformId is null or empty, for example before
        // init or when the config omits it.
        if (!TextUtils.isEmpty(platformId)) {
            return platformId;
        }
        return String.valueOf(1090);
    }

    @Override
    protected int getChargePlatform() {
        if (!TextUtils.isEmpty(platformId)) {
            // Numeric form of platformId; a value that does not parse, such as "12a", falls back
            // to 1090 like the empty case, so a bad config never throws here.
            try {
                int channelId = Integer.parseInt(platformId);
                return channelId;
            } catch (Exception e) {
                return 1090;
            }
        }
        return 1090;
    }

    /**
     * SDK内部调用sdk的方法，返回自己的版本号，和getSdkVersion与版本号保持一致
     *
     * @param ctx 上下文信息
     * @return 当前渠道版本号
     */
    @Override
    public final String getPlatformSdkVersion(Context ctx) {
        return "3.6.0.26051401.26051401";
    }

    @Override
    public String getSdkVersion(Context ctx) {
        return "3.6.0.26051401.26051401";
    }

    /**
     * SDK初始化。
     * 先读取渠道参数配置，再加载配置并初始化各个渠道SDK，
     * 结果通过回调通知游戏侧
     *
     * @param ctx      上下文，回调过程中会暴露给游戏侧
     * @param callback 回调结果
     */

    @Override
    public final void init(final Context ctx, final UnionCallback callback) {
        // Stored first so the context is set even when reading the config fails below.
        this.mContext = ctx;
        // Stays null unless getJson succeeds; the catch block uses that to tell a missing or
        // malformed config file apart from a later failure.
        JSONObject obj = null;
        // 读取渠道参数配置
        try {
            obj = ChannelConfigManager.getInstance().getJson(ctx);
            // A debug flag already set through setDebug wins, and the config's flag is consulted
            // only when it is false. uniAppId and the server host below depend on the result, so
            // this step must come first.
            if (!debug) {
                setDebug(ChannelConfigManager.getInstance().readDebug(ctx));
            }
            uniAppId = ChannelConfigManager.getInstance().getUniAppId(ctx, debug);
            platformId = ChannelConfigManager.getInstance().optString(ctx, "platformId", "");
            subChannel = ChannelConfigManager.getInstance().optString(ctx, "platformCode", "");
            chargeAppId = ChannelConfigManager.getInstance().optString(ctx, getChannelConfigKey());
            ndSdkDependent = ChannelConfigManager.getInstance().optBoolean(ctx, "depNdSdk", false);
            UnionRequest.setServerHost(ctx, debug);
            SdkPreferences.setDebug(ctx, debug);
            isLoginAccessEnable = ChannelConfigManager.getInstance().optBoolean(ctx, "loginAccessEnable", true);
            closeLoginLoading = ChannelConfigManager.getInstance().optBoolean(ctx, "closeLoginLoading", false);
            mdShadow = ChannelConfigManager.getInstance().optBoolean(ctx, "x-md-shadow", false);
            UnionRequest.setMdShadow(mdShadow);
            useOkHttp = ChannelConfigManager.getInstance().optBoolean(ctx, "isOkHttp", true);
            UnionRequest.setUserOKHttp(useOkHttp);
            uploadTraceroute = ChannelConfigManager.getInstance().optBoolean(ctx, "isUploadTraceroute", true);
            UnionRequest.setUploadTraceroute(uploadTraceroute);
            // Token expiry comes from tokenExpireTime, or 0 when absent.
            UnionTokenManager.getInstance().init(ChannelConfigManager.getInstance().optInt(ctx, "tokenExpireTime", 0));
        } catch (Exception e) {
            // Any failure ends init with code -3 before any asynchronous work starts.
            String msg = e.getMessage();
            if (obj == null) {
                msg = "ChannelConfig.json is not configured or has a format problem, please check!";
            }
            LogUtils.w(msg);
            callback.setMessage(msg);
            callback.callback(-3, null);
            return;
        }

        // Wraps the game's callback. It copies the message and error codes that
        // PlatformInitCallback or the failure branch below set on this wrapper, then either defers
        // delivery behind the shadow warning or delivers at once.
        final UnionCallback loadCallback = new UnionCallback<Void>() {
            @Override
            public void callback(int i, Void o) {
                if (callback != null) {
                    callback.setMessage(getMessage());
                    callback.setErrorCode(getResultCode(), getUnionErrorCode());
                }
                if (mdShadow) {
                    showTestOnlyWarning(ctx, callback, i, o);
                    return;
                }
                if (callback != null) {
                    callback.callback(i, o);
                }
                // 初始化结果回调之后再获取邀请码并初始化统计
                if (!shouldInitAnalytics()) {
                    fetchInvitationCode(ctx);
                }
            }
        };
        LogUtils.d("loadConfig start!!!");
        final JSONObject configJson = obj;
        // On success this continues to device-token registration and platform init. On any
        // non-zero code, the loadConfig message and error codes are copied to loadCallback and
        // init ends with that code.
        UnionRequest.loadConfig(ctx, new UnionCallback<String>() {
            @Override
            public void callback(int i, String s) {
                Log.d("hwsdk", "loadConfig->code=" + i + ", data=" + s);
                if (i == 0) {
                    LogUtils.d("loadConfig success!!!");
                    loadAfterConfig(ctx, configJson, loadCallback);
                } else {
                    loadCallback.setMessage(getMessage());
                    loadCallback.setErrorCode(getResultCode(), getUnionErrorCode());
                    loadCallback.callback(i, null);
                }
            }
        });
        // When analytics are eligible now, the invitation code is fetched without waiting for
        // loadConfig; otherwise loadCallback checks again once the init result is delivered.
        if (shouldInitAnalytics()) {
            fetchInvitationCode(ctx);
        }
        // Runs once the loadConfig call returns, which does not mean its callback has fired, so
        // subclasses cannot assume platform init has finished.
        onConfigLoaded(ctx, obj);
    }

    private boolean shouldInitAnalytics() {
        // Eligible only when the platform id is not 1220 and UnionTool.checkAnalyticsParams()
        // passes; with the default id 1090, only the second condition matters.
        return !getPlatformId().equals(String.valueOf(1220)) && UnionTool.checkAnalyticsParams();
    }

    protected abstract void onConfigLoaded(Context ctx, JSONObject configJson);

    /**
     * 有深度链接组件时先获取邀请码，再初始化统计
     *
     * @param ctx
     */
    private void fetchInvitationCode(Context ctx) {
        if (getPlatformId() == null) {
            return;
        }
        // With the deep-link component present, the code arrives asynchronously and
        // InvitationCodeRunnable stores it and calls initAnalytics; without it, analytics start at
        // once with an empty code.
        if (ComponentManager.getInstance().checkComponent("com.nd.union.component.deeplink.DeepLinkComponent")) {
            UnionGameSDK.sendMessage(ctx, "getInvitationCode", null, new InvitationCodeCallback(this, ctx));
            return;
        }
        invitationCode = "";
        initAnalytics(ctx);
    }

    void initAnalytics(Context ctx) {
        //ND-Analytic sdk 初始化
        Bundle aParam = new Bundle();
        aParam.putBoolean("debug", debug);
        aParam.putBoolean("overseas", true);
        aParam.putString("sdkVersion", "3.6.0.26051401.26051401");
        UnionConfig config = UnionGameSDK.getUnionConfig();
        if (config != null && !TextUtils.isEmpty(config.getNdAnaAppId())) {
            aParam.putString("ndAnaAppId", config.getNdAnaAppId());
        } else {
            String staAppId = LoadConfigData.getStaAppId();
            if (!TextUtils.isEmpty(staAppId)) {
                aParam.putString("ndAnaAppId", staAppId);
            }
        }
        if (config != null && !TextUtils.isEmpty(config.getNdAnaAppKey())) {
            aParam.putString("ndAnaAppKey", config.getNdAnaAppKey());
        } else {
            String staAppKey = LoadConfigData.getStaAppKey();
            if (!TextUtils.isEmpty(staAppKey)) {
                aParam.putString("ndAnaAppKey", staAppKey);
            }
        }
        if (config != null && !TextUtils.isEmpty(config.getNdAnaChannel())) {
            aParam.putString("ndAnaChannel", config.getNdAnaChannel());
        }
        if (config != null && !TextUtils.isEmpty(config.getNdAnaAdChannel())) {
            aParam.putString("ndAnaAdChannel", config.getNdAnaAdChannel());
        }
        // Must run after invitationCode is set, because the extra JSON includes the code only when
        // it is non-empty.
        String extra = buildAnalyticsExtra();
        aParam.putString("extra", extra);
        sendMessage(ctx, "initNdAnalytics", aParam, null);
    }

    /**
     * 影子链路包先提示仅限内部测试，确认后再回调初始化结果
     */
    private void showTestOnlyWarning(final Context ctx, final UnionCallback callback, final int code, final Void data) {
        // Both paths deliver the held init result and the deferred invitation-code fetch only from
        // the dialog's reply, so the game gets no init result until the tester confirms.
        if (this.isNdChannel()) {
            final Bundle bundle = new Bundle();
            bundle.putString("title", "警告");
            bundle.putString("content", "该包配置了影子链路标识，只能用作内部测试使用！");
            bundle.putString("confirmText", "确认");
            UnionGameSDK.sendMessage(ctx, "show_alert_dialog", bundle, new UnionCallback<String>() {
                @Override
                public void callback(int i, String s) {
                    if (callback != null) {
                        callback.callback(code, data);
                    }
                    if (!shouldInitAnalytics()) {
                        fetchInvitationCode(ctx);
                    }
                }
            });
        } else {
            final AlertDialog dialog = new AlertDialog(ctx, "警告",
                    "该包配置了影子链路标识，只能用作内部测试使用！", "确认",
                    new AlertCallback() {
                        @Override
                        public void confirm() {
                            if (callback != null) {
                                callback.callback(code, data);
                            }
                            if (!shouldInitAnalytics()) {
                                fetchInvitationCode(ctx);
                            }
                        }

                        @Override
                        public boolean closable() {
                            return true;
                        }
                    });
            dialog.show();
        }
    }

    @Override
    public boolean isDebug() {
        return debug;
    }

    protected String buildAnalyticsExtra() {
        // For example, platform id 1090 with no invitation code yields {"platformId":"1090"}; a
        // JSON error is printed and whatever was added so far is returned.
        JSONObject extra = new JSONObject();
        try {
            extra.put("platformId", getPlatformId());
            if (!TextUtils.isEmpty(invitationCode)) {
                extra.put("invitationCode", invitationCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return extra.toString();
    }

    /**
     * 加载配置成功后执行此方法，注册设备令牌后初始化渠道SDK
     *
     * @param ctx
     * @param obj
     * @param callback
     */
    private void loadAfterConfig(final Context ctx, final JSONObject obj,
                                 final UnionCallback callback) {
        //各个渠道初始化之前都需要先注册DEVICE_TOKEN
        UnionRequest.initDeviceToken(ctx, this,
                new DeviceTokenCallback(this, ctx, obj, callback),
                0, null, "success");
    }

    /**
     * 需要实现的抽象方法
     *
     * @param ctx
     * @param obj
     * @param callback
     */
    protected abstract void initPlatformSdk(Context ctx, final JSONObject obj,
                                            final UnionCallback callback);

    /**
     * 渠道可以复写
     */
    @Override
    protected void platformPostRoleInfo(Context context, String packageName, UnionRoleInfo unionRoleVo) {

    }

    /**
     * 获取AppId
     *
     * @return 各个渠道SDK用到的AppId
     */
    @Override
    public abstract String getAppId();

    @Override
    public void onConfigurationChanged(Activity activity, Configuration configuration) {
        // Only non-ND channels refresh the SDK language, here and in onResume.
        if (!isNdChannel()) {
            UnionLanguageManager.getInstance().updateLanguage(activity);
        }
    }


    @Override
    public void onResume(Activity activity) {
        if (activity != null && !isNdChannel()) {
            UnionLanguageManager.getInstance().updateLanguage(activity);
        }
    }


    @Override
    public void setDebug(boolean debug) {
        // init reads the config's debug flag only while this is false, so setting true before init
        // keeps the config from changing it.
        this.debug = debug;
    }

    protected abstract void onInvitationCodeLoaded(String invitationCode);

    private void redeemExchange(Context context, Intent intent,
                                UnionCallback callback) {
        // A user who is not logged in sends an empty accountId; the device id is fetched
        // asynchronously before RedeemExchangeCallback builds the request.
        UnionUserInfo userInfo = this.userInfo;
        String accountId = userInfo != null ? userInfo.accountId : "";
        NdDeviceUtils.getUnionDeviceId(context,
                new RedeemExchangeCallback(this, intent, accountId, context, callback));
    }

    @Override
    protected String getApiHost() {
        return UnionRequest.getApiHost();
    }

    @Override
    protected String getApiHostV3() {
        return UnionRequest.getApiHostV3();
    }

    @Override
    protected int getRealNameStatus() {
        // Always reports 0; a channel can override this.
        return 0;
    }

    @Override
    public boolean extraAction(Context context, Intent intent,
                                            UnionCallback callback) {
        // The base class gets the first chance at the intent. Only unhandled intents with action
        // REDEEN_EXCHANGE start a redeem here, and true means the intent was consumed.
        if (!super.extraAction(context, intent, callback)) {
            if ("REDEEN_EXCHANGE".equals(intent.getAction())) {
                redeemExchange(context, intent, callback);
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public void exitGame(Context context, UnionCallback callback) {
        // Answers immediately with code 0 and data false; subclasses can override this.
        callback.callback(0, false);
    }

    /**
     * 渠道可以复写
     *
     * @param activity
     */
    @Override
    public void onNewIntent(final Activity activity, Intent intent) {
        //子类复写
    }

    @Override
    public void onRestart(final Activity activity) {
    }
}
