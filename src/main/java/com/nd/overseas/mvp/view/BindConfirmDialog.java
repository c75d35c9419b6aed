/*
 * Builds a fixed two-button prompt. Title and button texts come from the caller, and the three
 * content lines come from resources. The second line shows only when noEmail is set, and the third
 * only when the bound-platform list has entries. Every way out closes the dialog first and then
 * tells the callback, if there is one: confirm calls onConfirm, while the cancel button and back
 * both call onCancel.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nd.overseas.mvp.presenter.ipresenter.AlertCallback2;
import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;

import java.util.List;

/**
 * Asked before a third-party platform is bound: what binding means, a warning when the account has
 * no e-mail yet, and a note when other platforms are bound already. Confirm and cancel (and back)
 * go to the callback.
 */
public class BindConfirmDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Only checked for emptiness; its entries are never read here. It takes a raw List from the
     * constructor.
     */
    private final List<ThirdLoginInfo> bindInfos;
    private final String title;
    private final String cancelText;
    private final String confirmText;
    private final boolean noEmail;
    private final AlertCallback2 callback;

    public BindConfirmDialog(Activity activity, List bindInfos, String title, String cancelText,
                             String confirmText, boolean noEmail, AlertCallback2 callback) {
        super(activity);
        this.bindInfos = bindInfos;
        this.title = title;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.noEmail = noEmail;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ThemeRes.layout.nd_dialog_bind_confirm);

        ((TextView) findViewById(Res.id.nd_confirm_tv_title)).setText(title);
        ((TextView) findViewById(Res.id.nd_tv_confirm_content)).setText(Res.string.nd_alert_bind_tip_content);
        TextView noEmailTip = (TextView) findViewById(Res.id.nd_tv_confirm_content_2);
        noEmailTip.setText(Res.string.nd_alert_bind_tip_content_more);
        // With noEmail false, the tip takes no space at all (GONE, not INVISIBLE).
        noEmailTip.setVisibility(noEmail ? View.VISIBLE : View.GONE);
        TextView boundTip = (TextView) findViewById(Res.id.nd_tv_confirm_content_3);
        boundTip.setText(Res.string.nd_alert_bind_tip_content3_2);
        // A null list and an empty one both hide the already-bound note.
        boundTip.setVisibility(bindInfos != null && !bindInfos.isEmpty() ? View.VISIBLE : View.GONE);
        TextView cancel = (TextView) findViewById(Res.id.nd_tv_confirm_btn_cancel);
        TextView confirm = (TextView) findViewById(Res.id.nd_tv_confirm_btn_confirm);
        cancel.setText(cancelText);
        confirm.setText(confirmText);
        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }

    @Override
    public void onBack() {
        // Back counts as cancel, after the dialog has closed.
        closeDialog();
        if (callback != null) callback.onCancel();
    }

    @Override
    public void onClick(View v) {
        closeDialog();
        // Without a callback, any tap just closes the dialog.
        if (callback == null) return;
        // Only the two buttons have this listener, so any id other than confirm is the cancel
        // button.
        if (v.getId() == Res.id.nd_tv_confirm_btn_confirm) {
            callback.onConfirm();
        } else {
            callback.onCancel();
        }
    }
}
