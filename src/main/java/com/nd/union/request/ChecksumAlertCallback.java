/*
 * Confirm handler for the checksum-failure dialog. When the owning task has exitOnConfirm set, it
 * finishes the context if it is an Activity and then ends the process. Otherwise confirm does
 * nothing.
 */
package com.nd.union.request;

import android.app.Activity;

import com.nd.union.view.callback.AlertCallback;

/**
 *dialog的确定按钮的回调
 *
 */
class ChecksumAlertCallback implements AlertCallback {
    final ChecksumInvalidDialogTask task;

    ChecksumAlertCallback(ChecksumInvalidDialogTask task) {
        this.task = task;
    }

    public void confirm() {
        if (this.task.exitOnConfirm) {
            if (this.task.context instanceof Activity) {
                ((Activity) this.task.context).finish();
            }
            System.exit(0);
        }
    }

    public boolean closable() {
        return true;
    }
}
