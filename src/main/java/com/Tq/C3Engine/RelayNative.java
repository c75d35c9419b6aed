/*
 * Declares JNI entry points into the native engine: every member is a static native method with no
 * Java body, so each call goes straight into the loaded native library and throws
 * UnsatisfiedLinkError if no matching native symbol is bound. The methods cover engine start,
 * resize, render and shutdown, single and batched touch input, text editing, pause and resume,
 * safe-area and version queries, channel SDK results, and demand-pack progress.
 */
package com.Tq.C3Engine;

import android.app.Application;
import android.content.Context;

public class RelayNative {
	public static native int InitC3Engine(int surfaceWidth,int surfaceHeight, String resPath, int callbackClassid, Application myApplication);
	public static native void ResizeC3Engine(int surfaceWidth,int surfaceHeight);
	public static native void RenderC3Engine();
	public static native void DestroyC3Engine();
	public static native void OnTouchBegin(float x, float y,int touchID);
	public static native void OnTouchMove(float x, float y,int touchID);
	public static native void OnTouchEnd(float x, float y,int touchID);

    public static native void nativeReceiveRegister(String account);

    public static native void nativeInsertText(String pText);
    public static native void nativeDeleteBackward();
    public static native String nativeGetContentText();
    public static native void nativeSetUnionToken(String token);

    public static native void nativeTouchesBegin(int i,int[] x,float [] y,float []z);
    public static native void nativeTouchesMove(int i,int[] x,float [] y,float []z);
    public static native void nativeTouchesEnd(int i,int[] x,float [] y,float []z);
    public static native void nativeTouchesCancel(int[] x,float [] y,float []z);
    public static native void nativeOnPause();
    public static native void nativeOnResume();

    public static native void nativeSendLoginInfoToServer(String channelId);
    public static native void nativeSendReceiptDataToServer(String receiptData, String transactionId);

    public static native void nativeSetSafeRect(int left, int top, int right, int bottom);
    public static native String nativeGetClientVersion();

    public static native void nativeUpdateEmoneyUI();
    public static native void nativeUpdateEmoneyInfo(String BTC, String usdBought, String usdValues, String btcues, double increase);

    public static native void InitResPath(String resPath, String strPackName);
    public static native int nativeChannelSign(Context context);

    /**
     * The nativeChannelCommonSdk methods report channel SDK events back to the engine, passing
     * result codes and user fields through unchanged.
     */
    public static native void nativeChannelCommonSdkInit(int result);
    public static native void nativeChannelCommonSdkExit();
    public static native void nativeChannelCommonSdkOnInit(int result);
    public static native void nativeChannelCommonSdkLogin();
    public static native void nativeChannelCommonSdkLoginTpy(int result);
    public static native void nativeChannelCommonSdkOnLogin(int result, String userID, String userName, String age, String sex);
    public static native void nativeChannelCommonSdkLogout();
    public static native void nativeChannelCommonSdkOnLogout(int result);
    public static native void nativeChannelCommonSdkOnSwitchAccount(int result, String userID, String userName, String age, String sex);
    public static native void nativeChannelCommonSdkBinds(String strInfo);
    public static native void nativeChannelCommonSdkOnPay(int result);
    public static native void nativeChannelCommonSdkOnExtraData(int result, String data);

    /**
     * Cocos2dxHelper.SetDemandPack invokes this only from a runnable posted to the GL thread.
     */
    public static native void nativeSetDemandPack(final String packName, final long totalBytes, final long downBytes, int nState);
}
