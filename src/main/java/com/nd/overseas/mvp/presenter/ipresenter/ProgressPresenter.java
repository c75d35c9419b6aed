/*
 * Declares the two calls that show and hide a progress indicator.
 */
package com.nd.overseas.mvp.presenter.ipresenter;

/**
 * 进度相关
 */
public interface ProgressPresenter {
    void showProgress();

    void hideProgress();
}
