/*
 * Loads the SoHelper library on class initialisation and exposes a native ABI query.
 */
package com.Tq.C3Engine;

public class SoHelper {

    static {
        System.loadLibrary("SoHelper");
    }

    public native static int GetCurrentABI();
}
