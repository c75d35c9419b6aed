package com.Tq.C3Engine;

/**
 * Reads back what the engine stand-in (stubs/native/CQ2ClientEn.c) kept where the game declares no
 * getter of its own: what the named RelayNative native was last handed (0 or "" before any). Call
 * only after the game has loaded the engine library.
 */
public final class EngineRecord {
    private EngineRecord() {
    }

    /** nativeChannelCommonSdkOnPay: result. */
    public static native int lastPayResult();

    /** nativeChannelCommonSdkOnLogin: result, userID, userName, age (the game's sign-in hands 1, account, app id, proof). */
    public static native int loginResult();

    public static native String loginUserId();

    public static native String loginUserName();

    public static native String loginAge();

    /** nativeChannelCommonSdkOnSwitchAccount: result, userID, age. */
    public static native int switchResult();

    public static native String switchUserId();

    public static native String switchAge();

    /** nativeSetUnionToken: token. */
    public static native String unionToken();

    /** nativeSetDemandPack: packName, totalBytes, downBytes, nState. */
    public static native String demandPackName();

    public static native long demandPackTotal();

    public static native long demandPackReceived();

    public static native int demandPackState();

    /** RenderC3Engine on the thread that started the engine: the smallest gap in ms between two draws since the last call (-1 if none). */
    public static native long minFrameGap();

    /** C3JniWebView.OnCapScreen: the image's width and height. */
    public static native int capScreenWidth();

    public static native int capScreenHeight();
}
