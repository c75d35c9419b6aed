/*
 * Shows a confirmation dialog with HTML-formatted content, an optional title and confirm and
 * cancel buttons. onCreate finds the views, binds the click handlers and then fills in the text.
 * The confirm button, the cancel button and the back key each close the dialog first and then
 * notify the callback, if one was given. Back counts as cancel.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.nd.overseas.mvp.presenter.ipresenter.AlertCallback2;
import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;
import com.nd.overseas.util.LanguageUtils;

public class ConfirmDialog extends BaseDialog implements View.OnClickListener {
    private AlertCallback2 mPresenter;
    private TextView mBtnConfirm;
    private TextView mBtnCancel;
    private TextView mTvContent;
    private String content;
    private String cancelTip;
    private String confirmTip;
    private View mTitleLayout;
    private TextView mTvTitle;
    private String title;

    /**
     * Content is loaded only when contentId is positive; title and button labels stay null, so the
     * layout's defaults remain.
     */
    public ConfirmDialog(Activity activity, int contentId, AlertCallback2 callback) {
        super(activity);
        this.mPresenter = callback;
        if (contentId > 0) {
            this.content = LanguageUtils.getString(activity, contentId);
        }
    }

    public ConfirmDialog(Activity activity, String title, String content, String cancel, String confirm, AlertCallback2 callback) {
        super(activity);
        mPresenter = callback;
        this.title = title;
        this.content = content;
        cancelTip = cancel;
        confirmTip = confirm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ThemeRes.layout.nd_dialog_confirm);

        initView();
        bindEvent();
        initData();
    }

    private void bindEvent() {
        mBtnConfirm.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }

    private void initData() {
        Spanned textSpan;
        // Html.fromHtml with flags exists from API 24 (N); older releases use the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textSpan = Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY);
        } else {
            textSpan = Html.fromHtml(content);
        }

        mTvContent.setText(textSpan);
        // A null or empty label keeps the text defined in the layout.
        if (!TextUtils.isEmpty(confirmTip)) {
            mBtnConfirm.setText(confirmTip);
        }
        if (!TextUtils.isEmpty(cancelTip)) {
            mBtnCancel.setText(cancelTip);
        }

        // With no title given, the title bar stays visible only if the layout already supplies
        // text. For example, a null title and an empty layout title hide the bar.
        if (TextUtils.isEmpty(title)) {
            if(TextUtils.isEmpty(mTvTitle.getText().toString())){
                mTitleLayout.setVisibility(View.GONE);
            }else {
                mTitleLayout.setVisibility(View.VISIBLE);
            }
        }else {
            mTitleLayout.setVisibility(View.VISIBLE);
            mTvTitle.setText(title);
        }
    }

    private void initView() {
        mBtnConfirm = (TextView) findViewById(Res.id.nd_tv_confirm_btn_confirm);
        mBtnCancel = (TextView) findViewById(Res.id.nd_tv_confirm_btn_cancel);
        mTvContent = (TextView) findViewById(Res.id.nd_tv_confirm_content);
        mTitleLayout = findViewById(Res.id.nd_layout_login_title);
        mTvTitle = (TextView) findViewById(Res.id.nd_tv_dialog_title);

        // Lets content that is too long scroll inside the text view.
        mTvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    /**
     * Back is treated like cancel: the dialog closes, then onCancel runs.
     */
    @Override
    public void onBack() {
        closeDialog();
        if (mPresenter != null) {
            mPresenter.onCancel();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == Res.id.nd_tv_confirm_btn_confirm) {
            // The dialog closes before the callback runs, so a callback that opens another dialog
            // does not have this one still showing.
            closeDialog();
            if (mPresenter != null) {
                mPresenter.onConfirm();
            }
        } else if (id == Res.id.nd_tv_confirm_btn_cancel) {
            closeDialog();
            if (mPresenter != null) {
                mPresenter.onCancel();
            }
        }
    }
}
