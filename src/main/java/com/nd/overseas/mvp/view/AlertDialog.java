/*
 * Full-screen alert built on BaseDialog that shows HTML content, an optional title and a confirm
 * button, and reports back through an AlertPresenter. onCreate inflates the layout, then looks up
 * the views, wires the click and fills the text, in that order, because the later steps use the
 * fields initView sets. The content comes either from a string resource id or from strings passed
 * in directly.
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

import com.nd.overseas.mvp.presenter.ipresenter.AlertPresenter;
import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;
import com.nd.overseas.util.LanguageUtils;

public class AlertDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Any of these may stay null; initData keeps the layout's own button and title text when
     * confirmTip or title is empty.
     */
    private String confirmTip;
    private String title;
    private String content;

    private TextView mBtnConfirm;
    private TextView mTvContent;

    private AlertPresenter mPresenter;
    private TextView mTvTitle;
    private View mTitleLayout;

    public AlertDialog(Activity context, int resId, AlertPresenter presenter) {
        super(context);
        mPresenter = presenter;
        // A resId of 0 or below leaves content unset, and this constructor never sets title or
        // confirmTip, so only the layout's defaults apply to them.
        if (resId > 0) {
            content = LanguageUtils.getString(context, resId);
        }
    }

    public AlertDialog(Activity activity, String title, String content, String confirmTip, AlertPresenter presenter) {
        super(activity);
        mPresenter = presenter;
        this.title = title;
        this.content = content;
        this.confirmTip = confirmTip;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes through BaseDialog.setContentView, which also wires the close view to onBack,
        // applies customer text and records mRootView, before this class looks up its own views.
        setContentView(ThemeRes.layout.nd_dialog_alert);
        initView();
        bindEvent();
        initData();
    }

    /**
     * 绑定事件
     */
    private void bindEvent() {
        mBtnConfirm.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Spanned spanned;
        // FROM_HTML_MODE_LEGACY exists only from API 24 (N); older systems use the one-argument
        // form, which behaves the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml(content);
        }
        mTvContent.setText(spanned);

        if (!TextUtils.isEmpty(confirmTip)) {
            mBtnConfirm.setText(confirmTip);
        }

        // With no title passed in, the header stays visible only if the title view already holds
        // text, for example text set by setExtCustomerText during setContentView; otherwise the
        // whole title layout is hidden.
        if (TextUtils.isEmpty(title)) {
            if (TextUtils.isEmpty(mTvTitle.getText().toString())) {
                mTitleLayout.setVisibility(View.GONE);
            } else {
                mTitleLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mTitleLayout.setVisibility(View.VISIBLE);
            mTvTitle.setText(title);
        }
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mBtnConfirm = findViewById(Res.id.nd_tv_confirm_btn_confirm);
        mTvContent = findViewById(Res.id.nd_tv_confirm_content);
        mTvTitle = findViewById(Res.id.nd_tv_dialog_title);
        mTitleLayout = findViewById(Res.id.nd_layout_login_title);
        // Lets long content scroll inside the TextView instead of being cut off.
        mTvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    public void onBack() {
        // Back always closes and then still calls onConfirm, unlike a click, which asks canClose
        // first.
        closeDialog();
        if (mPresenter != null) {
            mPresenter.onConfirm();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == Res.id.nd_tv_confirm_btn_confirm) {
            // A null presenter always closes. Otherwise canClose decides, but onConfirm runs
            // either way, so a presenter that refuses to close is still told about the confirm.
            if (mPresenter == null || mPresenter.canClose()) {
                closeDialog();
            }
            if (mPresenter != null) {
                mPresenter.onConfirm();
            }
        }
    }
}
