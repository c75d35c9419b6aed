/*
 * Provides the shared base for channel SDK adapters: subclasses supply the channel's own login,
 * payment and role reporting, and this class wraps them in common token, risk-check, order and
 * analytics flows. A login result from platformLogin goes through the wrapper built by
 * getLoginSuccessListener and then checkLoginAccess, which either runs a device-id risk check or
 * goes straight to token verification or requestUnionToken. A charge is validated, filled with
 * stored role ids, turned into an order by createOrder and then handed to platformPay. These flows
 * and LoginAccessCallback share the instance fields userInfo, roleInfo and isTokenExpire, plus the
 * static game callback.
 */
package com.nd.union;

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
import com.nd.union.analy.AnalyHelper;
import com.nd.union.component.ComponentManager;
import com.nd.union.config.SdkConfig;
import com.nd.union.internal.SdkManager;
import com.nd.union.model.UnionOrderInfo;
import com.nd.union.model.UnionPayInfo;
import com.nd.union.model.UnionRoleInfo;
import com.nd.union.model.UnionUserInfo;
import com.nd.union.mvp.manager.DialogManager;
import com.nd.union.mvp.view.BaseDialog;
import com.nd.union.request.UnionRequest;
import com.nd.union.request.UnionRequestV3;
import com.nd.union.request.UnionTokenManager;
import com.nd.union.util.DesHelper;
import com.nd.union.util.DeviceUtils;
import com.nd.union.util.ExtraActionManager;
import com.nd.union.util.IUnionCallback;
import com.nd.union.util.JSONObjectUtils;
import com.nd.union.util.LanguageUtil;
import com.nd.union.util.LogUtils;
import com.nd.union.util.SdkPreferences;
import com.nd.union.util.TransactionId;
import com.nd.union.util.UnionLanguageManager;
import com.nd.union.util.UnionTool;
import com.nd.union.util.advert.AdvertisingIdClient;
import com.nd.union.view.AlertDialog;
import com.nd.union.view.LoadingDialog;
import com.nd.union.view.UnionToast;
import com.nd.union.view.callback.AlertCallback;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must supply the hosts, charge ids, SDK version, real-name status, platformLogin,
 * checkPayInfo, platformPay and platformPostRoleInfo; the lifecycle hooks and onAppCreate below do
 * nothing unless overridden.
 */
public abstract class BaseSDK implements IGameSDK {

    /**
     * 渠道标识
     */
    public static final int PLATFORM_2K = 1220;
    /**
     * ND平台
     */
    public static final int ND_PLATFORM = 1090;

    /**
     * Default order endpoints, appended to getApiHost() by createOrder when no explicit url is
     * given: the single-product path when productList is empty, the multi-product path otherwise.
     */
    private static final String CREATE_ORDER_SUFFIX = "/Order/Create.html";
    private static final String CREATE_ORDER_MULTI_SUFFIX = "/OrderMultiple/Create.html";

    /**
     * Static, so every BaseSDK instance shares one game-level listener, and each
     * SET_UNION_CALLBACK_LISTENER replaces the previous one; notifyLogout sends it 1005 on logout
     * and 1007 after an account switch, and executeUnionCallbackListener forwards arbitrary codes
     * to it.
     */
    private static UnionCallback<String> mUnionCallbackListener;

    /**
     * Package-visible so LoginAccessCallback can read it. The login wrapper sets it true when a
     * cached token has expired, which makes checkLoginAccess and requestUnionToken refresh the
     * token instead of verifying it or requesting a new one; it is reset to false on every login
     * result.
     */
    boolean isTokenExpire;
    /**
     * When true, checkLoginAccess first fetches the device id and runs the risk check through
     * DeviceLoginCallback; when false it goes straight to token handling.
     */
    protected boolean isLoginAccessEnable = false;
    /**
     * 帐户信息
     */
    protected UnionUserInfo userInfo;
    /**
     * 角色信息
     */
    protected UnionRoleInfo roleInfo;

    protected Context mContext;

    /**
     * After each successful charge it is notified with code 1001 and a JSON view of the payment.
     * login installs a no-op listener when none is set, and SET_PAY_SUCCESS_LISTENER replaces it
     * with one that forwards to the game.
     */
    protected UnionCallback<String> mPaySuccessExtraListener = null;

    /**
     * Selects the DES key used by postAsyncInfo.
     */
    protected boolean debug;
    /**
     * When true the login flow neither shows nor hides the loading dialog, but
     * hideLoginLoadingAndMastDialog still hides the mask dialog.
     */
    protected boolean closeLoginLoading;

    private boolean isNotifyLogout = false;

    static final String CHECK_LOGIN_ACCESS = "/jsdk/orderRisk/checkLoginAccess";

    /**
     * Overwrites every role field from the bundle on each call, so a key absent from the bundle
     * clears that field to null; the object is created only on the first call and reused after
     * that.
     */
    private void buildRoleInfo(UnionRoleInfo roleInfo, Bundle paramsBundle) {
        if (this.roleInfo == null) {
            this.roleInfo = new UnionRoleInfo();
        }
        this.roleInfo.roleId = paramsBundle.getString("roleId");
        this.roleInfo.roleName = paramsBundle.getString("roleName");
        this.roleInfo.roleLevel = paramsBundle.getString("roleLevel");
        this.roleInfo.serverId = paramsBundle.getString("serverId");
        this.roleInfo.serverName = paramsBundle.getString("serverName");
        this.roleInfo.zoneId = paramsBundle.getString("zoneId");
        this.roleInfo.zoneName = paramsBundle.getString("zoneName");
        this.roleInfo.roleCreateTime = paramsBundle.getString("roleCreateTime");
        this.roleInfo.roleVipLevel = paramsBundle.getString("roleVipLevel");
    }

    /**
     * Reports start, success and failure events around a server check of the stored user's token.
     * Success persists userInfo and passes it to the token manager; failure shows a toast and ends
     * the session through notifyLogout. No login listener hears the result; in the cached-login
     * path that reaches it, the game has already been told of the success.
     */
    final void doVerifyUnionToken() {
        final Context context = getContext();

        Bundle bundle = new Bundle();
        bundle.putString("category", "tokenVerify");
        bundle.putString("eventCode", "request_union_token_verify");
        bundle.putString("eventName", "开始请求tokenVerify接口");
        bundle.putString("extra", "{}");
        UnionGameSDK.sendMessage(context, "onEvent", bundle, null);

        UnionRequest.verifyUnionToken(context, userInfo, new UnionCallback() {
            @Override
            public void callback(int resultCode, Object value) {
                // The raw UnionCallback delivers Object; casting and forwarding to the String
                // overload keeps the logic in one place, and the same bridge recurs in the other
                // raw callbacks below.
                callback(resultCode, (String) value);
            }

            public void callback(int resultCode, String value) {
                if (resultCode == 0) {
                    SdkPreferences.setUnionUserInfo(context, userInfo);
                    UnionTokenManager.getInstance().updateTokenV3(userInfo);
                    Bundle bundle = new Bundle();
                    bundle.putString("category", "tokenVerify");
                    bundle.putString("eventCode", "request_union_token_verify_success");
                    bundle.putString("eventName", "请求tokenVerify接口成功");
                    bundle.putString("extra", "{}");
                    UnionGameSDK.sendMessage(context, "onEvent", bundle, null);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("category", "tokenVerify");
                    bundle.putString("eventCode", "request_union_token_verify_fail");
                    bundle.putString("eventName", "请求tokenVerify接口失败");
                    bundle.putString("extra", "{\"errorMessage\":\"" + getMessage() + "\"}");
                    UnionGameSDK.sendMessage(context, "onEvent", bundle, null);
                    if (!TextUtils.isEmpty(getMessage())) {
                        UnionToast.showToast(context, getMessage());
                    } else {
                        // With no server message, codes -11 and -12 show nothing, while any other
                        // failure code shows the generic network-error toast.
                        if (resultCode != -11 &&
                                resultCode != -12) {
                            UnionToast.showToast(context, R.string.nd_union_net_error);
                        }
                    }

                    // A token that fails verification ends the session: on the ND channel this
                    // switches account, otherwise the game listener gets 1005 after logout.
                    notifyLogout();
                }
            }
        });
    }

    /**
     * Rejects in a fixed order before any request: no logged-in user gives -5, a failing
     * checkPayInfo gives -3, and a role id still empty after filling from stored role info gives
     * -6. Otherwise it shows a cancelable loading dialog, creates the order and on success passes
     * it to platformPay, whose result returns through payCallback.
     */
    @Override
    public final void charge(final Context context, final UnionPayInfo payInfo, final UnionCallback<String> listener) {
        // Captured up front so the -5 and -3 rejections can still be logged with an account; it is
        // empty when no user is logged in.
        String accountId = "";
        if (getUserInfo() != null) {
            accountId = getUserInfo().accountId;
        }
        final String finalAccountId = accountId;
        // Every outcome, including the early rejections and order failures, passes through this
        // wrapper. It copies error codes and message onto the game listener before calling it,
        // fires the pay-success listener on 0, then logs analytics as success for 0, cancel for -1
        // and failure for anything else.
        final UnionCallback payCallback = new UnionCallback() {
            @Override
            public void callback(int resultCode, Object value) {
                callback(resultCode, (String) value);
            }

            public void callback(int resultCode, String value) {

                if (listener != null) {
                    listener.setErrorCode(getResultCode(), getUnionErrorCode());
                    listener.setMessage(getMessage());
                    listener.callback(resultCode, value);
                }

                if (resultCode == 0) {
                    if (mPaySuccessExtraListener != null) {
                        notifyPaySuccessExtraCallback(payInfo);
                    }
                }

                // The analytics product is productId, else productList, else an empty string; for
                // example, an empty productId with productList "p1" logs "p1".
                String productId = "";
                if (payInfo != null) {
                    if (!TextUtils.isEmpty(payInfo.productId)) {
                        productId = payInfo.productId;
                    } else if (!TextUtils.isEmpty(payInfo.productList)) {
                        productId = payInfo.productList;
                    }
                }
                if (resultCode == 0) {
                    AnalyHelper.logOnChargeSuccess(context, finalAccountId, value, productId);
                } else if (resultCode == -1) {
                    AnalyHelper.logOnChargeCancel(context, finalAccountId, value, productId);
                } else {
                    AnalyHelper.logOnChargeFail(context, finalAccountId, resultCode, getResultCode(), getUnionErrorCode(), value, productId, getMessage());
                }
            }
        };
        UnionUserInfo userInfo = getUserInfo();
        if (userInfo == null) {
            LogUtils.e("未登录，无法唤起充值");
            payCallback.setMessage("未登录，无法唤起充值");
            payCallback.callback(-5, null);
            // payInfo has not been validated yet at this point, so the logged payment may be null.
            AnalyHelper.logCharge(context, accountId, payInfo);
            return;
        }

        if (!checkPayInfo(payInfo)) {
            LogUtils.e("支付参数有误，无法唤起充值，请检查商品id、商品金额、商品数量参数");
            payCallback.setMessage("支付参数有误，无法唤起充值，请检查商品id、商品金额、商品数量参数");
            payCallback.callback(-3, null);
            AnalyHelper.logCharge(context, accountId, payInfo);
            return;
        }

        // Blank ids in the payment are filled from the stored role; for example, an empty
        // payInfo.roleId with a stored roleId of "r1" becomes "r1". With no stored role, a new one
        // is seeded from the payment's non-empty ids so later charges reuse them.
        if (roleInfo != null) {
            if (TextUtils.isEmpty(payInfo.serverId)) {
                payInfo.serverId = roleInfo.serverId;
            }

            if (TextUtils.isEmpty(payInfo.roleId)) {
                payInfo.roleId = roleInfo.roleId;
            }

            if (TextUtils.isEmpty(payInfo.zoneId)) {
                payInfo.zoneId = roleInfo.zoneId;
            }
        } else {
            roleInfo = new UnionRoleInfo();

            if (!TextUtils.isEmpty(payInfo.serverId)) {
                roleInfo.serverId = payInfo.serverId;
            }

            if (!TextUtils.isEmpty(payInfo.roleId)) {
                roleInfo.roleId = payInfo.roleId;
            }

            if (!TextUtils.isEmpty(payInfo.zoneId)) {
                roleInfo.zoneId = payInfo.zoneId;
            }
        }

        // Reached only when neither the payment nor the stored role carries a role id.
        if (TextUtils.isEmpty(payInfo.roleId)) {
            LogUtils.e("未上报角色信息，无法唤起充值");
            payCallback.setMessage("未上报角色信息，无法唤起充值");
            payCallback.callback(-6, null);
            return;
        }

        // Dismissed in the order callback whatever the order result.
        final BaseDialog dialog = new LoadingDialog.Builder(context)
                .setCancelable(true)
                .setCancelOutside(true)
                .create();
        dialog.show();

        // Passing no url lets createOrder choose the single- or multi-product endpoint.
        createOrder(context, payInfo, new UnionCallback<UnionOrderInfo>() {

            @Override
            public void callback(int resultCode, UnionOrderInfo value) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                // Re-read when the order result arrives, so analytics use the user current at that
                // moment rather than the one captured before the order.
                String accountId = "";
                if (getUserInfo() != null) {
                    accountId = getUserInfo().accountId;
                }

                // The game listener hears nothing yet; platformPay's own result reaches it later
                // through payCallback.
                if (resultCode == 0) {
                    platformPay(context, payInfo, value, payCallback);
                    AnalyHelper.logCreateOrderSuccess(context, accountId, value.orderId, payInfo.serverId, payInfo.roleId, payInfo.productId, payInfo);
                } else {
                    // On failure the game receives this JSON as its value, holding the channel
                    // error code, the sub-channel name and the union error code.
                    JSONObject extra = new JSONObject();
                    JSONObjectUtils.jsonPutValue(extra, "channelErrorCode", String.valueOf(getResultCode()));
                    JSONObjectUtils.jsonPutValue(extra, "payChannelName", getSubChannel());
                    JSONObjectUtils.jsonPutValue(extra, "unionErrorCode", getUnionErrorCode());
                    payCallback.setMessage(getMessage());
                    payCallback.setErrorCode(getResultCode(), getUnionErrorCode());
                    // Codes 4801 and -11 reach the game unchanged, and every other order failure
                    // becomes -2. For example, an order result of 500 is reported as -2 and, not
                    // being 0 or -1, is logged by payCallback as a charge failure. All three
                    // branches toast and log the server message.
                    if (resultCode == 4801) {
                        payCallback.callback(4801, extra.toString());
                        UnionToast.showToast(context, getMessage());
                        LogUtils.e("集成SDK下单失败：" + getMessage());
                        AnalyHelper.logCreateOrderFail(context, accountId, resultCode, getMessage());
                    } else if (resultCode == -11) {
                        payCallback.callback(-11, extra.toString());
                        UnionToast.showToast(context, getMessage());
                        LogUtils.e("集成SDK下单失败：" + getMessage());
                        AnalyHelper.logCreateOrderFail(context, accountId, resultCode, getMessage());
                    } else {
                        payCallback.callback(-2, extra.toString());
                        UnionToast.showToast(context, getMessage());
                        LogUtils.e("集成SDK下单失败：" + getMessage());
                        AnalyHelper.logCreateOrderFail(context, accountId, resultCode, getMessage());
                    }
                }
            }
        });

        // Runs as soon as createOrder returns, regardless of the order's outcome.
        AnalyHelper.logCharge(context, accountId, payInfo);
    }

    /**
     * Picks one of three paths. With isLoginAccessEnable, the device id is fetched and
     * DeviceLoginCallback runs the risk check; otherwise a verify request with an unexpired token
     * goes to doVerifyUnionToken, and everything else goes to requestUnionToken. The callback goes
     * unused on the doVerifyUnionToken path.
     */
    @Override
    public void checkLoginAccess(Context context, final UnionUserInfo userInfo, final int state, final boolean needVerify, final UnionCallback<UnionUserInfo> callback) {
        if (!needVerify && !closeLoginLoading) {
            // Only fresh logins (needVerify false) get the loading dialog here; the cast requires
            // context to be an Activity, or it throws ClassCastException.
            DialogManager.showLoadingDialog((Activity) context);
        }
        if (isLoginAccessEnable) {
            NdDeviceUtils.getUnionDeviceId(context, new DeviceLoginCallback(this, context, userInfo, needVerify, state, callback));
        } else {
            if (needVerify && !isTokenExpire) {
                doVerifyUnionToken();
            } else {
                requestUnionToken(context, userInfo, state, callback);
            }

        }
    }

    /**
     * After clearing, the next charge seeds a new role from its payment's ids.
     */
    public void clearRoleInfo() {
        roleInfo = null;
    }

    public void createOrder(Context context, UnionPayInfo paymentInfo, UnionCallback<UnionOrderInfo> callback) {
        createOrder(context, null, paymentInfo, callback);
    }

    @Override
    public void executeUnionCallbackListener(int resultCode, String value) {
        // Does nothing until a SET_UNION_CALLBACK_LISTENER action has been handled.
        if (mUnionCallbackListener != null) {
            mUnionCallbackListener.callback(resultCode, value);
        }
    }

    /**
     * Dispatches on the intent action. SET_PAY_SUCCESS_LISTENER, SET_UNION_CALLBACK_LISTENER,
     * CLOSE_SDK_ALL_DIALOG, NOTIFY_LOGOUT, SET_LANGUAGE on the ND channel, and unknown actions all
     * return false even when they took effect; the other known actions return true.
     */
    @Override
    public <T> boolean extraAction(Context context, Intent intent, final UnionCallback<T> listener) {
        // A null listener throws before the intent is even checked, so every branch below can call
        // the listener without a null test.
        if (listener == null) {
            throw new RuntimeException("extra action callback is null");
        }
        if (intent == null) {
            // A null intent is answered with -3 and counts as handled.
            listener.callback(-3, null);
            return true;
        }

        if ("SET_PAY_SUCCESS_LISTENER".equals(intent.getAction())) {
            // Replaces any earlier pay-success listener, including the no-op one installed by
            // login; it copies codes and message onto the game listener before forwarding.
            mPaySuccessExtraListener = new UnionCallback() {
                @Override
                public void callback(int resultCode, Object value) {
                    callback(resultCode, (String) value);
                }

                public void callback(int resultCode, String value) {
                    if (listener != null) {
                        listener.setErrorCode(getResultCode(), getUnionErrorCode());
                        listener.setMessage(getMessage());
                        listener.callback(resultCode, (T) value);
                    }
                }
            };
        } else if ("GET_ONETIME_TOKEN".equals(intent.getAction())) {
            UnionRequest.getOneTimeToken(context, intent, userInfo, (UnionCallback) listener);
            return true;
        } else if ("GET_UNION_TOKEN".equals(intent.getAction())) {
            UnionRequest.getUnionToken(context, userInfo, (UnionCallback) listener);
            return true;
        } else if ("GET_GOOGLE_ADID".equals(intent.getAction())) {
            DeviceUtils.getGoogleAdId(context, new IUnionCallback() {

                @Override
                public void onResult(int resultCode, String value) {
                    if (null != listener) {
                        listener.callback(resultCode, (T) value);
                    }
                }
            });
            return true;
        } else if ("SET_UNION_CALLBACK_LISTENER".equals(intent.getAction())) {
            // Assigning the static field swaps the game listener for every instance at once.
            mUnionCallbackListener = new UnionCallback() {
                @Override
                public void callback(int resultCode, Object value) {
                    callback(resultCode, (String) value);
                }

                public void callback(int resultCode, String value) {
                    if (listener != null) {
                        listener.setErrorCode(getResultCode(), getUnionErrorCode());
                        listener.setMessage(getMessage());
                        listener.callback(resultCode, (T) value);
                    }
                }
            };
        } else if ("CLOSE_SDK_ALL_DIALOG".equals(intent.getAction())) {
            DialogManager.clear();
        } else if ("SET_LANGUAGE".equals(intent.getAction())) {
            // The normalized language replaces the "lan" extra only when compatLanguage returns
            // something non-empty; otherwise the caller's value passes through as given.
            String language = UnionLanguageManager.getInstance().compatLanguage(intent.getStringExtra("lan"));
            if (!TextUtils.isEmpty(language)) {
                intent.putExtra("lan", language);
            }

            // Non-ND channels pass true to setLanguage and report the action as handled; the ND
            // channel passes false and falls through to return false.
            if (!isNdChannel()) {
                ExtraActionManager.setLanguage(context, intent, true, listener);
                return true;
            } else {
                ExtraActionManager.setLanguage(context, intent, false, listener);
            }
        } else if ("OPEN_CUSTOMER_SERVICE_CENTER".equals(intent.getAction())) {
            ExtraActionManager.openCustomerServiceCenter(context, this, intent, listener);
            return true;
        } else if ("OPEN_CUSTOMER_SERVICE_CENTER_WITHOUT_LOGIN_V2".equals(intent.getAction())) {
            ExtraActionManager.openCustomerServiceWithoutLoginV2(context, this, intent, listener);
            return true;
        } else if ("OPEN_CUSTOMER_SERVICE_CENTER_V2".equals(intent.getAction())) {

            // ND and other channels open the logged-in service center through different helpers,
            // both of which receive the current userInfo.
            if (isNdChannel()) {
                ExtraActionManager.openCustomerServiceWithNDLoginV2(context, this, userInfo, intent, listener);
            } else {
                ExtraActionManager.openCustomerServiceWithLoginV2(context, this, userInfo, intent, listener);
            }

            return true;
        } else if ("NOTIFY_LOGOUT".equals(intent.getAction())) {
            // Ends the session the same way a failed token check does.
            notifyLogout();
        } else if ("GET_SYSTEM_INFO".equals(intent.getAction())) {
            ExtraActionManager.getSystemInfo(context, (UnionCallback) listener);
            return true;
        } else if ("GET_USER_ROLE_LIST".equals(intent.getAction())) {
            ExtraActionManager.getUserRoleList(context, userInfo, intent, (UnionCallback) listener);
            return true;
        } else if ("SET_USER_ROLE_INFO".equals(intent.getAction())) {
            ExtraActionManager.setUserRoleInfo(context, userInfo, intent, (UnionCallback) listener);
            return true;
        } else if ("GET_ROLL_ANNOUNCE".equals(intent.getAction())) {
            ExtraActionManager.getRollAnnounce(context, intent, (UnionCallback) listener);
            return true;
        } else if ("GET_ONLINE_AND_SERVER_LIST".equals(intent.getAction())) {
            ExtraActionManager.getOnlineAndServerList(context, intent, (UnionCallback) listener);
            return true;
        } else if ("GET_SUPPORT_BIND_PHONE".equals(intent.getAction())) {
            ExtraActionManager.getSupportBindPhone(context, intent, (UnionCallback) listener);
            return true;
        }
        return false;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    /**
     * Builds two layered callbacks. The returned outer one receives the raw channel login and
     * decides how the token is handled: an expired cached token is refreshed, a valid cached token
     * is reported at once and verified afterwards, and a fresh login goes through checkLoginAccess
     * before being reported. The inner channelCallback delivers to the game listener, calls
     * onChannelLoginRsp and logs analytics.
     */
    @Override
    public UnionCallback<UnionUserInfo> getLoginSuccessListener(final Context context, final UnionCallback<UnionUserInfo> listener) {
        final UnionCallback channelCallback = new UnionCallback<UnionUserInfo>() {
            @Override
            public void callback(int resultCode, UnionUserInfo userInfo) {
                if (listener != null) {
                    // Error codes and message are copied onto the game listener before delivery,
                    // because the outer wrapper and requestUnionToken set them on this callback
                    // rather than on the listener.
                    listener.setMessage(getMessage());
                    listener.setUnionErrorCode(getUnionErrorCode());
                    listener.setErrorCode(getResultCode(), getUnionErrorCode());
                    listener.callback(resultCode, userInfo);
                }

                onChannelLoginRsp(resultCode, userInfo);

                if (resultCode == 0) {
                    AnalyHelper.logOnLoginSuccess(context, userInfo);

                    // Role list sync runs only on success, and only when the config enables it.
                    if (SdkConfig.isAutoSyncRoleList(context)) {
                        UnionRequestV3.syncUserRoleList(context, 1, 100, userInfo);
                    }

                } else {
                    // Failure analytics are skipped when isChannelCallback() is true. The outer
                    // wrapper's failure path sets that flag to isNdChannel(), so ND-channel login
                    // failures passed from there are not logged here. A result of -1 counts as a
                    // cancel.
                    if (!isChannelCallback()) {
                        if (resultCode == -1) {
                            AnalyHelper.logOnLoginCancel(context, String.valueOf(getResultCode()), getUnionErrorCode(), getSubChannel(), "");
                        } else {
                            AnalyHelper.logOnLoginFail(context, resultCode, getUnionErrorCode(), String.valueOf(getResultCode()), getSubChannel(), getMessage());
                        }
                    }
                }
            }
        };
        return new UnionCallback<UnionUserInfo>() {
            @Override
            public void callback(int resultCode, UnionUserInfo userInfo) {
                // Captured before any nested call, so the channel's own message and code are what
                // get passed on.
                String message = getMessage();
                int errorCode = getResultCode();
                // Cleared on every result so that an earlier expired-token login does not steer
                // this one.
                isTokenExpire = false;
                if (resultCode == 0 && userInfo != null) {
                    LogUtils.d("getLoginSuccessListener callback!!!");
                    if (userInfo.isCacheLogin) {
                        UnionTokenManager.getInstance().updateTokenV3(userInfo);
                        // An expired cached token goes to checkLoginAccess with needVerify true.
                        // Because isTokenExpire is now true, that ends in requestUnionToken's
                        // refresh branch rather than doVerifyUnionToken, and channelCallback
                        // receives the refreshed result.
                        if (UnionTokenManager.getInstance().isExpireIn()) {
                            isTokenExpire = true;
                            if (!closeLoginLoading) {
                                DialogManager.showLoadingDialog((Activity) context);
                            }
                            checkLoginAccess(context, userInfo, resultCode, true, channelCallback);
                            return;
                        } else {
                            isTokenExpire = false;
                            // A still-valid cached token is saved and reported to the game
                            // immediately, with the channel's code and message.
                            SdkPreferences.setUnionUserInfo(context, userInfo);

                            if (channelCallback != null) {
                                channelCallback.setErrorCode(errorCode, getUnionErrorCode());
                                channelCallback.setMessage(message);
                                channelCallback.callback(resultCode, userInfo);
                                channelCallback.setUnionErrorCode(getUnionErrorCode());
                            }

                            hideLoginLoadingAndMastDialog();
                            // The token is then verified in the background with no callback; when
                            // isLoginAccessEnable is false this runs doVerifyUnionToken, which
                            // ends the session through notifyLogout if the token is rejected. No
                            // loading dialog appears because needVerify is true.
                            checkLoginAccess(context, userInfo, resultCode, true, null);
                            return;
                        }
                    }

                    // A fresh, non-cached login is checked with needVerify false, which shows the
                    // loading dialog unless closeLoginLoading is set; unless the risk check
                    // rejects it, it ends in requestUnionToken before channelCallback is called.
                    checkLoginAccess(context, userInfo, resultCode, false, channelCallback);
                } else {
                    // -11 ends the login silently: dialogs are hidden, and neither the game
                    // listener nor analytics hear of it.
                    if (resultCode == -11) {
                        LogUtils.d("callback UnionStateCode.TERMINATE");
                        hideLoginLoadingAndMastDialog();
                        return;
                    }
                    // Any other failure, or a 0 result with no user info, goes to channelCallback
                    // with the channel's code and message.
                    if (channelCallback != null) {
                        channelCallback.setMessage(message);
                        channelCallback.setErrorCode(getResultCode(), getUnionErrorCode());
                        // Marks ND-channel results so that channelCallback skips its failure
                        // analytics.
                        channelCallback.setChannelCallback(isNdChannel());
                        channelCallback.callback(resultCode, userInfo);
                    }
                    hideLoginLoadingAndMastDialog();
                }
            }
        };
    }

    @Override
    public String getLoginTransId() {
        return TransactionId.getLoginTransId();
    }

    public UnionRoleInfo getRoleInfo() {
        return roleInfo;
    }

    @Override
    public UnionUserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Handles two events locally. "post_async" posts the bundle's "param" to its "path", and an
     * empty path is answered with -3; "create_order" creates an order from the serialized
     * "payInfo". Returning false lets sendMessage forward the event to components.
     */
    protected <T> boolean interceptMessages(Context context, String event, Bundle paramBundle, final UnionCallback<T> listener) {
        if ("post_async".equals(event)) {
            String url = paramBundle.getString("path");
            boolean isNewApi = paramBundle.getBoolean("isNewApi");
            Bundle bundle = paramBundle.getBundle("param");
            if (TextUtils.isEmpty(url)) {
                listener.callback(-3, null);
                return true;
            }
            // isNewApi makes postAsync use getNewApiHost instead of getApiHost.
            postAsync(context, url, isNewApi, (Map) UnionTool.bundleToMap(bundle), listener);
            return true;
        } else if ("create_order".equals(event)) {
            UnionPayInfo payInfo = (UnionPayInfo) paramBundle.getSerializable("payInfo");
            createOrder(context, payInfo, (UnionCallback<UnionOrderInfo>) listener);
            return true;
        }

        return false;
    }

    @Override
    public boolean isNdChannel() {
        // getPlatformId's value goes through the "1090" prefix rule of isNdChannel(String).
        return isNdChannel(getPlatformId());
    }

    /**
     * After platformLogin returns, a no-op pay-success listener is installed if none exists, so
     * charge always has one to notify until the game sets its own.
     */
    @Override
    public final void login(Context context, UnionCallback<UnionUserInfo> listener) {
        LogUtils.d("BaseSDK login");
        platformLogin(context, listener);
        LogUtils.d("platformLogin end");
        if (mPaySuccessExtraListener == null) {
            LogUtils.d("platformLogin mPaySuccessExtraListener success");
            Intent action = new Intent();
            action.setAction("SET_PAY_SUCCESS_LISTENER");
            extraAction(context, action, new UnionCallback() {
                @Override
                public void callback(int resultCode, Object value) {
                    callback(resultCode, (String) value);
                }

                public void callback(int resultCode, String value) {

                }
            });
        }
        LogUtils.d("BaseSDK login end");
    }

    /**
     * Synchronized so concurrent logout notices run one at a time. On the ND channel it switches
     * account and sends the game listener 1007 with the new user on success, nothing on -11, and
     * 1005 otherwise. Other channels log out only when a game listener exists, then send it 1005
     * with an empty value and a logged-out message; with no listener, nothing happens.
     */
    public synchronized void notifyLogout() {
        if (isNdChannel()) {
            UnionGameSDK.switchAccount(mContext, new UnionCallback<UnionUserInfo>() {

                @Override
                public void callback(int resultCode, UnionUserInfo userInfo) {
                    if (resultCode == 0
                            && userInfo != null) {
                        if (mUnionCallbackListener != null) {
                            mUnionCallbackListener.callback(1007, userInfo.toString());
                        }
                    } else if (resultCode == -11) {
                        LogUtils.d("notifyLogout switchAccount TERMINATE");
                    } else {
                        if (mUnionCallbackListener != null) {
                            mUnionCallbackListener.callback(1005, null);
                        }
                    }
                }
            });
        } else {
            if (mUnionCallbackListener != null) {
                UnionGameSDK.logout(mContext, new UnionCallback() {

                    @Override
                    public void callback(int resultCode, Object value) {
                        callback(resultCode, (String) value);
                    }

                    public void callback(int resultCode, String value) {
                        mUnionCallbackListener.setMessage("账号已登出");
                        mUnionCallbackListener.callback(1005, "");
                    }
                });
            }
        }
    }

    /**
     * Builds the payload from payInfo's fields. If building fails, including on a null payInfo
     * whose NullPointerException the catch absorbs, the listener still receives 1001 with a null
     * value.
     */
    protected void notifyPaySuccessExtraCallback(UnionPayInfo payInfo) {
        if (mPaySuccessExtraListener != null) {
            String payInfoData = null;
            try {
                JSONObject json = new JSONObject();
                json.put("roleId", payInfo.roleId);
                json.put("amount", payInfo.amount);
                json.put("count", payInfo.count);
                json.put("price", payInfo.price);
                json.put("currency", payInfo.currency);
                json.put("description", payInfo.description);
                json.put("extra", payInfo.extra);
                json.put("orderId", payInfo.orderId);
                json.put("productId", payInfo.productId);
                json.put("description", payInfo.description);
                json.put("region", payInfo.region);
                json.put("serverId", payInfo.serverId);
                payInfoData = json.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            mPaySuccessExtraListener.callback(1001, payInfoData);
        }
    }

    @Override
    public void onAppCreate(Context context) {
    }

    /**
     * Does nothing by default, so login(context, extra, listener) never answers its listener
     * unless a subclass overrides this.
     */
    public void platformLogin(Context context, Bundle extra, UnionCallback<UnionUserInfo> listener) {

    }

    /**
     * Prefixes url with the new or old API host and posts param. A transport success counts as
     * success only when the body says so: the new API needs JSON code 1, and the old API needs
     * Result "0". Every other outcome calls back -2 with a message and error code, so the listener
     * only ever sees 0 or -2.
     */
    public <T> void postAsync(Context context, final String url, boolean isNewApi, Map<String, String> param, final UnionCallback listener) {
        String path;
        if (isNewApi) {
            path = getNewApiHost() + url;
        } else {
            path = getApiHost() + url;
        }
        UnionRequest.postAsync(path, param, new UnionCallback<String>() {

            @Override
            public void callback(int resultCode, String value) {
                String msg = getMessage();
                int errorCode = getResultCode();
                if (resultCode == 0) {
                    if (isNewApi) {
                        try {
                            JSONObject json = new JSONObject(value);
                            // The message falls back to the whole body when "msg" is absent.
                            msg = json.optString("msg", value);
                            errorCode = json.optInt("code");
                            // the new API reports success with code 1
                            if (errorCode == 1) {
                                // data may be an array or an object, and the callback value is its
                                // JSON text; for example, {"code":1,"data":[5]} yields "[5]", and
                                // if data is neither form the value is null.
                                JSONArray array = json.optJSONArray("data");
                                JSONObject data = null;
                                if (array == null) {
                                    data = json.optJSONObject("data");
                                }
                                String vaue = null;
                                if (array != null) {
                                    vaue = array.toString();
                                } else if (data != null) {
                                    vaue = data.toString();
                                }
                                listener.setMessage(msg);
                                listener.setErrorCode(errorCode, getUnionErrorCode());
                                listener.callback(resultCode, vaue);
                                return;
                            }
                        } catch (Exception e) {
                            // An unparseable body leaves msg and errorCode as the request reported
                            // them and falls through to the -2 path.
                            e.printStackTrace();
                        }
                    } else {
                        // An old-API success carries no value; only Msg is passed on. For example,
                        // {"Result":"0","Msg":"ok"} calls back 0 with null and the message "ok".
                        try {
                            JSONObject json = new JSONObject(value);
                            msg = json.optString("Msg", value);
                            String result = json.optString("Result");
                            if ("0".equals(result)) {
                                listener.setMessage(msg);
                                listener.callback(resultCode, null);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // A transport failure replaces the message with the localized network error
                    // but keeps the error code the request reported.
                    msg = LanguageUtil.getString(context, R.string.nd_union_net_error);
                }

                // With no message at all, the error becomes the network-error text plus the
                // formatted code 6310000, which also becomes the reported error code.
                if (TextUtils.isEmpty(msg)) {
                    String reason = LanguageUtil.getString(context, R.string.nd_union_net_error);
                    String errorStr = LanguageUtil.getString(context, R.string.nd_union_error_code, Integer.valueOf(6310000));
                    msg = reason + errorStr;
                    errorCode = 6310000;
                }
                listener.setMessage(msg);
                listener.setErrorCode(errorCode, getUnionErrorCode());
                listener.callback(-2, null);
            }
        });
    }

    /**
     * Sends the params encrypted. The map is serialized to JSON, then the caller's own map is
     * cleared and refilled with a single "info" entry holding the DES-encrypted text, using the
     * key selected by debug. If encryption throws, the map stays empty and the request is still
     * sent.
     */
    public <T> void postAsyncInfo(Context context, final String url, boolean isNewApi, Map<String, String> param, final UnionCallback listener) {
        String jsonStr = new JSONObject(param).toString();
        param.clear();
        try {
            param.put("info", DesHelper.encrypt(jsonStr, DesHelper.getDesKey(debug)));
        } catch (Exception e) {
        }

        postAsync(context, url, isNewApi, param, listener);
    }

    /**
     * Has two branches with the same outcome handling: an expired token is refreshed through the
     * token manager; otherwise a new union token is requested. On success the token is stored on
     * info, info is persisted and the listener receives state; on failure a toast is shown, the
     * user is logged out and the listener receives the failure code.
     */
    public void requestUnionToken(final Context context, final UnionUserInfo info, final int state, final UnionCallback<UnionUserInfo> listener) {
        if (isTokenExpire) {
            UnionTokenManager.getInstance().refreshToken(context,
                    new UnionCallback<String>() {

                        @Override
                        public void callback(int resultCode, String tokenV3) {
                            if (!TextUtils.isEmpty(tokenV3) && resultCode == 0) {
                                info.token = tokenV3;
                                SdkPreferences.setUnionUserInfo(context, info);
                                if (listener != null) {
                                    // Passes state, the login result that led here (0 from the
                                    // login wrapper), not the refresh result.
                                    listener.callback(state, info);
                                }
                                hideLoginLoadingAndMastDialog();
                            } else {
                                if (!TextUtils.isEmpty(getMessage())) {
                                    UnionToast.showToast(context, getMessage());
                                } else {
                                    if (resultCode != -11 &&
                                            resultCode != -12) {
                                        UnionToast.showToast(context, R.string.nd_union_net_error);
                                    }
                                }

                                // Logout happens before the listener call, so the game learns of
                                // the failure with the session already ended.
                                logout(context);

                                if (listener != null) {
                                    listener.setErrorCode(getResultCode(), getUnionErrorCode());
                                    listener.setMessage(getMessage());
                                    listener.callback(resultCode, info);
                                }

                                hideLoginLoadingAndMastDialog();
                            }
                        }
                    });
            return;
        }

        UnionRequest.requestUnionToken(context, info, null, new UnionCallback<String>() {

            @Override
            public void callback(int result, String tokenV3) {
                if (!TextUtils.isEmpty(tokenV3) && result == 0) {
                    info.token = tokenV3;
                    SdkPreferences.setUnionUserInfo(context, info);
                    if (listener != null) {
                        listener.callback(state, info);
                    }
                    hideLoginLoadingAndMastDialog();
                } else {
                    if (!TextUtils.isEmpty(getMessage())) {
                        UnionToast.showToast(context, getMessage());
                    } else {
                        if (result != -11 &&
                                result != -12) {
                            UnionToast.showToast(context, R.string.nd_union_net_error);
                        }
                    }
                    // On the ND channel, a -11 response also calls clearFreeLoginToken.
                    if (result == -11 && isNdChannel()) {
                        SdkManager.getInstance().clearFreeLoginToken(context);
                    }

                    logout(context);

                    if (listener != null) {
                        listener.setErrorCode(getResultCode(), getUnionErrorCode());
                        listener.setMessage(getMessage());
                        listener.callback(result, info);
                    }

                    hideLoginLoadingAndMastDialog();
                }

            }
        });
    }

    /**
     * Empty actions are answered with -3. Otherwise interceptMessages may consume the action, and
     * anything it leaves goes to ComponentManager. Before that, an "onEvent" bundle gets the
     * current accountId as "userId" when that key is missing or empty, or "" when no user is
     * logged in.
     */
    @Override
    public <T> void sendMessage(Context context, String action, Bundle data, UnionCallback<T> listener) {
        if (TextUtils.isEmpty(action)) {
            if (listener != null) {
                listener.callback(-3, null);
            }
            return;
        }

        if (!interceptMessages(context, action, data, listener)) {
            if ("onEvent".equals(action)) {
                if (data != null) {
                    if (!data.containsKey("userId")
                            || TextUtils.isEmpty(data.getString("userId"))) {
                        String userId = "";
                        UnionUserInfo userInfo = getUserInfo();
                        if (userInfo != null) {
                            userId = userInfo.accountId;
                        }
                        data.putString("userId", userId);
                    }
                }
            }
            ComponentManager.getInstance().sendComponentMessage(context, action, data, listener);
        }
    }

    /**
     * Role events (enter_game, create_role, upgrade_level) rebuild roleInfo from the params and
     * pass it to platformPostRoleInfo. Every event is then forwarded as "trackEvent", and
     * enter_game and create_role also send a login or register message carrying the params and the
     * user's moreUserInfo.
     */
    @Override
    public void trackEvent(final Context context, String eventType, Bundle eventParams) {
        if (eventType != null) {
            switch (eventType) {
                case "enter_game":
                case "create_role":
                case "upgrade_level":
                    buildRoleInfo(roleInfo, eventParams);
                    platformPostRoleInfo(context, eventType, roleInfo);
                    break;
                default:
                    break;
            }

            Bundle adjustBundle = new Bundle();
            adjustBundle.putString("eventType", eventType);
            adjustBundle.putBundle("eventParams", eventParams);
            sendMessage(context, "trackEvent", adjustBundle, null);

            Bundle metrixBundle = new Bundle();
            metrixBundle.putBundle("gameRoleInfo", eventParams);
            // Uses UnionGameSDK's user rather than this instance's field, and sends "" when no
            // user is logged in.
            UnionUserInfo userInfo = UnionGameSDK.getUserInfo();
            metrixBundle.putString("userInfo", (userInfo != null) ? (userInfo.moreUserInfo) : ("") );

            if(eventType.equals("enter_game"))
            {
                sendMessage(context, "metrixLoginEvent", metrixBundle, null);
            }
            if(eventType.equals("create_role"))
            {
                sendMessage(context, "metrixRegisterEvent", metrixBundle, null);
            }
        } else {
            LogUtils.w("trackEvent eventType is null");
        }
    }

    /**
     * Runs trackEvent, then also sends the params as "onEvent", setting eventCode to the event
     * type when it is missing; the caller's bundle is modified in place.
     */
    @Deprecated
    @Override
    public void trackEventWithNd(Context context, String eventType, Bundle eventParams) {
        trackEvent(context, eventType, eventParams);
        String eventCode = eventParams.getString("eventCode");
        if (TextUtils.isEmpty(eventCode)) {
            eventParams.putString("eventCode", eventType);
        }
        UnionGameSDK.sendMessage(context, "onEvent", eventParams, null);
    }

    /**
     * Builds the pay extra data immediately, then waits for the device id before sending the
     * order. An empty device id falls back to the IMEI. An explicit url overrides the default
     * endpoint, which otherwise depends on whether paymentInfo.productList is empty.
     */
    public void createOrder(Context context, final String url, final UnionPayInfo paymentInfo, final UnionCallback<UnionOrderInfo> callback) {
        final JSONObject extra = getPlatformPayExtraData(context);
        NdDeviceUtils.getUnionDeviceId(context, new DeviceCallback() {
            @Override
            public void onResult(String uniqueIdentifier) {
                if (TextUtils.isEmpty(uniqueIdentifier)) {
                    uniqueIdentifier = DeviceUtils.getImei(context);
                }
                try {
                    extra.put("uniqueIdentifier", uniqueIdentifier);
                } catch (Exception e) {
                }

                String uri = null;
                if (TextUtils.isEmpty(url)) {
                    if (TextUtils.isEmpty(paymentInfo.productList)) {
                        uri = getApiHost() + CREATE_ORDER_SUFFIX;
                    } else {
                        uri = getApiHost() + CREATE_ORDER_MULTI_SUFFIX;
                    }
                } else {
                    uri = url;
                }
                UnionRequest.createOrder(context, uri, getChargeAppId(), getChargePlatform(), paymentInfo, getUserInfo(), extra, getPlatformSdkVersion(context), callback);
            }
        });
    }

    @Override
    public void onAppCreate(Context context, UnionConfig unionConfig) {
    }

    /**
     * getApiHost serves order creation and old-API posts; getNewApiHost serves isNewApi posts.
     */
    protected abstract String getApiHost();

    protected abstract String getApiHostV3();

    protected abstract String getNewApiHost();

    /**
     * The charge app id and platform are sent to UnionRequest.createOrder with each order.
     */
    protected abstract String getChargeAppId();

    protected abstract int getChargePlatform();

    /**
     * Also sent with each order.
     */
    public abstract String getPlatformSdkVersion(Context context);

    /**
     * Sent as a string under "realNameStatus" in every order's extra data.
     */
    protected abstract int getRealNameStatus();

    /**
     * Hook for channel-specific order extras. A null return starts from an empty object, and the
     * common keys added afterwards overwrite any same-named keys.
     */
    protected JSONObject onPlatformPayExtra() {
        return null;
    }

    /**
     * Adds the package signature, real-name status, advertising id and, when non-empty, the
     * sub-channel to the subclass's extras. A JSONException stops any further keys but keeps those
     * already added.
     */
    private JSONObject getPlatformPayExtraData(Context context) {
        JSONObject json = onPlatformPayExtra();

        if (json == null) {
            json = new JSONObject();
        }

        try {
            json.put("packageSign", UnionTool.getSign(context, context.getPackageName()));
            json.put("realNameStatus", String.valueOf(getRealNameStatus()));
            json.put("uniqueVendorIdentifier", "");
            json.put("aaId", AdvertisingIdClient.getInstance().getAdId(context));

            String subChannel = getSubChannel();
            if (!TextUtils.isEmpty(subChannel)) {
                json.put("subChannel", subChannel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Called by login(context, listener) with the game's listener unchanged.
     */
    public abstract void platformLogin(Context context, UnionCallback<UnionUserInfo> listener);

    /**
     * Returning false makes charge answer -3 before any order is created.
     */
    protected abstract boolean checkPayInfo(UnionPayInfo payInfo);

    /**
     * Receives payCallback, so reporting 0 counts as success and fires the pay-success listener,
     * -1 counts as a cancel, and anything else as a failure.
     */
    public abstract void platformPay(Context context, final UnionPayInfo paymentInfo, final UnionOrderInfo orderInfo, final UnionCallback payCallback);

    /**
     * Called after roleInfo has been rebuilt from the event's params.
     */
    protected abstract void platformPostRoleInfo(Context context, String eventType, UnionRoleInfo roleInfo);


    /**
     * Every lifecycle hook from here down to onAppTerminate does nothing by default, and onKeyDown
     * returns false.
     */
    @Override
    public void onBackPressed(Activity activity) {

    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration configuration) {

    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResult) {

    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onTrimMemory(int level) {

    }

    @Override
    public void onAppAttachBaseContext(Context context) {

    }

    @Override
    public void onAppTerminate(Context context) {

    }

    /**
     * Hides the loading dialog only when the login flow is allowed to manage it, and always hides
     * the mask dialog.
     */
    final void hideLoginLoadingAndMastDialog() {
        if (!closeLoginLoading) {
            DialogManager.hideLoadingDialog();
        }
        DialogManager.hideMaskDialog();
    }

    /**
     * Called after the game listener for every login result that passes through channelCallback;
     * does nothing by default.
     */
    protected void onChannelLoginRsp(int resultCode, UnionUserInfo userInfo) {

    }

    /**
     * A prefix test on the id's text; a null or empty id never counts as ND.
     */
    public boolean isNdChannel(String channelId) {
        return !TextUtils.isEmpty(channelId)
                && channelId.startsWith(String.valueOf(ND_PLATFORM));
    }

    /**
     * Same flow as login(context, listener), but through the platformLogin overload that takes
     * extra, which does nothing by default.
     */
    @Override
    public final void login(Context context, Bundle extra, UnionCallback<UnionUserInfo> listener) {
        LogUtils.d("BaseSDK login");
        platformLogin(context, extra, listener);
        LogUtils.d("platformLogin end");
        if (mPaySuccessExtraListener == null) {
            LogUtils.d("platformLogin mPaySuccessExtraListener success");
            Intent action = new Intent();
            action.setAction("SET_PAY_SUCCESS_LISTENER");
            extraAction(context, action, new UnionCallback() {
                @Override
                public void callback(int resultCode, Object value) {
                    callback(resultCode, (String) value);
                }

                public void callback(int resultCode, String value) {

                }
            });
        }
        LogUtils.d("BaseSDK login end");
    }

    /**
     * Asks the user to acknowledge a risky login. On confirmation with a callback, the user is
     * logged out and the callback receives resultCode, with discardCode and unionErrorCode as its
     * error codes; with no callback, notifyLogout runs instead. The ND channel shows the alert
     * through sendMessage, while other channels use a local AlertDialog.
     */
    final void showRiskDialog(final Context context, final int resultCode, final int discardCode, final int unionErrorCode, final String message,
                        final UnionCallback<UnionUserInfo> callback) {
        String title = LanguageUtil.getString(context, R.string.nd_union_login_with_risky_title);
        String content = LanguageUtil.getString(context, R.string.nd_union_login_with_risky_content);
        String confirmText = LanguageUtil.getString(context, R.string.nd_union_login_with_risky_confirm_btn);

        if (isNdChannel()) {
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("content", content);
            bundle.putString("confirmText", confirmText);
            UnionGameSDK.sendMessage(context, "show_alert_dialog", bundle, new UnionCallback() {

                @Override
                public void callback(int code, Object value) {
                    callback(code, (String) value);
                }

                public void callback(int code, String value) {
                    // Only code 0 from the ND alert counts as confirmation; any other code does
                    // nothing.
                    if (code == 0) {
                        if (callback != null) {
                            logout(context);
                            callback.setErrorCode(discardCode, unionErrorCode);
                            callback.setMessage(message);
                            callback.callback(resultCode, null);
                        } else {
                            notifyLogout();
                        }
                    }
                }
            });

            return;
        }
        new AlertDialog(context, title, content, confirmText, new AlertCallback() {

            @Override
            public void confirm() {
                if (callback != null) {
                    logout(context);
                    callback.setErrorCode(discardCode, unionErrorCode);
                    callback.setMessage(message);
                    callback.callback(resultCode, null);
                } else {
                    notifyLogout();
                }
            }

            @Override
            public boolean closable() {
                return true;
            }

        }).show();

    }
}
