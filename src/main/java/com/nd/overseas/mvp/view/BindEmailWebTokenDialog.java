/*
 * A web token dialog whose presenter is a BindEmailPasswordProtectPresenter, built once with the
 * caller's listener. Backing out reports code -12 to that listener. With the three-argument
 * constructor the listener stays null, so no back result is sent.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.nd.overseas.mvp.presenter.BindEmailPasswordProtectPresenter;
import com.nd.overseas.sdk.NdCallbackListener;

public class BindEmailWebTokenDialog extends WebTokenDialog implements View.OnClickListener  {
    private BindEmailPasswordProtectPresenter presenter;
    private NdCallbackListener<String> listener;
    public BindEmailWebTokenDialog(Activity activity, String uri, String param) {
        super(activity, uri, param);
    }

    public BindEmailWebTokenDialog(Activity activity, String uri, String param, NdCallbackListener<String> listener) {
        super(activity, uri, param);

        this.listener = listener;
    }

    @Override
    protected BindEmailPasswordProtectPresenter getPresenter() {
        // Created lazily on first request and reused afterwards, so all callers share one
        // presenter.
        if (presenter == null) {
            presenter = new BindEmailPasswordProtectPresenter(this, listener);
        }

        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getCookieTokenKey() {
        return null;
    }

    /**
     * Runs the base back handling, then sends -12 with a null result if a listener was given.
     */
    @Override
    public void onBack() {
        super.onBack();
        if (listener != null) {
            listener.callback(-12, null);
        }
    }

}
