package com.Tq.C3Engine;

/**
 * Reads back what the engine stand-in (stubs/native/CQ2ClientEn.c) kept where the game declares no
 * getter of its own. Call only after the game has loaded the engine library.
 */
public final class EngineRecord {
    private EngineRecord() {
    }

    /** The last result handed to RelayNative.nativeChannelCommonSdkOnPay, 0 before any. */
    public static native int lastPayResult();
}
