/*
 * The presenter side of a web page screen: loadPage receives the address to show.
 */
package com.nd.union.mvp.presenter.ipresenter;

/**
 * 网页界面的处理者
 */
public interface IWebViewPresenter {
    void loadPage(String url);
}
