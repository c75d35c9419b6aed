/*
 * Wraps an IPay implementation supplied by PayLoader behind one shared manager. init loads the
 * implementation on a background thread, stores it in pay, sends an "initSdk" extra action and
 * then replays any extra actions that were queued while pay was still null. Most public methods
 * forward to pay only when isInitialized holds; otherwise they log and return a default. pay
 * parses the charge JSON with Gson, loading the implementation first if needed. It reports the
 * result to the caller's PayCallBack and records it through Tools.uploadLog. reset drops both pay
 * and the singleton, so the next getInstance builds a fresh manager.
 */
package com.nd.paysdk.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nd.paysdk.CallBack;
import com.nd.paysdk.IExtraActionCallBack;
import com.nd.paysdk.IPay;
import com.nd.paysdk.PayCallBack;
import com.nd.paysdk.log.Logger;
import com.nd.paysdk.model.ChargeData;
import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.PayState;
import com.nd.paysdk.r.Res;
import com.nd.paysdk.utils.ThreadUtils;
import com.nd.paysdk.utils.Tools;

import loader.PayLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 支付管理类，主要用于初始化支付sdk
 * 提供给业务能力的方法
 */
public class PaySdkManager {

    /**
     * Created lazily by getInstance and set back to null by reset.
     */
    private static PaySdkManager instance;
    /**
     * Null until init's load callback or pay() obtains it from PayLoader, and null again after
     * reset; while it is null, extraAction queues requests instead of forwarding them.
     */
    IPay pay;
    /**
     * Extra actions requested before pay existed, guarded by the PendingAction class lock; it is
     * created on the first queued action and drained by sendInitAction.
     */
    private List<PendingAction> pendingActions;

    /**
     * Checks again inside the class lock so that concurrent first callers end up sharing one
     * manager.
     */
    public static PaySdkManager getInstance() {
        if (instance == null) {
            synchronized (PaySdkManager.class) {
                if (instance == null) {
                    instance = new PaySdkManager();
                }
            }
        }
        return instance;
    }

    /**
     * sdk是否已加载并初始化
     */
    public boolean isInitialized() {
        // Both checks are needed: PayLoader can report loaded while pay is still null, for example
        // when getPay returned null or after reset.
        return PayLoader.isLoaded() && pay != null;
    }

    //释放内存
    public void destroy() {
        // Unlike reset, this keeps pay and the singleton, so later calls still forward to the
        // destroyed implementation.
        if (isInitialized()) {
            pay.onDestroy();
            Logger.d("onDestroy sdk 资源释放");
        }
    }

    public ChargeInfo getChargeInfo() {
        if (isInitialized()) {
            return pay.getChargeInfo();
        } else {
            Logger.e("sdk init failed");
        }
        // Returns null whenever the SDK is not initialized, so callers must handle a null
        // ChargeInfo.
        return null;
    }


    /**
     * 在子线程中加载并初始化支付sdk
     *
     * @param bundle           可选参数:是否调试模式
     * @param back             回调
     */
    public void init(final Context context, final CallBack back, final Bundle bundle) {
        // Runs on the calling thread before the background load, so resource strings used by the
        // failure paths can be read from inside the load callback.
        Res.init(context);
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                // back is invoked directly from PayLoader's callback and is not posted to the main
                // thread here.
                PayLoader.load(context, new CallBack() {
                    @Override
                    public void callback(boolean success) {
                        Logger.d("nd pay sdk init %s", success ? "success" : "failed");
                        // Reports success only when loading succeeded and getPay returned an
                        // implementation; every other case falls through to back(false), so back
                        // is called once.
                        if (success) {
                            pay = PayLoader.getPay(context);
                            if (pay != null) {
                                // Runs before back(true), so initSdk and the queued actions reach
                                // pay before a caller such as pay() starts charging.
                                sendInitAction(context, bundle);//初始化完毕
                                if (back != null) {
                                    back.callback(true);
                                }
                                return;
                            }
                        }
                        if (back != null) {
                            back.callback(false);
                        }
                    }
                });
            }
        });
    }

    public void resume(Activity context) {
        if (isInitialized()) {
            pay.onResume(context);
        } else {
            Logger.e("sdk init failed");
        }
    }

    /**
     * Uses the caller's isDebug flag, which defaults to false when the bundle is null or lacks the
     * key, then replays the queue.
     */
    private void sendInitAction(Context context, Bundle preInitBundle) {
        Bundle bundle = new Bundle();
        boolean isDebug = false;
        if (preInitBundle != null) {
            isDebug = preInitBundle.getBoolean("isDebug", false);
        }
        bundle.putString("action", "initSdk");
        bundle.putBoolean("isDebug", isDebug);
        // Both callers reach this point only with pay set, so extraAction forwards the action
        // directly; the result of initSdk is ignored.
        extraAction(context, bundle, new IExtraActionCallBack() {
            @Override
            public void onResult(Bundle bundle) {

            }
        });
        // Uses the same lock that extraAction holds while queueing. An action is therefore either
        // in the list before this replay or is forwarded directly once pay is set, and queued
        // actions run in insertion order after initSdk.
        synchronized (PendingAction.class) {
            if (pendingActions != null && pendingActions.size() > 0) {
                for (PendingAction pendingAction : pendingActions) {
                    if(pay!=null) {
                        pay.extraAction(context, pendingAction.getExtras(), pendingAction.getCallback());
                    }
                }
                // Emptying the list means a later sendInitAction, for example from pay() finding
                // pay null, does not replay the same actions again.
                pendingActions.clear();
            }
        }
    }

    /**
     * 支付
     *
     * @param chargeDataStr chargeData json
     * @param back          支付结果回调
     */
    public void pay(final Context context, final String chargeDataStr, final PayCallBack back) {
        // A null callback throws before any loading starts.
        if (back == null) {
            throw new RuntimeException("pay callback should not be null!");
        }
        // Three paths lead here. If the SDK is loaded and pay is set, charging starts at once. If
        // it is loaded but pay is null, pay is fetched, initialized, then used or failed. If it is
        // not loaded, init runs first and charging or failure happens later in its callback.
        if (PayLoader.isLoaded()) {
            if (pay == null) {
                pay = PayLoader.getPay(context);
                if (pay != null) {
                    sendInitAction(context, null);
                }
            }
            if (pay != null) {
                startCharge(context, chargeDataStr, back);
            } else {
                failChargeNotInitialized(context, chargeDataStr, back);
            }

        } else {
            // Passes a null bundle, so the init action is sent with isDebug false.
            init(context, new CallBack() {
                @Override
                public void callback(boolean success) {
                    if (success) {
                        startCharge(context, chargeDataStr, back);
                    } else {
                        failChargeNotInitialized(context, chargeDataStr, back);
                    }
                }
            }, null);
        }
    }

    /**
     * sdk 没有加载到
     */
    private void failChargeNotInitialized(Context context, String chargeDataStr, PayCallBack back) {
        // Reports a failure with a null ChargeInfo and error code -9, logs with event "52" and
        // flag "0", and takes its message from resources.
        String msg = context.getApplicationContext().getString(Res.string.nd_error_sdk_init_failed);
        Logger.e(msg);
        Gson gson = new Gson();
        Type type = new TypeToken<ChargeData>() {
        }.getType();
        ChargeData chargeData = null;
        // Parse errors are swallowed. For input such as "not json", orderNo and channel stay "" in
        // the uploaded log.
        try {
            chargeData = gson.fromJson(chargeDataStr, type);
        } catch (Exception e) {
        }
        ChargeInfo chargeInfo = null;
        if (chargeData != null) {
            chargeInfo = chargeData.getChargeInfo();
        }
        String orderNo = "";
        String channel = "";
        if (chargeInfo != null) {
            orderNo = chargeInfo.getOrderNo();
            channel = chargeInfo.getChannel();
        }
        Tools.uploadLog(context.getApplicationContext(), "52", orderNo, channel, chargeDataStr, "0", msg, "失败");
        back.onComplete(null, PayState.Fail, -9,
                msg);
    }

    /**
     * 释放所有sdk资源
     */
    public void reset() {
        // Releases the same way as destroy, but also clears pay and the singleton; anyone still
        // holding this object sees isInitialized false from now on.
        if (isInitialized()) {
            pay.onDestroy();
            Logger.d("onDestroy sdk 资源释放");
        }
        pay = null;
        instance = null;
    }

    /**
     * 是否支持某种支付方式
     *
     * @param channel 通道
     * @return true 支持 false 不支持
     */
    public boolean isSupported(Context context, String channel) {
        if (isInitialized()) {
            return pay.isSupported(context, channel);
        } else {
            Logger.e("sdk init failed");
        }
        return false;
    }

    /**
     * 设置指定通道的支付环境
     *
     * @param env     用户的支付环境
     */
    public void setPayEnvironment(Context ctx, String channel, int env) {
        if (isInitialized()) {
            pay.setPayEnvironment(ctx, channel, env);
        } else {
            Logger.e("sdk init failed");
        }
    }

    /**
     * 接入方activity onActivityResult中回调
     */
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (isInitialized()) {
            pay.onActivityResult(activity, requestCode, resultCode, data);
        } else {
            Logger.e("sdk init failed");
        }
    }

    /**
     * 验签
     */
    public boolean checkSign(String str, String sign, boolean publicKey) {
        // Checks the same two conditions as isInitialized and logs the same message when either
        // fails.
        if (PayLoader.isLoaded()) {
            if (pay != null) {
                return pay.checkSign(str, sign, publicKey);
            }
        }
        Logger.e("sdk init failed");
        return false;
    }

    /**
     * 处理微信支付这种需要专门在wxentryactivity中调用的支付方式返回结果
     *
     * @return true 该活动为此支付的专用分支流程  false 不是专用分支
     */
    public boolean handleWxResponse(final Activity activity) {
        // Returns false without logging when the SDK is not ready, so the caller treats the
        // activity as not belonging to this payment flow.
        if (PayLoader.isLoaded()) {
            if (pay != null) {
                if (pay.handleWxResponseIntent(activity)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Needs pay to be non-null; both callers call this only after confirming that or after a
     * successful init.
     */
    private void startCharge(final Context context, final String chargeDataStr, final PayCallBack back) {
        Log.d("ndpaysdk", "chargeDataStr=" + chargeDataStr);
        ChargeData chargeData = null;
        Gson gson = new Gson();
        Type type = new TypeToken<ChargeData>() {
        }.getType();
        try {
            chargeData = gson.fromJson(chargeDataStr, type);
        } catch (Exception e) {
            Log.e("ndpaysdk", "chargeData 转json异常！");
            e.printStackTrace();
        }
        String msg = null;
        // Only parsed data that passes valid() is charged; event "51" with flag "1" is logged just
        // before handing it to doPay.
        if (chargeData != null && chargeData.valid()) {
            Tools.uploadLog(context.getApplicationContext(), "51", chargeData.getChargeInfo().getOrderNo(),
                    chargeData.getChargeInfo().getChannel(), chargeDataStr, "1", "", "成功");
            pay.doPay(context, chargeData, new PayCallBack() {
                @Override
                public void onComplete(ChargeInfo chargeInfo, PayState payState, int errorCode, String errorMsg) {

                    // The caller is notified before the result is logged, so an exception thrown
                    // by back skips the upload below.
                    back.onComplete(chargeInfo, payState, errorCode, errorMsg);

                    // Flag "1" is sent only for Success; Cancel and any other state send "0" and
                    // differ only in the status text.
                    String flag = "0";//标识
                    String statusMsg = "{}";
                    if (payState == PayState.Success) {//成功
                        flag = "1";
                        statusMsg = "成功";
                    } else if (payState == PayState.Cancel) {//取消
                        flag = "0";
                        statusMsg = "取消";
                    } else {//失败
                        flag = "0";
                        statusMsg = "失败";
                    }
                    // With no ChargeInfo in the result, the literal "empty charge info" stands in
                    // for both order number and channel.
                    if (chargeInfo == null) {
                        Tools.uploadLog(context.getApplicationContext(), "52", "empty charge info", "empty charge info", chargeDataStr, flag, errorMsg, statusMsg);

                    } else {
                        Tools.uploadLog(context.getApplicationContext(), "52", chargeInfo.getOrderNo(), chargeInfo.getChannel(), chargeDataStr, flag, errorMsg, statusMsg);

                    }

                }
            });
        } else {
            // For unparsable or invalid data, the message comes from ChargeData when it has one,
            // otherwise from the resource string. The caller receives Fail with code -1 before the
            // log is uploaded.
            if (chargeData != null) {
                msg = chargeData.getMsg();
            }
            if (TextUtils.isEmpty(msg)) {
                msg = context.getApplicationContext().getString(Res.string.nd_pay_charge_data_invalid);
            }
            back.onComplete(null, PayState.Fail, -1, msg);
            Tools.uploadLog(context.getApplicationContext(), "52", "empty charge info",
                    "empty charge info", chargeDataStr, "0", msg, "失败");
        }
    }


    /**
     * 执行额外操作，sdk尚未加载时先缓存，初始化后再执行
     */
    public void extraAction(Context context, Bundle bundle, IExtraActionCallBack back) {
        Log.d("extraAction", "innerPay=" + pay + ",extraAction->action=" +
                (bundle != null ? bundle.getString("action") : "") + "");
        // Fast path without the lock. The check is repeated inside the lock so that an action
        // arriving while pay is being set is forwarded rather than queued after the replay has
        // finished.
        if (pay != null) {
            pay.extraAction(context, bundle, back);
        } else {
            synchronized (PendingAction.class) {
                if (pay != null) {
                    pay.extraAction(context, bundle, back);
                    return;
                }
                if (pendingActions == null) {
                    pendingActions = new ArrayList<>();
                }
                PendingAction pendingAction = new PendingAction();
                pendingAction.setExtras(bundle);
                pendingAction.setCallback(back);
                pendingActions.add(pendingAction);
            }
        }
    }

    /**
     * Holds one queued bundle and callback until sendInitAction replays them; its class object
     * also serves as the lock for pendingActions.
     */
    class PendingAction {
        private Bundle extras;
        private IExtraActionCallBack callback;

        public Bundle getExtras() {
            return extras;
        }

        public IExtraActionCallBack getCallback() {
            return callback;
        }

        public void setExtras(Bundle extras) {
            this.extras = extras;
        }

        public void setCallback(IExtraActionCallBack callback) {
            this.callback = callback;
        }
    }

}
