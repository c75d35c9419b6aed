package com.telriren.android.shell.inter;

/**
 * The SDK's result callback, handed on in TDOption. Its method is reached by reflection under a
 * name the code hides (see com.telriren.mobrisk.callback.CallbackHandler), so none is declared.
 */
public interface FMCallback {
}
