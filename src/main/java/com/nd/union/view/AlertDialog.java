/*
 * Builds a one-button message dialog in code on BaseDialog, with an optional title, the message
 * text and a confirm button. The constructor disables back press and outside touches, so a click
 * on the button is how the dialog ends. An AlertCallback decides through closable() whether a
 * click closes the dialog, and its confirm() runs after that on every click.
 */
package com.nd.union.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Tq.CQ2ClientAndroid.R;
import com.nd.union.mvp.view.BaseDialog;
import com.nd.union.util.LanguageUtil;
import com.nd.union.view.callback.AlertCallback;

/**
 * 提示框: title, message and one confirm button (not cancelable; the button is the only way out)
 */
public class AlertDialog extends BaseDialog {

    private final String title;
    private final String content;
    private final String confirmText;
    private final AlertCallback callback;

    public AlertDialog(Context context, String title, String content, String confirmText, AlertCallback callback) {
        // The context is cast to Activity, so a non-Activity context throws ClassCastException
        // here.
        super((Activity) context);
        this.title = title;
        this.content = content;
        this.confirmText = confirmText;
        this.callback = callback;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public AlertDialog(Context context, int contentResId, AlertCallback callback) {
        // An empty title and empty confirm text make onCreate leave out the title view and use the
        // localized nd_union_confirm label.
        this(context, "", LanguageUtil.getString(context, contentResId), "", callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before any content is set, which is why it comes
        // ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels: at density 2.0 the padding is 32 px, used around the layout
        // and above and below the message.
        int pad = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(getContext());
            titleView.setText(title);
            titleView.setTextSize(18);
            titleView.setGravity(Gravity.CENTER);
            root.addView(titleView);
        }
        TextView message = new TextView(getContext());
        message.setText(content);
        message.setPadding(0, pad, 0, pad);
        root.addView(message);
        Button confirm = new Button(getContext());
        confirm.setText(TextUtils.isEmpty(confirmText) ? LanguageUtil.getString(getContext(), R.string.nd_union_confirm) : confirmText);
        confirm.setOnClickListener(v -> {
            // With no callback every click closes the dialog; with one, closable() returning false
            // keeps it open while confirm() still runs.
            if (callback == null || callback.closable()) {
                closeDialog();
            }
            if (callback != null) {
                callback.confirm();
            }
        });
        root.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    public String getContent() {
        return content;
    }
}
