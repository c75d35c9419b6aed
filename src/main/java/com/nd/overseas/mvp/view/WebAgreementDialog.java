package com.nd.overseas.mvp.view;

import android.app.Activity;

import com.nd.overseas.mvp.presenter.BaseVerifyPresenter;
import com.nd.overseas.r.ThemeRes;

/**
 * The user agreement or privacy policy page; back closes it and shows the screen below again.
 */
public class WebAgreementDialog extends BaseWebViewDialog {
    private BaseVerifyPresenter presenter;

    public WebAgreementDialog(Activity activity, String url) {
        super(activity);
        setParams(url, null);
    }

    @Override
    protected int getLayoutId() {
        return ThemeRes.layout.nd_dialog_web_agreement;
    }

    @Override
    protected BaseVerifyPresenter getPresenter() {
        if (presenter == null) {
            presenter = new BaseVerifyPresenter(this) {
            };
        }
        return presenter;
    }
}
