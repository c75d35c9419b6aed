/*
 * Shows an indeterminate ProgressBar in a modal BaseDialog with a transparent window background.
 * The Builder sets whether back press and outside touches may cancel it. getDialogAndLoading
 * builds one that neither can cancel, shows it, and returns the instance so the caller can close
 * it later.
 */
package com.nd.union.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

import com.nd.union.mvp.view.BaseDialog;

/**
 * 加载中: a spinner over the game while a request runs
 */
public class LoadingDialog extends BaseDialog {

    public LoadingDialog(Activity context) {
        super(context);
    }

    /**
     * Creates a loading dialog for the activity and shows it at once.
     */
    public static LoadingDialog getDialogAndLoading(Activity context) {
        // With both flags false, only code can dismiss the spinner.
        LoadingDialog dialog = new Builder(context).setCancelable(false).setCancelOutside(false).create();
        dialog.show();
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(getContext()));
        Window window = getWindow();
        if (window != null) {
            // A transparent background leaves only the spinner visible over the activity; the null
            // check covers a dialog that has no window.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public static class Builder {
        private final Context context;
        private boolean cancelable;
        private boolean cancelOutside;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCancelOutside(boolean cancelOutside) {
            this.cancelOutside = cancelOutside;
            return this;
        }

        public LoadingDialog create() {
            // The context must be an Activity for this cast. Both flags default to false, so a
            // bare create() gives a dialog that cannot be cancelled.
            LoadingDialog dialog = new LoadingDialog((Activity) context);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelOutside);
            return dialog;
        }
    }
}
