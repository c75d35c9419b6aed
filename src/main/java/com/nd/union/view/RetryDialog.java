/*
 * Builds the retry dialog in code, with back press and outside touches disabled. When seconds is
 * above zero, the button starts disabled and a CountDownTimer relabels it once a second with the
 * remaining whole seconds, then enables it. onStop cancels the timer so no tick updates a stopped
 * dialog. A click closes the dialog first and then calls RetryCallback.confirm.
 */
package com.nd.union.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Tq.CQ2ClientAndroid.R;
import com.nd.union.mvp.view.BaseDialog;
import com.nd.union.util.LanguageUtil;

/**
 * 请求失败的重试框: shows the failure message; the retry button unlocks after the given number of
 * seconds (counted down on it) and then hands over to RetryCallback.confirm.
 */
public class RetryDialog extends BaseDialog {

    public interface RetryCallback {
        void confirm();
    }

    private final int seconds;
    private final String message;
    private final RetryCallback callback;
    private CountDownTimer timer;

    public RetryDialog(Activity context, int seconds, String message, RetryCallback callback) {
        super(context);
        this.seconds = seconds;
        this.message = message;
        this.callback = callback;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        TextView text = new TextView(getContext());
        text.setText(message);
        text.setPadding(0, 0, 0, pad);
        root.addView(text);
        final Button retry = new Button(getContext());
        final String label = LanguageUtil.getString(getContext(), R.string.nd_union_retry);
        // The dialog is closed before confirm runs, so the callback never acts while this dialog
        // is still being dismissed by its own click.
        retry.setOnClickListener(v -> {
            closeDialog();
            if (callback != null) {
                callback.confirm();
            }
        });
        root.addView(retry, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        if (seconds > 0) {
            retry.setEnabled(false);
            retry.setText(label + " (" + seconds + ")");
            // seconds * 1000L widens to long before multiplying, so a large seconds value cannot
            // overflow int.
            timer = new CountDownTimer(seconds * 1000L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Remaining milliseconds are rounded up to whole seconds: 2300 ms shows 3 and
                    // 1 ms shows 1, so the label never reads 0 before onFinish enables the button.
                    retry.setText(label + " (" + ((millisUntilFinished + 999) / 1000) + ")");
                }

                @Override
                public void onFinish() {
                    retry.setText(label);
                    retry.setEnabled(true);
                }
            }.start();
        } else {
            // With zero or negative seconds the button is enabled from the start and shows the
            // plain label.
            retry.setText(label);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // timer stays null when no countdown was started, so there is nothing to cancel.
        if (timer != null) {
            timer.cancel();
        }
    }

    public String getMessage() {
        return message;
    }
}
