package com.telriren.android.shell.inter;

/**
 * A deferred value: invoke computes it.
 */
public interface InvokeHandler {

    Object invoke();
}
