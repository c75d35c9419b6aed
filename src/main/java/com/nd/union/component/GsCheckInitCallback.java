/*
 * When the Google services check reports true, sends "aysInit" to every component through the
 * manager and context captured at construction; a false result sends nothing.
 */
package com.nd.union.component;

import android.content.Context;

import com.nd.union.util.CheckGsCallback;

/**
 * 检查结果为true时通知各组件初始化
 */
class GsCheckInitCallback implements CheckGsCallback {

    final ComponentManager manager;

    final Context context;

    GsCheckInitCallback(ComponentManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void onResult(boolean hasBeenInit) {
        if (hasBeenInit) {
            manager.sendComponentMessage(context, "aysInit");
        }
    }
}
