package com.nd.overseas.mvp.presenter;

import com.nd.overseas.mvp.view.iview.WebPageView;
import com.nd.union.mvp.presenter.BaseWebPresenter;

/**
 * Presenter of the SDK's web pages: the union's web presenter (clients, loading, file chooser,
 * interceptUrl) on a WebPageView, which also offers the WebView and closing.
 */
public abstract class BaseVerifyPresenter extends BaseWebPresenter {
    protected WebPageView mView;

    public BaseVerifyPresenter(WebPageView view) {
        super(view);
        mView = view;
    }
}
