/*
 * Static entry point of the payment SDK. Each call forwards to the PaySdkManager singleton, except
 * closeReport, which calls Tools, and getSdkVersion, which returns a constant. Initialisation,
 * payment, support checks, environment switching and charge info all go through the manager. The
 * host forwards its resume, activity-result and destroy events here.
 */
package com.nd.paysdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nd.paysdk.internal.PaySdkManager;
import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.utils.Tools;

/**
 * 支付sdk的中央项，初始化，支付等动作
 */
public class Pay {
    public static void closeReport() {
        Tools.closeReport();
    }

    /**
     * 支付接口入口
     *
     * @param hostActivity 宿主Context
     * @param payInfo      支付信息
     * @param callBack     支付的回调结果
     */
    @SuppressWarnings("unused")
    public static void doPay(Context hostActivity, String payInfo, PayCallBack callBack) {
        // Hands the payment string and callback to the manager; the result arrives through
        // callBack.
        PaySdkManager.getInstance().pay(hostActivity, payInfo, callBack);
    }

    /**
     * 额外的支付接口入口
     * @param hostActivity
     * @param payInfo
     * @param callBack
     */
    public static void extraAction(Context hostActivity, Bundle payInfo, IExtraActionCallBack callBack){
        // Takes a Bundle instead of a payment string and reports through IExtraActionCallBack.
        PaySdkManager.getInstance().extraAction(hostActivity, payInfo, callBack);
    }

    /**
     * 支付里提供的销毁接口
     */
    public static void destroy() {
        // Calls the manager's reset, whereas onDestroy calls the manager's destroy.
        PaySdkManager.getInstance().reset();
    }

    /**
     * 获取当前的版本号
     *
     * @return
     */
    public static String getSdkVersion() {
        // Returns a constant without asking the manager.
        return "";
    }

    /**
     * 检查当前的支付方式是否被支持
     */
    public static boolean isSupported(Context hostActivity, String payInfo) {
        return PaySdkManager.getInstance().isSupported(hostActivity, payInfo);
    }

    public static void onDestroy() {
        PaySdkManager.getInstance().destroy();
    }

    @SuppressWarnings("unused")
    public static void onResume(Activity activity) {
        // Called from the host activity's onResume so the manager sees the resumed activity.
        PaySdkManager.getInstance().resume(activity);
    }

    public static void initSdk(Context context, CallBack callBack) {
        // Delegates with a null data bundle.
        initSdk(context, callBack, null);
    }

    /**
     * 支付初始化接口。
     *
     * @param context    上下文
     * @param callBack   初始化回调
     * @param dataBundle 附加数据
     */
    public static void initSdk(Context context, CallBack callBack, Bundle dataBundle) {
        PaySdkManager.getInstance().init(context, callBack, dataBundle);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The host forwards its onActivityResult here so the manager receives the request code,
        // result code and Intent.
        PaySdkManager.getInstance().handleActivityResult(activity, requestCode, resultCode, data);
    }


    /**
     * 切换支付正式域名和测试域名
     *
     * @param hostActivity 宿主Context
     * @param payInfo      支付信息
     * @param environment  环境
     */
    public static void setPayEnvironment(Context hostActivity, String payInfo, int environment) {
        PaySdkManager.getInstance().setPayEnvironment(hostActivity, payInfo, environment);
    }

    /**
     * 是否已完成初始化
     */
    public static boolean isInitialized() {
        // Reports the manager's state, so callers can check it before paying.
        return PaySdkManager.getInstance().isInitialized();
    }

    /**
     * 获取计费信息
     */
    public static ChargeInfo getChargeInfo() {
        return PaySdkManager.getInstance().getChargeInfo();
    }
}
