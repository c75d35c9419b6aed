/*
 * Base for every SDK dialog. Each dialog is registered in DialogManager while it is shown, and
 * show, closeDialog and dismiss keep that record in step. Activity results are forwarded through
 * an onActivityResult hook that does nothing here.
 */
package com.nd.union.mvp.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.nd.union.mvp.manager.DialogManager;

/**
 * 联运sdk对话框的基类: tracked by DialogManager from show until it is closed
 */
public abstract class BaseDialog extends Dialog {

    private final Activity mContext;

    public BaseDialog(Activity context) {
        super(context);
        mContext = context;
    }

    public Activity getActivityContext() {
        return mContext;
    }

    @Override
    public void show() {
        // Showing is skipped for a null or finishing Activity, whose window can no longer host a
        // dialog.
        if (mContext == null || mContext.isFinishing()) {
            return;
        }
        // Removing before adding means a second show re-registers the dialog instead of entering
        // it twice.
        DialogManager.remove(this);
        DialogManager.add(this);
        super.show();
    }

    /**
     * Dismisses the dialog and drops it from DialogManager's pool.
     */
    public void closeDialog() {
        // Removal happens even when the dialog is not showing, so a hidden dialog still leaves the
        // pool.
        DialogManager.remove(this);
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        DialogManager.remove(this);
        super.dismiss();
    }

    /**
     * Does nothing by default; subclasses that start Activities for a result override it.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
