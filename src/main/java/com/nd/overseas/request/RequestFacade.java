/*
 * Static entry points that build one request object per call from the request.act package and
 * start it, passing the caller's NdCallbackListener through so that results arrive asynchronously.
 * Most methods return whatever the request's execute or request method returns. Those that need a
 * device id first start DeviceIdFetcher, build the request inside its callback and return 0 at
 * once; all but reportEvent call SdkInitializer.init beforehand. Shared state lives in the
 * NdSdkFacade singleton: session id, user id, app info with the unified device id, device
 * identifier and guest-login mode, and the session entity that loginAndCache writes.
 * loginOnceAsync uses loginInProgress and loginLock so that concurrent callers wait for one guest
 * login and reuse its session.
 */
package com.nd.overseas.request;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.nd.device.DeviceCallback;
import com.nd.device.NdDeviceUtils;
import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.request.act.AccountBindRequest;
import com.nd.overseas.request.act.AccountInfoRequest;
import com.nd.overseas.request.act.AuthCheckRequest;
import com.nd.overseas.request.act.BindStatusRequest;
import com.nd.overseas.request.act.BalanceRequest;
import com.nd.overseas.request.act.CodeVerifyRequest;
import com.nd.overseas.request.act.CredentialLoginRequest;
import com.nd.overseas.request.act.DeviceLoginRequest;
import com.nd.overseas.request.act.EmailCodeRequest;
import com.nd.overseas.request.act.EventReportRequest;
import com.nd.overseas.request.act.FeedbackRequest;
import com.nd.overseas.request.act.GamePayRequest;
import com.nd.overseas.request.act.GoodsQueryRequest;
import com.nd.overseas.request.act.GuestAuthRequest;
import com.nd.overseas.request.act.GuestLoginRequest;
import com.nd.overseas.request.act.GuestLoginWithAccountRequest;
import com.nd.overseas.request.act.GuestRegisterRequest;
import com.nd.overseas.request.act.LoginHistoryRequest;
import com.nd.overseas.request.act.LoginRequest;
import com.nd.overseas.request.act.LogoutRequest;
import com.nd.overseas.request.act.LogoutUrlRequest;
import com.nd.overseas.request.act.OrderQueryRequest;
import com.nd.overseas.request.act.PasswordChangeRequest;
import com.nd.overseas.request.act.PayRequest;
import com.nd.overseas.request.act.PayResultRequest;
import com.nd.overseas.request.act.PhoneCodeRequest;
import com.nd.overseas.request.act.PlatformBindRequest;
import com.nd.overseas.request.act.PlatformListRequest;
import com.nd.overseas.request.act.ProductPayRequest;
import com.nd.overseas.request.act.ProductQueryRequest;
import com.nd.overseas.request.act.PurchaseRequest;
import com.nd.overseas.request.act.RealNameRequest;
import com.nd.overseas.request.act.RecordQueryRequest;
import com.nd.overseas.request.act.SessionCheckRequest;
import com.nd.overseas.request.act.SimplePayRequest;
import com.nd.overseas.request.act.SmsCodeRequest;
import com.nd.overseas.request.act.StatusRequest;
import com.nd.overseas.request.act.ThirdPartyBindRequest;
import com.nd.overseas.request.act.UserInfoRequest;
import com.nd.overseas.request.act.VerifyCodeRequest;
import com.nd.overseas.request.act.DetailRequest;
import com.nd.overseas.request.act.NoticeRequest;
import com.nd.overseas.request.act.PaymentPageRequest;
import com.nd.overseas.request.entity.BindEmailInfo;
import com.nd.overseas.request.entity.PayOptionsResponse;
import com.nd.overseas.request.entity.PreRegisterInfo;
import com.nd.overseas.request.entity.PlatformInfo;
import com.nd.overseas.request.entity.BindTokenResult;
import com.nd.overseas.request.entity.BindWebTokenResult;
import com.nd.overseas.sdk.GameParam;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdPayInfo;
import com.nd.overseas.sdk.PlatformBindInfo;
import com.nd.overseas.util.DeviceIdFetcher;
import com.nd.overseas.util.DeviceUtils2;
import com.nd.overseas.util.LogDebug;
import com.nd.overseas.util.SdkInitializer;
import com.nd.union.util.ThreadUtils;

import org.json.JSONArray;

/**
 * 请求入口
 */
public class RequestFacade {

    // 避免重复调用游客登录接口
    private static boolean loginInProgress = false;
    /**
     * Monitor for loginInProgress. loginOnceAsync reads and sets the flag only while holding it
     * and waits on it while another guest login runs. notifyAll on it releases those waiters once
     * that login reports back.
     */
    private static Object loginLock = new Object();

    /**
     * 用户信息拉取
     */
    public static  int fetchUserInfo(final Context context, final NdCallbackListener<PreRegisterInfo> callback) {
        // Returns whatever execute() returns; the fetched PreRegisterInfo reaches the caller only
        // through callback.
        return new UserInfoRequest(context, callback).execute();
    }

    /**
     * 设备登录, 先获取设备 ID 再发起请求
     */
    public static int registerByDevice(final Context c, final String platformId, final String appId, final NdCallbackListener<Void> callback) {
        // SdkInitializer.init runs before the device id lookup, and the request is built inside
        // the asynchronous callback. So the 0 returned below says nothing about whether the login
        // was sent or succeeded.
        SdkInitializer.init(c);
        DeviceIdFetcher.fetchDeviceId(c, new DeviceIdFetcher.DeviceIdCallback() {
            @Override
            public void onDeviceId(String deviceId) {
                // Both ids default to empty strings when NdSdkFacade has no app info yet, so the
                // request is still built with a value for each argument.
                String uniDeviceId = "";
                String deviceIdentifier = "";
                if (NdSdkFacade.getInstance().getAppInfo() != null) {
                    uniDeviceId = NdSdkFacade.getInstance().getAppInfo().getUniDeviceId();
                    deviceIdentifier = NdSdkFacade.getInstance().getAppInfo().getDeviceIdentifier();
                }
                new DeviceLoginRequest(c, callback).request(deviceId, platformId, appId, uniDeviceId, deviceIdentifier);
            }
        });

        return 0;
    }

    /**
     * 绑定信息查询
     */
    public static int queryBindStatus(final Context context, NdCallbackListener<Void> callback) {
        return new BindStatusRequest(context, callback).execute();
    }

    /**
     * Uses the stored user id as the guest identity. When none is stored, it fetches the unified
     * device id, saves it as the user id so later calls skip the lookup, and sends that id
     * instead. Either way, the outcome reaches callback from GuestAuthRequest.
     */
    public static void requestGuestLogin(final Context context, final NdCallbackListener<Void> callback) {
        String sessionId = NdSdkFacade.getInstance().getUserId();
        if (TextUtils.isEmpty(sessionId)) {
            NdDeviceUtils.getUnionDeviceId(context, new DeviceCallback() {
                @Override
                public void onResult(String deviceId) {
                    NdSdkFacade.getInstance().setUserId(deviceId);
                    new GuestAuthRequest(context, deviceId, callback).execute();
                }
            });
        } else {
            new GuestAuthRequest(context, sessionId, callback).execute();
        }
    }

    /**
     * Guest login run on a worker thread and limited to one caller at a time. Example: calls A and
     * B arrive together. A sets loginInProgress and sends the request while B waits. When A's
     * callback clears the flag, B wakes; if A left a session id, B gets code 0 on the UI thread
     * with no second request, otherwise B starts its own login.
     */
    public static void loginOnceAsync(final Context context, final NdCallbackListener<Void> callback) {
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                // 已经在登陆中，等锁结束
                synchronized (loginLock) {
                    // This is a loop rather than a single wait, so a woken thread that finds the
                    // flag set again by another caller goes back to waiting.
                    while (loginInProgress) {
                        try {
                            loginLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // On interrupt the thread stops waiting and goes on to the session
                            // check, even if the other login has not finished.
                            break;
                        }
                    }

                    // A non-empty session id means a session already exists, so success is
                    // reported without a new request and without touching the flag.
                    String sessionId = NdSdkFacade.getInstance().getSessionId();
                    if (!TextUtils.isEmpty(sessionId)) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (null != callback) {
                                    callback.callback(0, null);
                                }
                            }
                        });
                        return;
                    }

                    // The flag is set in the same synchronized block as the check above, so no
                    // second thread can pass that check before it is set.
                    loginInProgress = true;
                }
                // 进行游客登录
                requestGuestLogin(context, new NdCallbackListener<Void>() {
                    @Override
                    public void callback(int code, Void extra) {
                        if (null != callback) {
                            // Copies the inner listener's result onto the caller's listener before
                            // forwarding code and extra.
                            callback.setResult(getResult());
                            callback.callback(code, extra);
                        }

                        // This is the only place loginInProgress is cleared and waiters are woken.
                        // Every outcome of requestGuestLogin must therefore end in this callback
                        // for queued callers to proceed.
                        synchronized (loginLock) {
                            loginInProgress = false;
                            loginLock.notifyAll();
                        }
                    }
                });
            }
        });
    }

    /**
     * 基本账号信息拉取
     */
    public static int queryAccountInfo(Context context, NdCallbackListener<Void> callback) {
        return new AccountInfoRequest(context, callback).execute();
    }

    /**
     * Session有效性验证
     */
    public static int checkSession(Context context, NdCallbackListener<Void> callback) {
        // The session id comes from NdSdkFacade and the device id is read synchronously, unlike
        // the login paths, which wait for DeviceIdFetcher.
        String sessionId = NdSdkFacade.getInstance().getSessionId();
        String deviceId = DeviceUtils2.getDeviceId(context);
        return new SessionCheckRequest(context, callback).request(sessionId, deviceId);
    }

    /**
     * 第三方绑定
     */
    public static int bindThirdParty(final Context context, final String platformId, final String appId, final String thirdPartyToken, final String platform, final NdCallbackListener<Void> callback) {
        // Same pattern as registerByDevice: initialise, fetch the device id asynchronously, add
        // the unified ids from app info (empty when absent), and return 0 before the bind request
        // is sent.
        SdkInitializer.init(context);
        DeviceIdFetcher.fetchDeviceId(context, new DeviceIdFetcher.DeviceIdCallback() {
            @Override
            public void onDeviceId(String deviceId) {
                String uniDeviceId = "";
                String deviceIdentifier = "";
                if (NdSdkFacade.getInstance().getAppInfo() != null) {
                    uniDeviceId = NdSdkFacade.getInstance().getAppInfo().getUniDeviceId();
                    deviceIdentifier = NdSdkFacade.getInstance().getAppInfo().getDeviceIdentifier();
                }
                new ThirdPartyBindRequest(context, callback).request(deviceId, platformId, appId, thirdPartyToken, platform, uniDeviceId, deviceIdentifier);
            }
        });
        return 0;
    }

    /**
     * 以往登录账号历史列表
     */
    public static int queryLoginHistory(Context context, String clientAppId, NdCallbackListener<JSONArray> callback) {
        return new LoginHistoryRequest(context, callback).request(clientAppId);
    }

    public static int changePassword(Context context, String oldPassword, String newPassword, NdCallbackListener<Void> callback) {
        return new PasswordChangeRequest(context, callback).request(oldPassword, newPassword);
    }

    /**
     * 密码登录
     */
    public static int loginWithCredentials(final Context context, final NdCallbackListener<Void> listener,
                                           final String account, final String password,
                                           final int loginType, final boolean isGuest, final boolean isAutoRegister) {
        SdkInitializer.init(context);
        DeviceIdFetcher.fetchDeviceId(context, new DeviceIdFetcher.DeviceIdCallback() {
            @Override
            public void onDeviceId(String deviceId) {
                // Unlike registerByDevice, this passes only the fetched device id, with no unified
                // ids from app info.
                new CredentialLoginRequest(context, listener).request(deviceId, account, password, loginType, isGuest, isAutoRegister);
            }
        });

        return 0;
    }


    public static int requestPhoneCode(final Context context, String phoneNumber, String action, NdCallbackListener<String> callback) {
        // This entry point always passes an empty string as the third argument.
        return new PhoneCodeRequest(context, callback).request(phoneNumber, action, "");
    }

    public static int requestEmailCode(final Context context, String email, NdCallbackListener<BindWebTokenResult> callback) {
        return new EmailCodeRequest(context, callback).request(email);
    }

    public static int verifyCode(final Context context, final NdCallbackListener<Void> listener, String code) {
        return new CodeVerifyRequest(context, listener).request(code);
    }

    public static int queryPlatformList(Context context, NdCallbackListener<PlatformInfo> callback) {
        return new PlatformListRequest(context, callback).execute();
    }

    /**
     * 余额查询
     */
    public static int queryBalance(Context c, String addUserSequence, NdCallbackListener<Integer> callback) {
        // addUserSequence goes to the constructor rather than to a request method, and execute()
        // starts the query.
        return new BalanceRequest(c, addUserSequence, callback).execute();
    }

    /**
     * 订单查询
     */
    public static int queryOrder(Context context, String clientAppId, String orderId, NdCallbackListener<BindWebTokenResult> callback) {
        return new OrderQueryRequest(context, callback).request(clientAppId, orderId);
    }


    /**
     * 实名信息提交
     */
    public static int submitRealName(final Context context, final NdCallbackListener<Void> callback, final int realAgePrompt, final String cardId, final boolean cardIdSaved) {
        return new RealNameRequest(context, callback).request(realAgePrompt, cardId, cardIdSaved);
    }

    /**
     * 公告信息拉取
     */
    public static int fetchNotice(final Context context, NdCallbackListener<String> callback) {
        return new NoticeRequest(context, callback).execute();
    }

    /**
     * Chooses one of three guest requests once the device id is known. If app info is present and
     * isUserNewGuestLogin is true, a bound guest or a device marked as logged out logs in with its
     * account, and anything else registers a new guest. If there is no app info or the flag is
     * false, GuestLoginRequest receives bindedGuest unchanged. Returns 0 before any request
     * starts.
     */
    public static int loginGuest(final Context c, final boolean bindedGuest, final NdCallbackListener<Void> callback) {
        SdkInitializer.init(c);
        DeviceIdFetcher.fetchDeviceId(c, new DeviceIdFetcher.DeviceIdCallback() {
            @Override
            public void onDeviceId(String deviceId) {
                // Logs false when app info is missing, which matches the branch taken below.
                LogDebug.d("RequestLogin", "isUserNewGuestLogin:" + (NdSdkFacade.getInstance().getAppInfo() != null ? NdSdkFacade.getInstance().getAppInfo().isUserNewGuestLogin() : false), c);
                if (NdSdkFacade.getInstance().getAppInfo() != null && NdSdkFacade.getInstance().getAppInfo().isUserNewGuestLogin()) {
                    boolean bindedGuestLatest = bindedGuest;
                    boolean isLogout = DeviceUtils2.isLogout(c);
                    // 已绑定或已登出时带账号登录, 并清除登出标记; 否则注册新游客
                    if (bindedGuestLatest || isLogout) {
                        new GuestLoginWithAccountRequest(c, deviceId, bindedGuestLatest, callback).start();
                        // The logout mark is cleared right after the request is started, before
                        // its result is known.
                        DeviceUtils2.setLogout(c, false);
                    } else {
                        new GuestRegisterRequest(c, deviceId, callback).start();
                    }
                } else {
                    new GuestLoginRequest(c, deviceId, bindedGuest, callback).start();
                }
            }
        });

        return 0;
    }

    /**
     * 登出跳转地址拉取
     */
    public static int fetchLogoutUrl(Activity activity, NdCallbackListener<String> callback) {
        return new LogoutUrlRequest(activity, callback).execute();
    }

    public static int sendSmsCode(final Context context, final NdCallbackListener<String> callback, String account, String action) {
        return new SmsCodeRequest(context, callback).request(account, action);
    }

    public static int bindAccount(final Context context, final NdCallbackListener<Void> callback, String account, String password) {
        return new AccountBindRequest(context, callback).request(account, password);
    }

    public static int submitPurchase(final Context context, final GameParam gameParam, final int platformType, final String extra, final String root, NdCallbackListener<BindTokenResult> callback) {
        return new PurchaseRequest(context, callback).request(gameParam, root, platformType, extra);
    }

    /**
     * A non-empty product list goes to ProductPayRequest whatever the root. Otherwise, the six
     * store roots listed below use SimplePayRequest, which receives no clientOrderId, and every
     * other root, null included, uses PayRequest. Example: root "xiaomi_pay" with an empty product
     * list goes to SimplePayRequest.
     */
    public static int pay(Context context, NdPayInfo payInfo, String root, String sign, String clientOrderId, NdCallbackListener<String> callback) {
        if (null != payInfo) {
            if (!TextUtils.isEmpty(payInfo.getProductList())) {
                return new ProductPayRequest(context, callback).request(payInfo, root, sign, clientOrderId);
            } else {
                // 以下渠道走 SimplePayRequest, 其余走 PayRequest
                if (!"google_play".equals(root) && !"xiaomi_pay".equals(root) && !"samsung_pay".equals(root) && !"rustore_pay".equals(root) && !"cafebazaar_pay".equals(root) && !"myket_pay".equals(root)) {
                    return new PayRequest(context, callback).request(payInfo, root, sign, clientOrderId);
                } else {
                    return new SimplePayRequest(context, callback).request(payInfo, root, sign);
                }
            }
        } else {
            // A null payInfo is reported to callback as code -5 with a message as the result, and
            // the method returns 0 without sending anything.
            if (null != callback) {
                callback.setResult("payInfo is null");
                callback.callback(-5, null);
            }
            return 0;
        }
    }

    /**
     * 意见反馈
     */
    public static int submitFeedback(Context context, String email, String content, NdCallbackListener<Void> callback) {
        return new FeedbackRequest(context, callback).request(email, content);
    }

    public static int openPaymentPage(Activity activity, NdCallbackListener<Void> callback, int gameId, String param) {
        return new PaymentPageRequest(activity, callback).request(gameId, param);
    }

    public static int checkAuth(Context context, NdCallbackListener<Void> callback, String wrapper) {
        return new AuthCheckRequest(context, callback).request(wrapper);
    }

    public static int bindPlatform(Context context, NdCallbackListener<PlatformBindInfo> callback, int bindingWay, String addUserSequence, String token) {
        return new PlatformBindRequest(context, callback).request(bindingWay, addUserSequence, token);
    }

    /**
     * Binds the logged-in guest to a third-party account (platform code and its authorization).
     */
    public static int bindGuest(Context context, final NdCallbackListener<Void> callback, int platformCode, String authorization) {
        // Reuses bindPlatform with an empty addUserSequence and wraps the listener. The result
        // text and common error code are copied over, and the PlatformBindInfo is dropped, so the
        // caller receives null as extra.
        return bindPlatform(context, new NdCallbackListener<PlatformBindInfo>() {
            @Override
            public void callback(int code, PlatformBindInfo info) {
                if (callback != null) {
                    callback.setResult(getResult());
                    callback.setCommonErrorCode(getCommonErrorCode());
                    callback.callback(code, null);
                }
            }
        }, platformCode, "", authorization);
    }

    public static int queryProduct(Context context, String clientAppId, String appKey, String productId, String data, NdCallbackListener<BindWebTokenResult> callback) {
        return new ProductQueryRequest(context, callback).request(clientAppId, appKey, productId, data);
    }

    public static int queryGoods(Context context, int clientAppId, String appKey, String productId, String clientOrderId, NdCallbackListener<BindWebTokenResult> callback) {
        return new GoodsQueryRequest(context, callback).request(clientAppId, appKey, productId, clientOrderId);
    }

    /**
     * 支付记录查询
     */
    public static int queryRecord(Context context, int platformType, String accountId, String gameRole, NdCallbackListener<BindWebTokenResult> callback) {
        return new RecordQueryRequest(context, callback).request(platformType, accountId, gameRole);
    }

    /**
     * 支付结果查询
     */
    public static int queryPayResult(Context context, String clientAppId, String appKey, final int loginSession, NdCallbackListener<PayOptionsResponse> callback) {
        return new PayResultRequest(context, clientAppId, appKey, loginSession, callback).execute();
    }

    /**
     * 验证码请求
     */
    public static int requestVerifyCode(Context context, NdCallbackListener<String> callback, String id, String image, String weight, String height) {
        return new VerifyCodeRequest(context, callback).request(id, image, weight, height);
    }

    /**
     * Wraps listener so that a successful login (code 0 with non-null extra) stores the
     * BindEmailInfo as the session entity in NdSdkFacade before listener runs. Any other outcome
     * leaves the stored session unchanged.
     */
    public static int loginAndCache(Context context, final NdCallbackListener<BindEmailInfo> listener) {
        NdCallbackListener<BindEmailInfo> callback = new NdCallbackListener<BindEmailInfo>() {
            @Override
            public void callback(int code, BindEmailInfo extra) {
                if (code == 0) {
                    if (extra != null) {
                        NdSdkFacade.getInstance().setSessionEntity(extra);
                    }
                }

                if (null != listener) {
                    listener.setResult(getResult());
                    listener.callback(code, extra);
                }
            }
        };

        return new LoginRequest(context, callback).execute();
    }

    public static int queryDetail(Context context, String clientAppId, String orderId, NdCallbackListener<BindTokenResult> callback) {
        return new DetailRequest(context, callback).request(clientAppId, orderId);
    }

    public static int queryStatus(Context context, String data, NdCallbackListener<BindTokenResult> callback) {
        return new StatusRequest(context, callback).request(data);
    }

    public static int payByGame(Context context, final GameParam gameParam, final int clientOrderId, final String sign, final String root, NdCallbackListener<BindTokenResult> callback) {
        return new GamePayRequest(context, callback).request(gameParam, root, clientOrderId, sign);
    }

    public static int reportEvent(final Context context, final String jsonStr, final String appKey, final String clientAppId, final NdCallbackListener<Void> callback) {
        // The device id is fetched asynchronously, and the report is sent from its callback with
        // the unified ids from app info, or empty strings when there is no app info. The 0
        // returned does not reflect the report.
        DeviceIdFetcher.fetchDeviceId(context, new DeviceIdFetcher.DeviceIdCallback() {
            @Override
            public void onDeviceId(String deviceId) {
                String uniDeviceId = "";
                String deviceIdentifier = "";
                if (NdSdkFacade.getInstance().getAppInfo() != null) {
                    uniDeviceId = NdSdkFacade.getInstance().getAppInfo().getUniDeviceId();
                    deviceIdentifier = NdSdkFacade.getInstance().getAppInfo().getDeviceIdentifier();
                }
                new EventReportRequest(context, callback).request(deviceId, jsonStr, appKey, clientAppId, uniDeviceId, deviceIdentifier);
            }
        });

        return 0;
    }

    public static void clearSession(Context ctx) {
        // Sends the logout request with no listener, so its outcome is not reported to any caller.
        new LogoutRequest(ctx, null).execute();
    }

}
