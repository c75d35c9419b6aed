/*
 * A Runnable that shows the checksum-invalid alert on the stored context. It passes itself to
 * ChecksumAlertCallback so the confirm button can read exitOnConfirm and the context.
 */
package com.nd.union.request;

import android.content.Context;

import com.Tq.CQ2ClientAndroid.R;
import com.nd.union.view.AlertDialog;

/**
 *显示校验失败的对话框的类
 *
 */
class ChecksumInvalidDialogTask implements Runnable {
    final Context context;
    final boolean exitOnConfirm;

    ChecksumInvalidDialogTask(Context context, boolean exitOnConfirm) {
        this.context = context;
        this.exitOnConfirm = exitOnConfirm;
    }

    public void run() {
        new AlertDialog(this.context, R.string.nd_union_load_config_checksum_invalid, new ChecksumAlertCallback(this)).show();
    }
}
