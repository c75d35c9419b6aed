/*
 * Declares the load, refresh, select-by-position and finish calls of a list screen.
 */
package com.nd.overseas.mvp.presenter.ipresenter;

public interface ListPresenter {
    void onLoad();

    void onRefresh();

    void onSelect(int position);

    void onFinish2();
}
