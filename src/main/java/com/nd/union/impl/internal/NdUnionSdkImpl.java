/*
 * Adapts the union SDK's channel interface to NdOverseasSdk. It builds an NdAppInfo from the
 * channel config and initialises that SDK, then forwards login, payment, account switching,
 * lifecycle events and string-named extra actions to it. Each NdOverseasSdk result code is
 * translated into the union's own callback codes before it reaches the game's UnionCallback. The
 * inherited userInfo field holds the shared session: login, switch and user-centre results fill
 * it, and logout, cancel and logout events clear it. onConfigLoaded must run first, because it
 * registers the global listener and leads to initNdSdk, which sets the sdkInitialized flag that
 * both platformLogin overloads check.
 */
package com.nd.union.impl.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.Tq.CQ2ClientAndroid.R;
import com.nd.overseas.mvp.view.AlertDialog;
import com.nd.overseas.mvp.view.BaseDialog;
import com.nd.overseas.sdk.MainLoginType;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdOverseasSdk;
import com.nd.overseas.sdk.NdPayInfo;
import com.nd.overseas.sdk.NdProductDetail;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.sdk.SdkCallbackListener;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.widget.NdToast;
import com.nd.paysdk.PayCallBack;
import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.PayState;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.analy.AnalyHelper;
import com.nd.union.component.ComponentManager;
import com.nd.union.config.SdkConfig;
import com.nd.union.impl.ChannelSdkBase;
import com.nd.union.model.UnionOrderInfo;
import com.nd.union.model.UnionPayInfo;
import com.nd.union.model.UnionUserInfo;
import com.nd.union.mvp.manager.DialogManager;
import com.nd.union.request.UnionRequest;
import com.nd.union.util.LogUtils;
import com.nd.union.util.SdkPreferences;
import com.nd.union.util.ThreadUtils;
import com.nd.union.util.WebUtils;
import com.nd.union.view.LoadingDialog;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ND海外SDK的统一SDK渠道实现
 */
public class NdUnionSdkImpl extends ChannelSdkBase {
    /**
     * 统一SDK事件回调
     */
    private UnionCallback unionListener;
    /**
     * 是否初始化成功
     */
    private boolean sdkInitialized;
    /**
     * Context given to onConfigLoaded; the global listener later casts it to Activity on login
     * cancel, and reportSessionInvalid sends its event through it.
     */
    private Context appContext;
    /**
     * Assigned inside initNdSdk from the ndAppId config value; getAppId returns it only while
     * isNdChannel accepts the logged-in user's platform, otherwise chargeAppId.
     */
    private String ndAppId;
    /**
     * 是否还可以上报一次网络节点跟踪
     */
    private boolean needUploadLogRequestTime = true;
    /**
     * Copied from the hideNdLoginUi config flag in initNdSdk; when true, switchAccount clears the
     * session but never opens the NdOverseasSdk switch UI, so the caller's callback is not called.
     */
    private boolean hideNdLoginUi;

    /**
     * 订阅付费成功后的动作
     * @param context 上下文
     * @param intent 意图
     * @param callback 回调
     */
    private void doPayNotifyExtraAction(final Context context, final Intent intent, final UnionCallback callback) {
        // The listener is registered through doExtraAction, so the NdOverseasSdk code is already
        // mapped when it arrives below: mapped 0 becomes 1001 and every other mapped code becomes
        // 1003.
        Log.d("Pay", "doNdExtraAction");
        doExtraAction(context, intent, new UnionCallback() {
            @Override
            public void callback(int code, Object data) {
                Log.d("Pay", "doNdExtraAction->callback:code=" + code);
                if (callback != null) {
                    // Falls back to an empty account id when no session exists, so the analytics
                    // calls below still get a value.
                    String accountId = getUserInfo() != null ? getUserInfo().accountId : "";
                    if (code == 0) {
                        callback.callback(1001, data);
                        AnalyHelper.logPayNotifySuccess(context, accountId, (String) data);
                    } else {
                        // Message and error codes are read from the base class's last result and
                        // set on the callback before the 1003 call, so the receiver can read them
                        // inside its callback.
                        callback.setMessage(getMessage());
                        callback.setErrorCode(getResultCode(), getUnionErrorCode());
                        callback.callback(1003, data);
                        if (-12 != code) {//取消按钮不上报
                            AnalyHelper.logPayNotifyFail(context, accountId, (String) data);
                        }
                    }
                }
            }
        });
    }

    /**
     * 显示确认对话框
     * @param context 上下文
     * @param intent 意图
     * @param unionCallback 回调
     */
    private void showConfirmDialog(final Context context, final Intent intent,
                                   final UnionCallback unionCallback) {
        // The intent, including any title, content and button extras, goes to NdOverseasSdk
        // unchanged; its result collapses to 0 for code 0 and -1 for any other code.
        if (context instanceof Activity) {
            NdOverseasSdk.extraAction(context, intent, new NdCallbackListener<String>() {
                @Override
                public void callback(int code, String message) {
                    if (code == 0) {
                        if (unionCallback != null) {
                            unionCallback.callback(0, null);
                        }
                    } else {
                        if (unionCallback != null) {
                            unionCallback.callback(-1, null);
                        }
                    }
                }
            });
        } else {
            // A non-Activity context is rejected with -2 and a text reason, without calling
            // NdOverseasSdk.
            unionCallback.callback(-2, "context no instanceof Activity");
        }
    }

    /**
     * 显示LiveChat
     * @param context 上下文
     * @param intent 意图
     * @param unionCallback 回调接口
     */
    private static void showLiveChat(final Context context, final Intent intent,
                                     final UnionCallback unionCallback) {
        LogUtils.d("showLiveChat");
        // Sends the showLiveChat message through UnionGameSDK and reports 0 to the caller once it
        // answers, whatever code the message returned.
        UnionGameSDK.sendMessage(context, "showLiveChat", null, new UnionCallback<Void>() {
            @Override
            public void callback(int code, Void data) {
                if (unionCallback != null) {
                    unionCallback.callback(0, null);
                }
            }
        });
    }

    /**
     * 检测支付信息是否合法
     * @param payInfo 支付信息
     * @return 检测是否通过
     */
    @Override
    protected boolean checkPayInfo(UnionPayInfo payInfo) {
        // A null payInfo fails. When productList is set, the single-product fields are not
        // checked; otherwise productId must be non-empty and price and count must each stay below
        // Integer.MAX_VALUE. Example: empty productList, productId "p1", price 499, count 1
        // passes; the same with an empty productId fails.
        if (payInfo != null) {
            if (TextUtils.isEmpty(payInfo.productList)) {
                if (TextUtils.isEmpty(payInfo.productId) || payInfo.price >= Integer.MAX_VALUE
                        || payInfo.count >= Integer.MAX_VALUE) {
                    return false;
                }
            }
        } else {
            return false;
        }

        return true;
    }

    @Override
    public boolean extraAction(Context context, Intent intent, UnionCallback callback) {
        // The base class gets the first chance; only when it reports the action unhandled does the
        // switch run, and unknown actions fall through to doExtraAction. The method returns true
        // in every case, so callers always see the action as consumed.
        if (!super.extraAction(context, intent, callback)) {
            try {
                // The action must be non-null: switching on a null String throws
                // NullPointerException, which the catch below does not handle.
                switch (intent.getAction()) {
                    case "OPEN_USER_CENTER":
                        // 打开用户中心
                        openUserCenter(context, intent, callback);
                        break;
                    case "OPEN_WEB_TOKEN_DIALOG":
                        // 打开客服中心
                        openCustomerService(context, intent, callback);
                        break;
                    case "SET_UNION_CALLBACK_LISTENER":
                        // 设置统一SDK事件回调
                        setUnionCallback(context, callback);
                        break;
                    case "OPEN_THIRD_PLATFORM_INFO":
                        // 打开第三方平台个人中心
                        openThirdPlatformInfo(context, intent, null, null, callback);
                        break;
                    case "SHOW_CONFIRM_DIALOG":
                        showConfirmDialog(context, intent, callback);
                        break;
                    case "SET_PAY_SUCCESS_LISTENER":
                        doPayNotifyExtraAction(context, intent, callback);
                        break;
                    case "GET_PRODUCT_DETAILS":
                        getProductDetails(context, intent, callback);
                        break;
                    case "OPEN_ACCOUNT_CANCELLATION_V2":
                        openAccountCancellation(context, intent, callback);
                        break;
                    case "CLEAR_FREE_LOGIN_TOKEN":
                        // Runs with no listener, so the caller's callback is not invoked for this
                        // action.
                        NdOverseasSdk.clearFreeLoginToken(context);
                        break;
                    case "OPEN_USER_CENTER_ACCOUNT_CANCELLATION":
                        openUserCenterAccountCancellation(context, intent, callback);
                        break;
                    case "GET_THIRD_PLATFORM_OPEN_ID":
                        getThirdPlatformOpenId(callback);
                        break;
                    case "GET_THIRD_PLATFORM_TYPE":
                        getThirdPlatformType(callback);
                        break;
                    default:
                        doExtraAction(context, intent, callback);
                }
            } catch (ClassCastException e) {
                // The Activity casts inside the handlers throw ClassCastException for a
                // non-Activity context; that case is reported as -6.
                callback.callback(-6, null);
            }
        }
        return true;
    }

    @Override
    public String getAppId() {
        // The Nd app id applies only to a session whose platform isNdChannel accepts; with no
        // session the charge app id from onConfigLoaded is used.
        UnionUserInfo userInfo = getUserInfo();
        if (userInfo != null && isNdChannel(String.valueOf(userInfo.platform))) {
            return ndAppId;
        } else {
            return this.chargeAppId;
        }
    }

    @Override
    public String getLoginTransId() {
        // Delegates straight to NdOverseasSdk; updateUserInfo and loadCachedUserInfo copy this
        // value into the session.
        return NdOverseasSdk.getLoginTransId();
    }

    @Override
    public String getSubChannel() {
        // Falls back to the fixed sub-channel "hwndsdk" when the base class returns null or an
        // empty string.
        String channel = super.getSubChannel();
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        } else {
            return "hwndsdk";
        }
    }

    @Override
    public UnionUserInfo getUserInfo() {
        return super.getUserInfo();
    }

    /**
     * 拦截消息并处理
     * @param context 上下文
     * @param message 消息
     * @param param 参数
     * @param callback 回调
     */
    @Override
    protected boolean interceptMessages(Context context, String message,
                                        Bundle param, UnionCallback callback) {
        //拦截确认框与提示框消息，转为渠道SDK的对话框显示
        if ("show_confirm_dialog".equals(message)) {
            // The Bundle is rebuilt as an intent for the SHOW_CONFIRM_DIALOG case of extraAction;
            // param must be non-null here because getString is called on it directly.
            Intent intent = new Intent("SHOW_CONFIRM_DIALOG");
            intent.putExtra("title", param.getString("title"));
            intent.putExtra("content", param.getString("content"));
            intent.putExtra("cancelText", param.getString("cancelText"));
            intent.putExtra("confirmText", param.getString("confirmText"));
            extraAction(context, intent, callback);
            return true;
        } else if ("show_alert_dialog".equals(message)) {
            // SHOW_ALERT_DIALOG has no case in extraAction's switch, so unless the base
            // extraAction takes it, it reaches doExtraAction through the default branch.
            Intent intent = new Intent("SHOW_ALERT_DIALOG");
            intent.putExtra("title", param.getString("title"));
            intent.putExtra("content", param.getString("content"));
            intent.putExtra("confirmText", param.getString("confirmText"));
            extraAction(context, intent, callback);
            return true;
        }

        // Any other message keeps the base class's handling and return value.
        return super.interceptMessages(context, message, param, callback);
    }

    @Override
    public void logout(Context context) {
        // The session is cleared before NdOverseasSdk logs out, and this overload reports nothing
        // back; context must be an Activity because of the cast.
        this.userInfo = null;
        NdOverseasSdk.logout((Activity)context);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Passed straight to NdOverseasSdk without calling the base class.
        NdOverseasSdk.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration config) {
        // onConfigurationChanged and onResume call the base class first, while onDestroy, onPause,
        // onStart and onStop forward only to NdOverseasSdk.
        super.onConfigurationChanged(activity, config);
        NdOverseasSdk.onConfigurationChanged(activity, config);
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // NdOverseasSdk gets no onCreate call; its NdOverseasSdk.init call happens in initNdSdk.
        super.onCreate(activity, savedInstanceState);
    }

    @Override
    public void onDestroy(Activity activity) {
        NdOverseasSdk.onDestroy(activity);
    }

    @Override
    public void onPause(Activity activity) {
        NdOverseasSdk.onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        NdOverseasSdk.onResume(activity);
    }

    @Override
    public void onStart(Activity activity) {
        NdOverseasSdk.onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        NdOverseasSdk.onStop(activity);
    }

    @Override
    public void platformLogin(final Context context, final UnionCallback callback) {
        LogUtils.d("SDKImpl platformLogin start");
        // sdkInitialized is set only by initNdSdk, so a login before NdOverseasSdk.init has
        // returned true is rejected with -8.
        if (!sdkInitialized) {
            callback.callback(-8, null);
            return;
        }

        // Result mapping: success with user info yields 0 and the session, NdOverseasSdk's -12
        // becomes -1, -15 becomes -11, and any other code -2.
        NdCallbackListener ndLoginListener = new NdCallbackListener<NdUserInfo>() {
            @Override
            public void callback(int code, NdUserInfo loginInfo) {
                // getResult() is read before any branch, so the message is set for every outcome.
                callback.setMessage(getResult());
                LogUtils.d("SDKImpl NdOverseasSdk.login callback:" + code);
                if (code == 0 && loginInfo != null) {
                    //自动免登录
                    if (loginInfo.isCacheLogin()) {
                        // A cache login reuses the session saved in preferences instead of
                        // building one from loginInfo; if nothing parses there, userInfo keeps its
                        // previous value, which may be null.
                        loadCachedUserInfo(context);
                    } else {
                        updateUserInfo(loginInfo);
                    }
                    callback.callback(0, userInfo);
                } else if (code == -12) {
                    callback.callback(-1, null);
                } else if (code == -15) {
                    callback.callback(-11, null);
                } else {
                    callback.callback(-2, null);
                }
            }
        };

        // Free login is tried only on the V3 API and only when a saved union session parses;
        // otherwise the normal login UI opens. The context is cast to Activity on both paths.
        if (UnionRequest.isV3Api()
            && UnionUserInfo.parse(SdkPreferences.getUnionUserInfo(context)) != null) {
            NdOverseasSdk.freeLogin((Activity) context, ndLoginListener);
            return;
        }

        NdOverseasSdk.login((Activity) context, ndLoginListener);
    }

    /**
     * 使用指定的第三方平台登录
     *
     * @param context  上下文
     * @param bundle   参数,包含平台id
     * @param callback 回调
     */
    @Override
    public void platformLogin(final Context context, Bundle bundle, final UnionCallback callback) {
        // bundle must be non-null; a missing platformId reads as 0 and is passed to
        // Platform.getPlatform as is.
        int platformId = bundle.getInt("platformId");
        LogUtils.d("SDKImpl platformLogin start");
        if (!sdkInitialized) {
            callback.callback(-8, null);
            return;
        }

        // Same result mapping as the other overload; only the NdOverseasSdk entry point differs.
        NdCallbackListener ndLoginListener = new NdCallbackListener<NdUserInfo>() {
            @Override
            public void callback(int code, NdUserInfo loginInfo) {
                callback.setMessage(getResult());
                LogUtils.d("SDKImpl NdOverseasSdk.login callback:" + code);
                if (code == 0 && loginInfo != null) {
                    //自动免登录
                    if (loginInfo.isCacheLogin()) {
                        loadCachedUserInfo(context);
                    } else {
                        updateUserInfo(loginInfo);
                    }
                    callback.callback(0, userInfo);
                } else if (code == -12) {
                    callback.callback(-1, null);
                } else if (code == -15) {
                    callback.callback(-11, null);
                } else {
                    callback.callback(-2, null);
                }
            }
        };

        NdOverseasSdk.thirdLogin((Activity) context, Platform.getPlatform(platformId), ndLoginListener);
    }

    @Override
    public void platformPay(Context context, UnionPayInfo payInfo, final UnionOrderInfo orderInfo, final UnionCallback callback) {
        // Copies the union pay info into NdPayInfo; price, amount and count are narrowed to int by
        // cast, and price also fills the original-price field.
        NdPayInfo ndPayInfo = new NdPayInfo();
        ndPayInfo.setProductId(payInfo.productId);
        ndPayInfo.setCurrency(payInfo.currency);
        ndPayInfo.setProductPrice((int) payInfo.price);
        ndPayInfo.setProductAmount((int) payInfo.amount);
        ndPayInfo.setProductOrginalPrice((int) payInfo.price);
        ndPayInfo.setProductCount((int) payInfo.count);//道具数量
        ndPayInfo.setCooOrderSerial(orderInfo.orderId);
        ndPayInfo.setPayDescription(payInfo.description);

        ndPayInfo.setRegion(payInfo.region);
        ndPayInfo.setProductName(payInfo.productName);//商品名称

        ndPayInfo.setServerId(payInfo.serverId);//服务器id
        ndPayInfo.setRoleId(payInfo.roleId);
        ndPayInfo.setNotifyUrl(orderInfo.payNotifyUrl);
        ndPayInfo.setCustomData(payInfo.extra);//自定义数据
        ndPayInfo.setProductList(payInfo.productList);

        UnionUserInfo unionUserInfo = getUserInfo();
        NdUserInfo ndUserInfo = NdOverseasSdk.getUserInfo();
        String ndUin = ndUserInfo != null ? ndUserInfo.getUin() : null;
        // Payment is refused with a toast and no callback when the session's account id differs
        // from NdOverseasSdk's current uin, including when NdOverseasSdk has no user and the uin
        // is null. A null session or null account id skips this check.
        if (unionUserInfo != null && unionUserInfo.accountId != null
            && !unionUserInfo.accountId.equals(ndUin)) {
            NdToast.showToast(context, R.string.nd_union_error_account_id_incorrect);
            return;
        }
        NdOverseasSdk.pay((Activity) context, ndPayInfo, new PayCallBack() {
            @Override
            public void onComplete(ChargeInfo chargeInfo, PayState state, int code, String message) {
                // The channel error code starts as the numeric code and is replaced by the charge
                // info's own code when that is non-empty; the channel name prefers getChannel and
                // falls back to getComponent.
                String channelErrorCode = String.valueOf(code);
                String payChannelName = "";
                if (chargeInfo != null) {
                    payChannelName = chargeInfo.getChannel();
                    if (TextUtils.isEmpty(payChannelName)) {
                        payChannelName = chargeInfo.getComponent();
                    }
                    if (!TextUtils.isEmpty(chargeInfo.getChannelErrorCode())) {
                        channelErrorCode = chargeInfo.getChannelErrorCode();
                    }
                }

                // The same JSON string goes back for every outcome, e.g.
                // {"orderId":"A1","channelErrorCode":"7","unionErrorCode":7,"payChannelName":""}
                // when no charge info came back.
                JSONObject data = new JSONObject();
                try {
                    data.put("orderId", orderInfo.orderId);
                    data.put("channelErrorCode", channelErrorCode);
                    data.put("unionErrorCode", code);
                    data.put("payChannelName", payChannelName);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                callback.setMessage(message);
                // Success maps to 0, Cancel and Logout both to -1, and any other state to -2 with
                // the raw code stored as the result code.
                switch (state) {
                    case Success: {
                        callback.callback(0, data.toString());
                    }
                    break;

                    case Cancel:
                    case Logout: {
                        callback.callback(-1, data.toString());
                    }
                    break;

                    default:
                    {
                        callback.setMessage(message);
                        callback.setResultCode(code);
                        callback.callback(-2, data.toString());
                    }
                    break;
                }
            }
        });
    }

    @Override
    public void sendMessage(Context context, String message, Bundle args, UnionCallback callback) {
        super.sendMessage(context, message, args, callback);
    }

    @Override
    public synchronized void switchAccount(final Context context, final UnionCallback callback) {
        // The union session is cleared up front whatever happens next; the method shares this
        // instance's lock with reportSessionInvalid.
        this.userInfo = null;
        // With no NdOverseasSdk user there is nothing to log out, so the switch UI opens directly.
        if (NdOverseasSdk.getUserInfo() == null) {
            if (!hideNdLoginUi) {
                switchNdAccount(context, callback);
            }
            return;
        }
        final Activity currentActivity = (Activity) context;
        // A loading dialog covers the asynchronous logout and is hidden in its callback, whatever
        // code the logout returns.
        DialogManager.showLoadingDialog(currentActivity);
        NdOverseasSdk.logout(currentActivity, new NdCallbackListener() {
            @Override
            public void callback(int code, Object message) {
                DialogManager.hideLoadingDialog();
                // The game listener gets 1005, the same code onLogout sends, before the switch UI
                // opens.
                if (unionListener != null) {
                    //通知登出
                    unionListener.callback(1005, null);
                }

                if (!hideNdLoginUi) {
                    switchNdAccount(context, callback);
                }
            }
        });
    }

    /**
     * 上报账号会话无效事件
     */
    private synchronized void reportSessionInvalid() {
        // Uses appContext from onConfigLoaded and no callback; the event goes through this class's
        // sendMessage, which defers to the base implementation.
        Bundle bundle = new Bundle();
        bundle.putString("category", "集成渠道登录");
        bundle.putString("eventCode", "union_session_invalid");
        bundle.putString("eventName", "账号会话无效");
        bundle.putString("extra", "");
        sendMessage(appContext, "onEvent", bundle, null);
    }

    /**
     * 设置游戏统一事件回调
     *
     * @param context  上下文
     * @param listener 回调监听
     */
    private void setUnionCallback(Context context, final UnionCallback listener) {
        // The listener is kept only for an Activity context; it then receives the 100x event codes
        // from the global listener and switchAccount. A later call replaces the earlier listener.
        if (context instanceof Activity) {
            unionListener = listener;
        } else {
            listener.callback(-2, "context no instanceof Activity");
        }
    }

    /**
     * 判断是否开通客服中心
     *
     * 配置了LiveChat则显示LiveChat，配置了客服中心页则使用默认的浏览器打开
     *
     * 都没有配置则打开web token界面
     *
     * @param context  上下文
     * @param intent   意图
     * @param callback 回调
     */
    private void openCustomerService(final Context context, final Intent intent, final UnionCallback callback) {
        // Priority order: a configured chat license wins, then a customer page URL, then the web
        // token dialog. The browser branch never calls the callback.
        if (!TextUtils.isEmpty(SdkConfig.getLiveChatLicense())) {
            showLiveChat(context, intent, callback);
        } else if (!TextUtils.isEmpty(SdkConfig.getCustomerPage())) {
            WebUtils.openBrowser(context, SdkConfig.getCustomerPage());
        } else {
            openWebTokenDialog(context, intent, callback);
        }
    }

    /**
     * 显示LiveChat
     * @param context 上下文
     * @param intent 意图
     * @param callback 回调接口
     */
    private void sendLiveChatMessage(Context context, Intent intent, final UnionCallback callback) {
        // Unlike showLiveChat, the caller's callback goes straight to the message, so the
        // message's own code reaches the caller.
        UnionGameSDK.sendMessage(context, "showLiveChat", null, callback);
    }

    /**
     * 打开用户中心界面
     *
     * @param context  上下文
     * @param intent   意图
     * @param callback 回调
     */
    private void openUserCenter(final Context context, final Intent intent, final UnionCallback callback) {
        if (context instanceof Activity) {
            // Only non-empty values are put in the extra map, so NdOverseasSdk sees absent keys
            // rather than empty strings; livechat is "1" whenever a chat license is configured.
            String url = intent.getStringExtra("url");
            String gameParam = intent.getStringExtra("gameParam");
            String showBindPhone = SdkConfig.getShowBindPhone();

            Map<String, String> extra = new HashMap<>();

            if (!TextUtils.isEmpty(url)) {
                extra.put("url", url);
            }
            if (!TextUtils.isEmpty(gameParam)) {
                extra.put("gameParam", gameParam);
            }
            if (!TextUtils.isEmpty(showBindPhone)) {
                extra.put("showBindPhone", showBindPhone);
            }
            if (!TextUtils.isEmpty(SdkConfig.getLiveChatLicense())) {
                extra.put("livechat", "1");
            }

            NdOverseasSdk.openUserCenter((Activity) context, extra, new NdCallbackListener<NdUserInfo>() {
                @Override
                public void callback(int code, NdUserInfo info) {
                    // User-centre codes map to union codes: 102 to 3, 100 to 4 and 107 to 15, each
                    // also refreshing moreUserInfo; 112 to 22; 113 hands over to the chat message.
                    // Any other code, or a null info, gives -2.
                    if (info != null) {
                        if (code == 102) {
                            updateMoreUserInfo(info);
                            // loginInfoToJson also rebuilds the session from info through
                            // updateUserInfo, so the game receives the refreshed session string.
                            callback.callback(3, loginInfoToJson(info));
                        } else if (code == 100) {
                            updateMoreUserInfo(info);
                            callback.callback(4, getBindPlatformInfo(info));
                        } else if (code == 107) {
                            updateMoreUserInfo(info);
                            callback.callback(15, loginInfoToJson(info));
                        } else if (code == 112) {
                            callback.callback(22, getBindPlatformInfo(info));
                        } else if (code == 113) { // 进入LiveChat
                            sendLiveChatMessage(context, intent, callback);
                        } else {
                            callback.callback(-2, null);
                        }
                    } else {
                        callback.callback(-2, null);
                    }
                }
            });
        } else {
            callback.callback(-2, "context no instanceof Activity");
        }
    }

    /**
     * 打开注销账号界面
     * @param context 上下文
     * @param intent 意图
     * @param callback 回调
     */
    private void openUserCenterAccountCancellation(final Context context, Intent intent, final UnionCallback callback) {
        // The livechat flag is written into the caller's own intent before it goes to
        // doExtraAction; the action itself is left unchanged.
        if(intent != null && !TextUtils.isEmpty(SdkConfig.getLiveChatLicense())) {
            intent.putExtra("livechat", "1");
        }
        doExtraAction(context, intent, callback);
    }
    
    /**
     * 打开公告等web token界面
     * @param context 上下文
     * @param intent 意图
     * @param callback 回调
     */
    private void openWebTokenDialog(final Context context, final Intent intent, final UnionCallback callback) {
        LogUtils.d("openWebTokenDialog...");
        if (context instanceof Activity) {
            // Log upload is attempted only when the component class named here is present and the
            // intent carries a logPath; otherwise the dialog opens at once with no log parameter.
            String ossUploadImplClass = "com.nd.union.component.oss.OssUploadComponent";
            boolean isExistOssUpload = ComponentManager.getInstance().checkComponent(ossUploadImplClass);
            LogUtils.d("openWebTokenDialog isExistOssUpload=" + isExistOssUpload);
            final String logPath = intent.getStringExtra("logPath");
            if(isExistOssUpload && !TextUtils.isEmpty(logPath)) {
                DialogManager.showLoadingDialog((Activity) context);
                //使用OSS上传日志
                Bundle param = new Bundle();
                param.putString("logPath", logPath);
                param.putString("logSuffix", intent.getStringExtra("logSuffix"));
                UnionGameSDK.sendMessage(context, "uploadLogWithOss", param, new UnionCallback<String>() {
                    @Override
                    public void callback(int code, final String objectName) {
                        // A non-empty object name is first reported to the caller as 21 on the UI
                        // thread; the dialog opens either way, and an empty or null name adds no
                        // log parameter.
                        if(!TextUtils.isEmpty(objectName)) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(callback != null) {
                                        callback.callback(21, objectName);
                                    }
                                }
                            });
                        }
                        // The loading dialog shown before the upload is hidden before the web
                        // dialog opens.
                        DialogManager.hideLoadingDialog();
                        doOpenWebTokenDialog(context, intent, objectName, callback);
                    }
                });
            } else {
                doOpenWebTokenDialog(context, intent, "", callback);
            }
        } else {
            callback.callback(-2, "context no instanceof Activity");
        }
    }

    /***************/
    /* 业务处理方法 */
    /***************/

    /**
     * 更新用户更多信息
     *
     * @param info 渠道登陆回来的信息
     */
    private void updateMoreUserInfo(NdUserInfo info) {
        // Only refreshes moreUserInfo on an existing session; with no session the info is dropped
        // instead of creating one.
        if (this.userInfo != null && info != null) {
            JSONObject json = info.toJson();
            if (json != null) {
                this.userInfo.moreUserInfo = json.toString();
            }
        }
    }

    /**
     * 登出接口
     *
     * @param context  上下文
     * @param callback 回调
     */
    @Override
    public void logout(Context context, final UnionCallback callback) {
        // Clears the session first, then reports 0 once NdOverseasSdk's logout calls back,
        // ignoring its code.
        this.userInfo = null;
        NdOverseasSdk.logout((Activity) context, new NdCallbackListener() {
            @Override
            public void callback(int code, Object message) {
                if (callback != null) {
                    callback.callback(0, null);
                }
            }
        });
    }

    @Override
    public String getChannelConfigKey() {
        // Matches the ndAppId key that onConfigLoaded and initNdSdk read from the config.
        return "ndAppId";
    }

    @Override
    protected void initPlatformSdk(Context context, JSONObject config, UnionCallback callback) {
        /*
         * 直接回调初始化成功
         */
        if (callback != null) {
            // Success is reported right away, apart from NdOverseasSdk.init, which only initNdSdk
            // calls; later calls check sdkInitialized instead.
            callback.callback(0, null);
        }
        // The union device identifiers are handed to NdOverseasSdk after the callback has run.
        NdOverseasSdk.setUnionIdentifier(UnionRequest.getUnionDeviceId(),
                UnionRequest.getDeviceIdentifier());
    }

    /**
     * 同一格式的登陆信息回调给客户端
     *
     * @param loginInfo 渠道登录信息
     */
    private String loginInfoToJson(NdUserInfo loginInfo) {
        //把合作商登陆信息更新到渠道登陆信息
        updateUserInfo(loginInfo);

        //聚合后登陆
        return userInfo != null ? userInfo.toString() : "";
    }

    /**
     * 设置统一应用id
     * @param context 上下文
     */
    private void setUniAppId(Context context) {
        // Pushes getUniAppId() to NdOverseasSdk through its extra-action channel with action
        // SET_UNIAPPID and no listener, so no result is observed.
        Intent params = new Intent();
        params.setAction("SET_UNIAPPID");
        params.putExtra("uniAppId", getUniAppId());
        NdOverseasSdk.extraAction(context, params, null);
    }

    /**
     * 更新用户登录信息
     *
     * @param loginInfo 合作商登陆信息
     */
    private void updateUserInfo(NdUserInfo loginInfo) {
        // A null loginInfo resets the session to an empty UnionUserInfo; otherwise an existing
        // session object is updated in place, keeping any fields not set below.
        if (this.userInfo == null || loginInfo == null) {
            this.userInfo = new UnionUserInfo();
        }

        if (loginInfo != null) {
            this.userInfo.accountId = loginInfo.getUin();
            this.userInfo.token = loginInfo.getSessionId();
            // The platform is fixed to 1090 for every session built from NdOverseasSdk login data.
            this.userInfo.platform = 1090;
            // toJson is called twice, once for the null test and once for the value; a null result
            // gives an empty string.
            this.userInfo.moreUserInfo = loginInfo.toJson() == null ? "" :
                    loginInfo.toJson().toString();
            this.userInfo.loginTransId = getLoginTransId();
            // Marks the session as fresh; loadCachedUserInfo sets the flag to true for restored
            // sessions.
            this.userInfo.isCacheLogin = false;
        }
    }

    /**
     *
     * 加载本地用户信息
     *
     * @param context 上下文
     */
    private void loadCachedUserInfo(Context context) {
        // Parses the session saved in preferences; a null parse leaves userInfo as it was. The
        // restored object gets the current login trans id and the cache flag.
        UnionUserInfo info = UnionUserInfo.parse(SdkPreferences.getUnionUserInfo(context));
        if (info != null) {
            userInfo = info;
            info.isCacheLogin = true;
            info.loginTransId = getLoginTransId();
        }
    }

    @Override
    protected void onConfigLoaded(final Context context, final JSONObject config) {
        try {
            // appContext and chargeAppId are set first so the listener below and getAppId can use
            // them.
            appContext = context;
            chargeAppId = config.optString("ndAppId");
            // One global listener turns NdOverseasSdk events into union events: 1008 on login
            // cancel, 1005 on logout, 1000 on register, 1006 on session invalid, 1002 on switch.
            // With no listener set, the session changes still happen except on switch, where the
            // update is skipped as well.
            NdOverseasSdk.setSdkCallbackListener(new SdkCallbackListener() {
                @Override
                public void onLoginCancel() {
                    userInfo = null;
                    // Cancelling login clears the session and logs NdOverseasSdk out; appContext
                    // must be an Activity for this cast.
                    NdOverseasSdk.logout((Activity) appContext);
                    if (unionListener != null) {
                        unionListener.callback(1008, null);
                    }
                }

                @Override
                public void onLogout() {
                    if (unionListener != null) {
                        unionListener.callback(1005, null);
                    }
                    userInfo = null;
                    // The saved session in preferences is set to null as well, not only the
                    // in-memory one.
                    SdkPreferences.setUnionUserInfo(context, null);
                }

                @Override
                public void onRegister() {
                    if (unionListener != null) {
                        unionListener.callback(1000, null);
                    }

                    // Reads NdOverseasSdk's user up to three times; a null user or null JSON logs
                    // an empty string.
                    String moreUserInfo = NdOverseasSdk.getUserInfo() == null
                            || NdOverseasSdk.getUserInfo().toJson() == null ? "" :
                            NdOverseasSdk.getUserInfo().toJson().toString();
                    AnalyHelper.logOnRegisterSuccess(context, moreUserInfo);
                }

                @Override
                public void onSessionInvalid() {
                    if (unionListener != null) {
                        unionListener.callback(1006, null);
                    }
                    // Reported after the game is notified, whether or not a listener is set.
                    reportSessionInvalid();
                }

                @Override
                public void onSwitch(NdUserInfo userInfo) {
                    if (unionListener != null) {
                        // The session is rebuilt from the switched user, then loginInfoToJson
                        // updates it again and serialises it for the 1002 event.
                        updateUserInfo(userInfo);
                        unionListener.callback(1002,
                                loginInfoToJson(userInfo));
                    }
                }

                @Override
                public synchronized void onUploadLogRequestTime(String url) {
                    // The flag is cleared on the first call whatever uploadTraceroute says, so at
                    // most one trace runs per instance, and none if tracing was off at that first
                    // call.
                    boolean tracerouteLimit = needUploadLogRequestTime && uploadTraceroute;
                    needUploadLogRequestTime = false;
                    //每次生命期只上报一次，避免多次上报
                    if (tracerouteLimit) {
                        // Only the host part of the URL is traced; a malformed URL leaves it null
                        // and skips tracing.
                        String urlSegment = null;
                        try {
                            URL urlObject = new URL(url);
                            urlSegment = urlObject.getHost();
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        if (!TextUtils.isEmpty(urlSegment)) {
                            Bundle param = new Bundle();
                            param.putBoolean("isLimit", false);
                            param.putString("url", urlSegment);
                            //最多10次
                            param.putInt("pinMax", 10);
                            // On success the reply is parsed as JSON and only a non-empty
                            // traceroute_info value is logged as the union_sdk_traceroute event;
                            // failures are only printed or dropped.
                            UnionGameSDK.sendMessage(context, "tracerRoute", param, new UnionCallback<String>() {
                                @Override
                                public void callback(int code, String data) {
                                    if (code == 0) {
                                        String traceResult = null;
                                        try {
                                            traceResult = new JSONObject(data).optString(
                                                    "traceroute_info");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        if (!TextUtils.isEmpty(traceResult)) {
                                            JSONObject extra = new JSONObject();
                                            try {
                                                extra.put("traceroute_info", traceResult);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            Bundle bundle = new Bundle();
                                            bundle.putString("category", "网络请求");
                                            bundle.putString("eventCode",
                                                    "union_sdk_traceroute");
                                            bundle.putString("eventName",
                                                    "请求网络节点跟踪");
                                            bundle.putString("extra",
                                                    extra.toString());
                                            UnionGameSDK.sendMessage(context, "onLogEvent",
                                                    bundle, null);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }

                @Override
                public void onSessionIdRefresh(boolean isSuccess) {
                    LogUtils.d("onSessionIdRefreshSuccess verifyUnionToken start...");
                    // Only a failed refresh leads to notifyLogout; a successful one does nothing
                    // here.
                    if (!isSuccess) {
                        notifyLogout();
                    }
                }

                @Override
                public void logOnLoginCancel(String userType, String cancelDesc) {
                    AnalyHelper.logOnLoginCancel(context, userType, cancelDesc, "");
                }

                @Override
                public void logOnLoginFail(int errCode, String userType, String errDesc,
                                           String errWarn) {
                    // Login failures are logged with -2 as the union code ahead of NdOverseasSdk's
                    // own error code.
                    AnalyHelper.logOnLoginFail(context, -2, errCode, userType,
                            errDesc, errWarn);
                }
            });
            /*
             * 统一SDK初始化
             */
            setUniAppId(context);
            // Emulator gating needs both the config flag and the analytics component, which
            // answers checkEmulator; otherwise initNdSdk runs at once with no emulator check.
            boolean isCloseGuestWithEmu = config.optBoolean("isCloseGuestWithEmu", false);
            String clsName = "com.nd.union.component.ndanalytics.NdAnalyticsComponent";
            boolean isExistNdAnalysis = ComponentManager.getInstance().checkComponent(clsName);
            if (isCloseGuestWithEmu && isExistNdAnalysis) {
                UnionGameSDK.sendMessage(context, "checkEmulator", null, new UnionCallback<Boolean>() {
                    @Override
                    public void callback(int code, Boolean result) {
                        // A failed check counts as not an emulator, so guest login then follows
                        // the config.
                        boolean isSimulator = code == 0 ? result : false;
                        initNdSdk(context, config, true, isSimulator);
                    }
                });
            } else {
                initNdSdk(context, config, false, false);
            }
        } catch (Exception e) {
            // Exceptions are only printed; if initNdSdk was not reached, sdkInitialized stays
            // false and logins return -8.
            e.printStackTrace();
        }
    }

    @Override
    protected void onInvitationCodeLoaded(String invitationCode) {
        // Forwarded as is; nothing is stored here.
        NdOverseasSdk.setInvitationCode(invitationCode);
    }

    /**
     * 根据活动详情判断活动是否进行中且用户可参与
     *
     * @param activityDetail 活动详情
     */
    private boolean isActivityOpen(String activityDetail) {
        try {
            // Open means activitystatus 1, userActivityStatus 1 and a time strictly between
            // startTime and endTime; unparseable input gives false.
            JSONObject detail = new JSONObject(activityDetail);
            int activityStatus = detail.optInt("activitystatus", 0);
            long startTime = detail.optLong("startTime", 0L);
            long endTime = detail.optLong("endTime", 0L);
            int userActivityStatus = detail.optInt("userActivityStatus", 0);
            long serverCurrentTime = detail.optLong("systemCurrentTime", 0L);
            if (activityStatus != 1) {
                return false;
            }
            // A missing server time falls back to the device clock. Example: startTime 1000,
            // endTime 5000, systemCurrentTime 3000 and both statuses 1 give true;
            // systemCurrentTime 5000 gives false.
            if (serverCurrentTime == 0) {
                serverCurrentTime = System.currentTimeMillis();
            }
            return serverCurrentTime > startTime && serverCurrentTime < endTime
                    && userActivityStatus == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 打开注销账号界面
     *
     * @param context  上下文
     * @param intent   意图
     * @param callback 回调
     */
    private void openAccountCancellation(final Context context, Intent intent, final UnionCallback callback) {
        // Reuses the caller's intent, overwriting its action and setting gameParam to UrlType
        // Logout before it goes to doExtraAction.
        intent.setAction("OPEN_ACCOUNT_CENTER_PAGE");
        intent.putExtra("gameParam", "{\"UrlType\":\"Logout\"}");
        doExtraAction(context, intent, callback);
    }

    private void getThirdPlatformOpenId(UnionCallback callback){
        // Always reports 0, passing through whatever open id NdOverseasSdk returns.
        callback.callback(0, NdOverseasSdk.getThirdPlatformOpenId());
    }

    private void getThirdPlatformType(UnionCallback callback){
        Platform platform = NdOverseasSdk.getThirdPlatform();
        // The platform code is sent as a string; with no platform it is "-1".
        callback.callback(0, String.valueOf(platform != null ? platform.getCode() : -1));
    }

    /**
     * 获取商品详情,以商品id为键返回JSON
     *
     * @param context  上下文
     * @param intent   意图
     * @param callback 回调
     */
    private void getProductDetails(final Context context, final Intent intent, final UnionCallback callback) {
        // doExtraAction hands back the raw result, treated here as a list of NdProductDetail; the
        // wrapped code is ignored and the caller always gets 0, with {} when the list is null or
        // empty.
        doExtraAction(context, intent, new UnionCallback<List>() {
            @Override
            public void callback(int code, List list) {
                if (callback != null) {
                    JSONObject details = new JSONObject();
                    if (list != null && !list.isEmpty()) {
                        for (NdProductDetail detail : (List<NdProductDetail>) list) {
                            try {
                                JSONObject item = new JSONObject();
                                item.put("localizedTitle", detail.getTitle());
                                item.put("localizedDescription", detail.getDescription());
                                item.put("localizedPrice", detail.getPrice());
                                item.put("localizedCurrencyCode", detail.getPriceCurrencyCode());
                                // Entries are keyed by product id, so a repeated id overwrites the
                                // earlier one, and an item that fails to build is skipped.
                                // Example: one detail with id p1 gives
                                // {"p1":{"localizedTitle":…,"localizedPrice":…}}.
                                details.put(detail.getProductId(), item);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    callback.callback(0, details.toString());
                }
            }
        });
    }

    /**
     * 构建日志上传的参数
     *
     * @param objectName OSS上传的日志的对象地址(为空表示未上传)
     * @return 返回日志上传对应的参数
     */
    private static String buildLogUploadParam(String objectName) {
        // No object name means no upload, so no parameter at all.
        if(TextUtils.isEmpty(objectName)) {
            return "";
        }

        try {
            // Object name, uni app id and sub-channel go into one JSON object that is URL-encoded
            // as the single sdkparam value, e.g. sdkparam=%7B%22LogUrl%22%3A…; any failure yields
            // an empty string.
            JSONObject logParams = new JSONObject();
            logParams.put("LogUrl", objectName);
            logParams.put("AppId", UnionGameSDK.getUniAppId());
            logParams.put("ChannelCode", UnionGameSDK.getSubChannel());

            //SDK参数编码
            StringBuilder builder = new StringBuilder().append("sdkparam")
                    .append("=").append(URLEncoder.encode(logParams.toString(), "UTF-8"));
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 执行请求url的动作
     * @param context 上下文
     * @param intent 意图参数
     * @param objectName oss日志对象地址
     * @param callback 回调接口
     */
    private void doOpenWebTokenDialog(final Context context, final Intent intent, String objectName, final UnionCallback callback) {
        String url = intent.getStringExtra("url");
        String gameParams = intent.getStringExtra("gameParam");

        String logParam = buildLogUploadParam(objectName);

        // Appends with & when the URL already has a query and ? otherwise: page?x=1 becomes
        // page?x=1&sdkparam=…, page becomes page?sdkparam=…. A null or empty URL is left
        // unchanged.
        if(!TextUtils.isEmpty(logParam) && !TextUtils.isEmpty(url)) {
            url += (url.contains("?") ? "&" : "?") + logParam;
        }

        LogUtils.d("doOpenWebTokenDialog url:" + url);
        // Context must be an Activity, as openWebTokenDialog checked; result 0 passes through and
        // any other code becomes -2 with the result text.
        NdOverseasSdk.openWebTokenDialog((Activity)context, url, gameParams, new NdCallbackListener<String>() {
            @Override
            public void callback(int errorCode, String result) {
                if (errorCode == 0) {
                    callback.callback(0, result);
                } else {
                    callback.callback(-2, result);
                }
            }
        });
    }

    /**
     * 执行意图动作
     * 客户端与渠道SDK的交互统一到本方法实现.
     *
     * @param context  上下文
     * @param intent   意图参数
     * @param callback 回调接口
     */
    private void doExtraAction(final Context context, final Intent intent,
                               final UnionCallback callback) {
        // Captured once so the asynchronous callback tests the action this request was sent with.
        final String action = intent.getAction();
        NdOverseasSdk.extraAction(context, intent, new NdCallbackListener() {
            @Override
            public void callback(int code, Object result) {
                // Two cases take the activity path first: OPEN_THIRD_PLATFORM_INFO with 103 and
                // OPEN_BIND_THIRD_PLATFORM_DIALOG with 105. The result text is expected to be JSON
                // holding thirdType and an activityReceipt JSON string with ReceiptContent.
                if (("OPEN_THIRD_PLATFORM_INFO".equals(action)
                        && code == 103) // 验证
                        || ("OPEN_BIND_THIRD_PLATFORM_DIALOG".equals(action)
                        && code == 105)) { // 绑定
                    int thirdPlatformType = 0;
                    String activityReceipt = null;
                    try {
                        JSONObject statusInfo = new JSONObject(result.toString());
                        thirdPlatformType = statusInfo.optInt("thirdType", 0);
                        JSONObject activityInfo = new JSONObject(statusInfo.optString("activityReceipt"));
                        activityReceipt = activityInfo.optString("ReceiptContent");
                    } catch (Exception e) {
                        // Any parse failure leaves the receipt empty; a verify result then falls
                        // through to the normal mapping, while a bind result still goes to
                        // openThirdPlatformInfo.
                        activityReceipt = "";
                    }

                    if (!"OPEN_THIRD_PLATFORM_INFO".equals(action)) { // 第三方个人中心不需要获取活动相关信息
                        // A bind result moves on to openThirdPlatformInfo with the receipt and the
                        // raw result, which becomes the data of the final 4 callback.
                        intent.putExtra("thirdPlatformType", thirdPlatformType);
                        openThirdPlatformInfo(context, intent, activityReceipt, result == null ? "" : result.toString(), callback);
                        return;
                    }

                    // 验证回调，已获得活动小票，获取活动领取奖励
                    if (!TextUtils.isEmpty(activityReceipt)) {
                        // A verify result with a receipt claims the reward through
                        // createActivityOrder instead of the plain 5 mapping.
                        createActivityOrder(context, intent, activityReceipt, callback);
                        return;
                    }
                }

                // Normal mapping: 0 to 0, -12 to -1, 106 to 14, 103 to 5, 104 to 6, 105 to 4, 111
                // to 22, 113 to the chat message, anything else -2; 103, 104 and 105 also show a
                // toast.
                if (code == 0) { // 成功
                    callback.callback(0, result);
                } else if (code == -12) { // 取消
                    callback.callback(-1, result);
                } else if (code == 106) {
                    callback.callback(14, result);
                } else if (code == 103) { // 验证成功
                    NdToast.showToast(context, R.string.nd_uin_verify_success);
                    callback.callback(5, result);
                } else if (code == 104) { // 解绑成功
                    NdToast.showToast(context, R.string.nd_uin_un_bind_success);
                    callback.callback(6, result);
                } else if (code == 105) { // 绑定成功
                    NdToast.showToast(context, R.string.nd_uin_bind_success);
                    callback.callback(4, result);
                } else if (code == 111) {
                    callback.callback(22, result);
                } else if (code == 113) { // 进入LiveChat
                    sendLiveChatMessage(context, intent, callback);
                } else {
                    callback.callback(-2, result);
                }
            }
        });
    }

    private void switchNdAccount(final Context context, final UnionCallback callback) {
        // An AlertDialog currently shown by NdOverseasSdk's own dialog manager is closed first;
        // other dialog types stay open.
        BaseDialog currDialog = com.nd.overseas.mvp.manager.DialogManager.getCurrent();
        if(currDialog != null && currDialog instanceof AlertDialog){
            currDialog.closeDialog();
        }
        NdOverseasSdk.switchAccount((Activity) context, new NdCallbackListener<NdUserInfo>() {
            @Override
            public void callback(int code, NdUserInfo loginInfo) {
                // Same mapping as platformLogin but without the cache-login branch; success always
                // rebuilds the session from loginInfo.
                if (code == 0 && loginInfo != null) {
                    updateUserInfo(loginInfo);
                    callback.callback(0, userInfo);
                } else if (code == -12) {
                    callback.callback(-1, null);
                } else if (code == -15) {
                    callback.callback(-11, null);
                } else {
                    callback.callback(-2, null);
                }
            }
        });
    }

    /***********************/
    /* 其他辅助方法::start */
    /***********************/

    /**
     * 获取绑定的平台信息
     *
     * @param ndUserInfo 渠道登录信息
     * @return String JSON格式
     */
    private String getBindPlatformInfo(NdUserInfo ndUserInfo) {
        // Wraps the bound platform type in a one-key JSON object; any exception, including a null
        // info, gives an empty string.
        try {
            JSONObject json = new JSONObject();
            json.put("thirdPlatformType", ndUserInfo.getBindThirdPlatformType());
            return json.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 打开第三方平台信息界面
     *
     * @param context       上下文
     * @param intent        意图
     * @param activityCode  活动小票
     * @param errorMessage  绑定回调的结果信息
     * @param callback      回调
     */
    private void openThirdPlatformInfo(final Context context, final Intent intent, final String activityCode, final String errorMessage, final UnionCallback callback) {
        // With activityExtra the activity detail is fetched first and the path splits by action:
        // info requests pass the detail on to NdOverseasSdk, bind results claim a reward only when
        // a receipt exists and the activity is open.
        String activityExtraJson = intent.getStringExtra("activityExtra");
        if (!TextUtils.isEmpty(activityExtraJson)) {
            fetchActivityDetail(context, intent, new UnionResultCallback() {
                @Override
                public void onSuccess(String data) {
                    String action = intent.getAction();
                    if ("OPEN_THIRD_PLATFORM_INFO".equals(action)) { // 打开第三方信息界面
                        // The detail JSON is attached and the same intent re-enters doExtraAction,
                        // whose 103 branch may then claim the reward.
                        intent.putExtra("activityDetail", data);
                        doExtraAction(context, intent, callback);
                    } else if ("OPEN_BIND_THIRD_PLATFORM_DIALOG".equals(action)) { // 打开绑定界面成功
                        // 已经成功获得活动小票，而且活动开始，获取活动领取奖励
                        if (!TextUtils.isEmpty(activityCode) && isActivityOpen(data)) {
                            createActivityOrder(context, intent, activityCode, callback);
                            return;
                        }
                        // Without a receipt or an open activity, the bind is reported as plain
                        // success 4 with the raw bind result.
                        NdToast.showToast(context, R.string.nd_uin_bind_success);
                        callback.callback(4, errorMessage);
                    }
                }

                @Override
                public void onFailure(int code, String errorMessage) {
                    NdToast.showToast(context, R.string.nd_uin_get_activity_detail_faild);
                    // A failed detail fetch reports -5 for either action; fetchActivityDetail has
                    // already sent the exception report.
                    callback.callback(-5, "");
                }
            });
            return;
        }

        // No activityExtra: info requests go straight to NdOverseasSdk, a bind result is reported
        // as success 4, and any other action does nothing.
        String action = intent.getAction();
        if ("OPEN_THIRD_PLATFORM_INFO".equals(action)) {
            doExtraAction(context, intent, callback);
        } else if ("OPEN_BIND_THIRD_PLATFORM_DIALOG".equals(action)) { // 打开绑定界面成功
            NdToast.showToast(context, R.string.nd_uin_bind_success);
            callback.callback(4, errorMessage);
        }
    }

    /**
     * 请求活动详情
     *
     * @param context  上下文
     * @param intent   意图
     * @param callback 回调
     */
    private void fetchActivityDetail(final Context context, final Intent intent, final UnionResultCallback callback) {
        // thirdPlatformType is put on the intent by doExtraAction for bind results; otherwise it
        // comes from the caller's extras, 0 when absent.
        String thirdType = String.valueOf(intent.getIntExtra("thirdPlatformType", 0));
        String activityExtra = intent.getStringExtra("activityExtra");
        String actCode = "";
        try {
            // A malformed activityExtra leaves ActCode empty instead of failing the request.
            JSONObject extraJson = new JSONObject(activityExtra);
            actCode = extraJson.optString("ActCode");
        } catch (Exception e) {
        }

        // A cancellable loading dialog covers the request and is dismissed on every reply.
        final LoadingDialog loadingDialog = new LoadingDialog.Builder(context).setCancelable(true).setCancelOutside(true).create();
        loadingDialog.show();
        UnionRequest.getActivityDetail(context, userInfo, getAppId(), String.valueOf(getChargePlatform()), thirdType, actCode, new UnionCallback<String>() {
            @Override
            public void callback(int code, String data) {
                loadingDialog.dismiss();
                // Success needs code 0 and non-empty data; anything else is sent as an onException
                // report with the code, result code and message, then -5.
                if (code == 0 && !TextUtils.isEmpty(data)) {
                    callback.onSuccess(data);
                } else {
                    /*
                     * 上报异常
                     */
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "获取活动详情\n" + "code:" + code + "#resultCode:" + getResultCode() + "#msg:" + getMessage());
                    bundle.putString("category", "");
                    UnionUserInfo unionUserInfo = getUserInfo();
                    if (unionUserInfo != null) {
                        bundle.putString("userId", unionUserInfo.accountId);
                    }
                    sendMessage(context, "onException", bundle, null);
                    callback.onFailure(-5, "");
                }
            }
        });
    }

    /**
     * 创建活动订单,即领取活动奖励
     *
     * @param context      上下文
     * @param intent       意图
     * @param activityCode 活动小票
     * @param callback     回调
     */
    private void createActivityOrder(final Context context, final Intent intent, String activityCode, final UnionCallback callback) {
        UnionRequest.createActivityOrder(context, userInfo, intent, getAppId(), String.valueOf(getChargePlatform()), activityCode, getPlatformSdkVersion(context), new UnionCallback<String>() {
            @Override
            public void callback(int code, String json) {
                // errorMessage starts as the raw reply so a failed request still has text in the
                // exception report.
                int errorCode = 0;
                String errorMessage = json;
                String action = intent.getAction();
                if (code == 0) {
                    try {
                        JSONObject resultJson = new JSONObject(json);
                        errorCode = resultJson.optInt("code", 0);
                        errorMessage = resultJson.optString("msg", "");
                        // 成功
                        if (errorCode == 1) {
                            // Only a server code of 1 counts as a reward: verify gives 8, bind 7,
                            // any other action 0.
                            int status = 0;
                            if ("OPEN_THIRD_PLATFORM_INFO".equals(action)) {
                                NdToast.showToast(context, R.string.nd_uin_verify_success_with_reward);
                                status = 8;
                            } else if ("OPEN_BIND_THIRD_PLATFORM_DIALOG".equals(action)) {
                                NdToast.showToast(context, R.string.nd_uin_bind_success_with_reward);
                                status = 7;
                            }
                            callback.setMessage(getMessage());
                            callback.setErrorCode(getResultCode(), getUnionErrorCode());
                            callback.callback(status, "");
                            // Returning here skips the exception report below.
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                /*
                 * 上报异常
                 */
                Bundle bundle = new Bundle();
                // Any other outcome, including a failed request or unparseable JSON, is reported
                // as an exception and then as the plain success of the underlying step: 5 for
                // verify, 4 for bind.
                bundle.putString("error", "创建活动订单失败\n" + "code:" + code + "#resultCode:" + errorCode + "#msg:" + errorMessage);
                bundle.putString("category", "");
                UnionUserInfo unionUserInfo = getUserInfo();
                if (unionUserInfo != null) {
                    bundle.putString("userId", unionUserInfo.accountId);
                }
                sendMessage(context, "onException", bundle, null);

                int status = 0;
                if ("OPEN_THIRD_PLATFORM_INFO".equals(action)) {
                    NdToast.showToast(context, R.string.nd_uin_verify_success);
                    status = 5;
                } else if ("OPEN_BIND_THIRD_PLATFORM_DIALOG".equals(action)) {
                    NdToast.showToast(context, R.string.nd_uin_bind_success);
                    status = 4;
                }
                callback.callback(status, "");
            }
        });
    }

    /**
     * 初始化ND渠道SDK
     *
     * @param context  上下文
     * @param config   渠道SDK配置参数
     * @param hasEmulatorCheck 是否有模拟器检测
     * @param isEmulator 是否为模拟器
     * @return true-初始化调用成功
     */
    private boolean initNdSdk(Context context, JSONObject config, boolean hasEmulatorCheck, boolean isEmulator) {
        try {
            NdAppInfo ndAppInfo = new NdAppInfo();
            // A missing ndAppId throws before the field is assigned; a non-numeric one is
            // assigned, then throws in parseInt. Either way the catch below returns false and
            // sdkInitialized is not set.
            ndAppInfo.setAppId(Integer.parseInt(ndAppId = config.getString("ndAppId")));
            ndAppInfo.setAppKey(config.getString("ndAppKey"));
            ndAppInfo.setDebug(debug);

            ndAppInfo.setShowThirdLogin(config.optBoolean("showThirdLogin", true));

            ndAppInfo.setShowBindEmailAlert(config.optBoolean("showBindAlert", false));

            boolean showGuestLogin = config.optBoolean("showGuestLogin", false);
            // Guest login follows showGuestLogin, except that a check reporting an emulator always
            // turns it off.
            if(hasEmulatorCheck) {//模拟器参与了游客登录判断条件
                if(isEmulator){//在模拟器上面一律关闭游客登录
                    ndAppInfo.setShowGuestLogin(false);
                } else {
                    ndAppInfo.setShowGuestLogin(showGuestLogin);
                }
            } else {
                ndAppInfo.setShowGuestLogin(showGuestLogin);
            }
            ndAppInfo.setDefaultGuestLogin(config.optBoolean("defaultGuestLogin", false));

            ndAppInfo.setShowFastLoginList(config.optBoolean("showFastLoginList", false));

            boolean showFastLogin = config.optBoolean("showFastLogin", true);
            ndAppInfo.setShowFastLogin(showFastLogin);

            int mainLoginType = config.optInt("mainLoginType", 0);
            // mainLoginType indexes MainLoginType.values(); a value outside that range throws
            // ArrayIndexOutOfBoundsException and aborts initialisation.
            ndAppInfo.setMainLoginType(MainLoginType.values()[mainLoginType]);

            ndAppInfo.setShowOfficialLogo(config.optBoolean("showOfficialLogo", true));

            ndAppInfo.setShowPrivacyAgree(config.optBoolean("showPrivacyAgree", true));

            ndAppInfo.setShowLoginCloseIcon(config.optBoolean("showLoginCloseIcon", false));

            String theme = config.optString("theme", "");
            if(!TextUtils.isEmpty(theme)){
                ndAppInfo.setTheme(theme);
            }

            ndAppInfo.setLite(config.optBoolean("lite", false));

            ndAppInfo.setShowConfirmBeforeBind(config.optBoolean("showConfirmBeforeBind", true));

            ndAppInfo.setShowNonGuestBindDialog(config.optBoolean("showNonGuestBindDialog", true));

            ndAppInfo.setShowScreenshot(config.optBoolean("showScreenshot", false));

            ndAppInfo.setShowGuestPayConfirmDialog(config.optBoolean("showGuestPayConfirmDialog", true));

            ndAppInfo.setShowLoginInfoInUserCenter(config.optBoolean("showLoginInfoInUserCenter", true));

            // The setter is called only for a non-empty forget_pwd_url.
            if(!TextUtils.isEmpty(config.optString("forget_pwd_url", ""))) {
                ndAppInfo.setForgetPwdUrl(config.optString("forget_pwd_url", ""));
            }

            ndAppInfo.setShowPaymentChannel(config.optBoolean("showPaymentChannel", false));

            ndAppInfo.setUserNewGuestLogin(config.optBoolean("userNewGuestLogin", false));

            ndAppInfo.setShouldSaveFBPhotoPic(config.optBoolean("shouldSaveFBPhotoPic", false));

            ndAppInfo.setPreGetPlatformInfo(config.optBoolean("preGetPlatformInfo", true));

            ndAppInfo.setShowThirdLoginItems(config.optBoolean("showThirdLoginItems", false));

            ndAppInfo.setShowGamePrivacyPolicy(config.optBoolean("showGamePrivacyPolicy", false));
            ndAppInfo.setShowGameEndUserAgree(config.optBoolean("showGameEndUserAgree", false));

            ndAppInfo.setShow99AccountAgree(config.optBoolean("show99AccountAgree", true));

            ndAppInfo.setGamePrivacyPolicyUrl(config.optString("gamePrivacyPolicyUrl", ""));
            ndAppInfo.setGameEndUserAgreeUrl(config.optString("gameEndUserAgreeUrl", ""));

            ndAppInfo.setUseNewEmailBind(config.optBoolean("useNewEmailBind", false));

            String payChannel =  config.optString("payChannel", "");
            ndAppInfo.setPayChannel(payChannel);
            int samsungPayMode = config.optInt("samsungPayMode", 0);
            ndAppInfo.setSamsungPayMode(samsungPayMode);
            // mdShadow and useOkHttp, like debug above, come from inherited fields rather than
            // this config object.
            ndAppInfo.setMdShadow(mdShadow);
            ndAppInfo.setOkHttp(useOkHttp);

            ndAppInfo.setShowFindAccount(config.optBoolean("showFindAccount", true));

            // Non-positive sizes fall back to 50: a configured 0 or -10 becomes 50, while 120
            // stays 120.
            int thirdFbPhotoWidth = config.optInt("thirdFbPhotoWidth", 50);
            if(thirdFbPhotoWidth <= 0) thirdFbPhotoWidth = 50;

            int thirdFbPhotoHeight = config.optInt("thirdFbPhotoHeight",  50);
            if(thirdFbPhotoHeight <= 0) thirdFbPhotoHeight = 50;

            ndAppInfo.setThirdFbPhotoWidth(thirdFbPhotoWidth);
            ndAppInfo.setThirdFbPhotoHeight(thirdFbPhotoHeight);

            // With showBindThirdGift on, the drawable nd_bind_third_item_gift must exist in the
            // app package; getIdentifier returns 0 when it does not, and the thrown exception is
            // caught below, so init returns false.
            if (config.optBoolean("showBindThirdGift", false)) {
                String bindPlatformDrawableName = "nd_bind_third_item_gift";
                int platformGiftDrawableId =
                        context.getResources().getIdentifier(bindPlatformDrawableName, "drawable", context.getPackageName());
                if (platformGiftDrawableId > 0) {
                    ndAppInfo.setBindPlatformGiftRes(platformGiftDrawableId);
                } else {
                    throw new RuntimeException("drawable-xxxhdpi目录中缺少" + bindPlatformDrawableName + ".png图片，请检查。");
                }
            }

            // A null map from a parse error leaves the setter uncalled; an absent array gives an
            // empty map, which is still set.
            Map customerTextMap = parseCustomerText(config.optJSONArray("customerText"));
            if(customerTextMap != null) {
                ndAppInfo.setCustomerTextMap(customerTextMap);
            }

            String nd_sdk_api_host = config.optString("nd_sdk_api_host", "");
            String nd_sdk_api_host_inner = config.optString("nd_sdk_api_host_inner", "");

            if(!TextUtils.isEmpty(nd_sdk_api_host)) {
                ndAppInfo.setApiHost(nd_sdk_api_host);
            }

            if(!TextUtils.isEmpty(nd_sdk_api_host_inner)) {
                ndAppInfo.setApiHostInner(nd_sdk_api_host_inner);
            }

            // isAllDefaultThird takes precedence; otherwise negative codes, unknown codes and
            // non-integer entries are skipped. Example: [2, -1, "x"] keeps only platform 2, if
            // Platform.getPlatform knows it; an empty result leaves the setter uncalled.
            if(config.optBoolean("isAllDefaultThird", false)){
                ndAppInfo.setAllDefaultThirdLoginList();
            } else {
                List<Platform> defaultThirdLoginList = new ArrayList<>();
                JSONArray jsonArray = config.optJSONArray("default_third_list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try{
                            int code = jsonArray.getInt(i);
                            if(code > -1){
                                Platform platform = Platform.getPlatform(code);
                                if(platform != null){
                                    defaultThirdLoginList.add(platform);
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.w("default_third_list Format is error");
                        }
                    }
                }
                if(!defaultThirdLoginList.isEmpty()){
                    ndAppInfo.setDefaultThirdLoginList(defaultThirdLoginList);
                }
            }

            String fbLoginWithPermissions = config.optString("fbLoginWithPermissions", "");
            ndAppInfo.setFbLoginWithPermissions(fbLoginWithPermissions);

            ndAppInfo.setShowCancellationInUs(config.optBoolean("showCancellationInUs", false));

            ndAppInfo.setShowUnBindInUs(config.optBoolean("showUnBindInUs", false));

            ndAppInfo.setCloseLoginLoading(config.optBoolean("closeLoginLoading", false));

            ndAppInfo.setSupportTokenLogin(config.optBoolean("isSupportTokenLogin", false));

            ndAppInfo.setUseSDKPaymentNew(config.optBoolean("usePaymentNew", false));

            // Kept in the field too, since switchAccount reads it later.
            hideNdLoginUi = config.optBoolean("hideNdLoginUi", false);
            ndAppInfo.setHideNdLoginUI(hideNdLoginUi);
            ndAppInfo.setShowAccountLogin(config.optBoolean("showAccountLogin", true));
            ndAppInfo.setUseGameIconForGoods(config.optBoolean("useGameIconForGoods", true));
            ndAppInfo.setShowUserCenterChangeAccount(config.optBoolean("showUserCenterChangeAccount", true));
            ndAppInfo.setIsCopU3dXMTChannel(config.optBoolean("isCopU3dXMTChannel", false));
            // Only a true result here enables platformLogin; an exception anywhere above leaves
            // the field unchanged.
            sdkInitialized = NdOverseasSdk.init(context, ndAppInfo);

            return sdkInitialized;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 解析客服文字
     * @param array 客服文字JSON数组数据
     * @return 客服文字:{[layoutName, [id, text][id, text]...]...}
     */
    private Map parseCustomerText(JSONArray array) {
        try {
            //{[layoutName, [id, text][id, text]...]...}
            Map<String, String[][]> customerTextMap = new HashMap<>();
            // Each element becomes one map entry from layoutName to rows of {id, text}; a repeated
            // layoutName replaces the earlier entry. Example:
            // [{"layoutName":"a","values":[{"id":"t1","text":"Hi"}]}] gives a -> [[t1, Hi]]. An
            // element without values throws, and the whole parse returns null.
            if(array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject joL1 = array.getJSONObject(i);
                    //第一级
                    String layoutName = joL1.optString("layoutName");

                    //第二级
                    JSONArray valuesArray = joL1.optJSONArray("values");
                    String[][] values = new String[valuesArray.length()][2];
                    for (int j = 0; j < valuesArray.length(); j++) {
                        // A non-object entry makes joL2 null and also aborts the whole parse with
                        // a null result.
                        JSONObject joL2 = valuesArray.optJSONObject(j);
                        values[j][0] = joL2.optString("id");
                        values[j][1] = joL2.optString("text");
                    }

                    customerTextMap.put(layoutName, values);
                }
            }

            return customerTextMap;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /***********************/
    /* 其他辅助方法::end */
    /***********************/
}
