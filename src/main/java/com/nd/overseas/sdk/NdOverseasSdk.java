package com.nd.overseas.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.internal.PayManager;
import com.nd.overseas.request.constant.ApiHostConfig;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.share.entity.Share;
import com.nd.overseas.util.SdkInitializer;
import com.nd.paysdk.PayCallBack;

import java.util.List;
import java.util.Map;

/**
 * SDK入口
 */
public class NdOverseasSdk {
    /**
     * 初始化SDK
     * @param context 上下文
     * @param appInfo App信息
     * @return true-成功，false-失败
     */
    public static boolean init(Context context, NdAppInfo appInfo) {
        // Same as the three-argument init with no SDK callback.
        return NdSdkFacade.getInstance().init(context, appInfo, null);
    }

    /**
     * 初始化SDK
     * @param context 上下文
     * @param appInfo App信息
     * @param sdkCallback SDK回调
     * @return true-成功，false-失败
     */
    public static boolean init(Context context, NdAppInfo appInfo, NdCallbackListener<Void> sdkCallback) {
        return NdSdkFacade.getInstance().init(context, appInfo, sdkCallback);
    }

    /**
     * 显示登录框
     * @param activity 上下文
     * @param listener 登录回调
     */
    @Deprecated
    public static void login(Activity activity, NdCallbackListener<NdUserInfo> listener) {
        // Passes false and no platform. freeLogin passes true, and thirdLogin passes true together
        // with a platform, so these three differ only in those two arguments.
        NdSdkFacade.getInstance().login(activity, false, null, listener);
    }

    public static void setShowLoginCloseIcon(boolean show) {
        NdSdkFacade.getInstance().setShowLoginCloseIcon(show);
    }

    public static void setShowGuestLogin(boolean show) {
        NdSdkFacade.getInstance().setShowGuestLogin(show);
    }

    public static void setShowThirdLogin(boolean show) {
        NdSdkFacade.getInstance().setShowThirdLogin(show);
    }

    public static boolean isDebug() {
        // Calls isDebug() on whatever getAppInfo() returns, so the facade must already hold the
        // app info that init received.
        return NdSdkFacade.getInstance().getAppInfo().isDebug();
    }

    /**
     * 自由登录
     * @param activity 上下文
     * @param listener 登录回调
     */
    public static void freeLogin(Activity activity, NdCallbackListener<NdUserInfo> listener) {
        // Same facade call as login, except the flag is true.
        NdSdkFacade.getInstance().login(activity, true, null, listener);
    }

    /**
     * 添加默认第三方登录方式(如：FB,Google...)
     * @param context 上下文
     * @param type 第三方平台
     */
    public static void addDefaultThirdLoginList(Context context, Platform... type) {
        // The platforms are passed as varargs. Calling this with no arguments passes an empty
        // array.
        NdSdkFacade.getInstance().addDefaultThirdLoginList(context, type);
    }

    /**
     * 设置全部默认第三方登录方式
     */
    public static void setAllDefaultThirdLoginList(Context context) {
        // Resets the defaults through the facade rather than taking a list.
        NdSdkFacade.getInstance().resetDefaultThirdLogin(context);
    }

    /**
     * 获取第三方登录平台
     *
     * @return 第三方类型
     */
    public static Platform getThirdPlatform() {
        return NdSdkFacade.getInstance().getPlatform();
    }

    /**
     * 获取支持的第三方登录列表
     *
     * @param context
     * @return 平台集合
     */
    public static List<Platform> supportThirdLoginList(Context context) {
        return NdSdkFacade.getInstance().getThirdLoginPlatforms(context);
    }

    /**
     * 设置默认第三方登录方式
     * @param context
     * @param platformList 设置的平台集合
     */
    public static void setDefaultThirdLoginList(Context context, List<Platform> platformList) {
        NdSdkFacade.getInstance().setDefaultThirdLoginList(context, platformList);
    }

    /**
     * 第三方登录
     * @param activity 上下文
     * @param thirdPlatformType 第三方类型
     * @param listener 登录回调
     */
    public static void thirdLogin(Activity activity, Platform thirdPlatformType, NdCallbackListener<NdUserInfo> listener) {
        // Passing a platform here selects that third-party login. The other login entry points
        // pass null.
        NdSdkFacade.getInstance().login(activity, true, thirdPlatformType, listener);
    }

    /**
     * 获取第三方的openId，如登录方式为Google，则openId为Google的openId
     */
    public static String getThirdPlatformOpenId() {
        return NdSdkFacade.getInstance().getThirdPlatformOpenId();
    }

    /**
     * 设置联合标识
     * @param key
     * @param value
     */
    public static void setUnionIdentifier(String key, String value) {
        // The key/value pair is handed to the facade's setDeviceIds.
        NdSdkFacade.getInstance().setDeviceIds(key, value);
    }

    /**
     * 设置邀请码
     * @param invitationCode
     */
    public static void setInvitationCode(String invitationCode) {
        // The invitation code is passed to the facade as the login channel.
        NdSdkFacade.getInstance().setLoginChannel(invitationCode);
    }

    /**
     * 设置日志路径
     * @param logPath
     */
    public static void setLogPath(String logPath) {
        NdSdkFacade.getInstance().setPayParam(logPath);
    }

    public static boolean isSupportTokenLogin() {
        return NdSdkFacade.getInstance().isSupportTokenLogin();
    }

    public static void setShowBindEmailAlert(boolean isShow) {
        NdSdkFacade.getInstance().setShowBindEmailAlert(isShow);
    }

    /**
     * 游客登录
     *
     * @param activity 上下文
     * @param listener 回调
     */
    public static void guestLogin(Activity activity, final NdCallbackListener<NdUserInfo> listener) {
        // Guest login goes through reLogin, while switchAccount goes through startLogin.
        NdSdkFacade.getInstance().reLogin(activity, listener);
    }

    /**
     * 切换帐号
     *
     * @param activity 上下文
     * @param listener 回调
     */
    public static void switchAccount(Activity activity, NdCallbackListener<NdUserInfo> listener) {
        NdSdkFacade.getInstance().startLogin(activity, listener);
    }

    /**
     * 获取用户信息
     *
     * @return 缓存用户信息
     */
    public static NdUserInfo getUserInfo() {
        return NdSdkFacade.getInstance().getUserInfo();
    }

    /**
     * 退出平台账号，游戏调
     *
     * @param activity 上下文
     */
    public static void logout(Activity activity) {
        // Same call as logout(activity, true).
        NdSdkFacade.getInstance().showLoginDialog(activity, true);
    }

    /**
     * 退出平台账号，游戏调
     *
     * @param activity 上下文
     * @param listener 回调
     */
    public static void logout(Activity activity, NdCallbackListener listener) {
        // This overload goes through refreshUserInfo with true and the listener, not through
        // showLoginDialog.
        NdSdkFacade.getInstance().refreshUserInfo(activity, true, listener);
    }

    /**
     * 退出平台账号，游戏调
     *
     * @param activity 上下文
     * @param flag 传给SDK的标志
     */
    public static void logout(Activity activity, boolean flag) {
        NdSdkFacade.getInstance().showLoginDialog(activity, flag);
    }

    /**
     * 退出Token登录，游戏调用
     *
     * @param context 上下文
     */
    public static void clearFreeLoginToken(Context context) {
        // Clearing the token is done by the facade's saveAccount.
        NdSdkFacade.getInstance().saveAccount(context);
    }

    /**
     * 支付功能
     *
     * @param activity        上下文
     * @param ndPayInfo       支付信息
     * @param gameCallBack    支付结果回调
     */
    public static void pay(Activity activity, NdPayInfo ndPayInfo,
                           PayCallBack gameCallBack) {
        NdSdkFacade.getInstance().pay(activity, ndPayInfo, gameCallBack);
    }

    /**
     * 获取登录transId
     */
    public static String getLoginTransId() {
        // Read from SdkInitializer directly, without going through NdSdkFacade.
        return SdkInitializer.getTransId();
    }

    /**
     * 配置发生改变时调用此接口。
     *
     * @param context
     * @param newConfig
     */
    public static void onConfigurationChanged(Context context, Configuration newConfig) {
        // Forwards both the context and the new configuration unchanged.
        NdSdkFacade.getInstance().onConfigurationChanged(context, newConfig);
    }

    /**
     * 在 Activity 的  {@link Activity#onActivityResult(int, int, Intent)} 方法中调用此接口
     *
     * @param activity    上下文
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        NdSdkFacade.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * 在 activity 的{@link Activity#onPause()} 方法中调用此接口.
     *
     * @param activity 上下文
     */
    public static void onPause(Activity activity) {
        PayManager.onPause(activity);
    }

    /**
     * 在 activity 的{@link Activity#onResume()} 方法中调用此接口.
     *
     * @param activity 上下文
     */
    public static void onResume(Activity activity) {
        NdSdkFacade.getInstance().onResume(activity);
    }

    /**
     * 在 activity 的{@link Activity#onStart()} 方法中调用此接口.
     *
     * @param activity 上下文
     */
    public static void onStart(Activity activity) {
        NdSdkFacade.getInstance().onStart(activity);
    }

    /**
     * 在 activity 的{@link Activity#onStop()} 方法中调用此接口.
     *
     * @param activity 上下文
     */
    public static void onStop(Activity activity) {
        NdSdkFacade.getInstance().onStop(activity);
    }

    /**
     * 在 activity 的{@link Activity#onDestroy()} 方法中调用此接口.
     *
     * @param activity 上下文
     */
    public static void onDestroy(Activity activity) {
        NdSdkFacade.getInstance().onDestroy(activity);
        NdSdkFacade.getInstance().onExit(activity);
    }

    /**
     * 设置SDK回调
     *
     * @param listener 回调
     */
    public static void setSdkCallbackListener(SdkCallbackListener listener) {
        // getInstance() is called only for its side effect, and the result is unused. The listener
        // itself is set through a static method.
        NdSdkFacade.getInstance();
        NdSdkFacade.setSdkCallbackListener(listener);
    }

    /**
     * 获取SDK版本
     *
     * @return SDK版本
     */
    public static String getSdkVersion() {
        return NdSdkFacade.getInstance().getSdkVersion();
    }

    /**
     * 打开网页Token对话框
     * @param activity 上下文
     * @param channel 渠道
     * @param callback 回调
     */
    public static void openWebTokenDialog(final Activity activity, String channel, String language, NdCallbackListener<String> callback) {
        // The language string is passed through as given. It is not derived from
        // NdLanguageManager.
        NdSdkFacade.getInstance().openCustomerCenter(activity, channel, language, callback);
    }

    /**
     * 支付监听
     * @param listener
     */
    public static void setOnPayNotifyListener(OnPayNotifyListener listener) {
        NdSdkFacade.getInstance().setPayNotifyListener(listener);
    }

    /**
     * <p>展示SDK用户中心</p>
     *
     * @param context 上下文
     */
    public static void openUserCenter(Activity context, Map<String, String> payExtraParams, NdCallbackListener<NdUserInfo> listener) {
        // The user center is opened through the facade's bindAccount, which also receives the
        // extra pay parameters.
        NdSdkFacade.getInstance().bindAccount(context, payExtraParams, listener);
    }

    /**
     * <p>扩展平台</p>
     *
     * @param name      平台名称
     * @param platform  平台代码
     * @param isDefault 是否默认
     * @param listener  第三方登录回调
     */
    public static void addExtendPlatform(String name, int platform, boolean isDefault, ExtendLoginCallback listener) {
        // The name, the numeric platform code and the default flag are all forwarded unchanged
        // with the callback.
        NdSdkFacade.getInstance().addExtendPlatform(name, platform, isDefault, listener);
    }

    public static void shareText(Activity activity, Share share, String content, NdCallbackListener<String> listener) {
        NdSdkFacade.getInstance().shareText(activity, share, content, listener);
    }

    public static void shareImage(Activity activity, Share share, Uri imagePath, NdCallbackListener<String> listener) {
        NdSdkFacade.getInstance().shareImage(activity, share, imagePath, listener);
    }

    public static void shareURL(Activity activity, Share share, String title, String content, Uri thumb, String url, NdCallbackListener<String> listener) {
        // The URL is a String while the thumbnail is a Uri. Both go to shareWithUri.
        NdSdkFacade.getInstance().shareWithUri(activity, share, title, content, thumb, url, listener);
    }

    /**
     * 是否显示刘海屏
     */
    public static void setShowNotch(boolean isShow) {
        NdSdkFacade.getInstance().setShowNotch(isShow);
    }

    /**
     * 获取应用信息
     */
    public static NdAppInfo getAppInfo() {
        return NdSdkFacade.getInstance().getAppInfo();
    }

    /**
     * 获取API地址
     */
    public static String getApiHost() {
        return ApiHostConfig.getApiHost();
    }

    /**
     *  额外动作
     */
    public static <T> void extraAction(Context context, Intent intent, NdCallbackListener<T> callbackListener) {
        // T is not checked here. The callback's type must match what the facade delivers for the
        // given intent.
        NdSdkFacade.getInstance().handleAction(context, intent, callbackListener);
    }
}
