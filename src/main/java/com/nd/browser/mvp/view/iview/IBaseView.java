package com.nd.browser.mvp.view.iview;

import android.app.Activity;

/**
 * What every browser dialog offers its presenter.
 */
public interface IBaseView {
    Activity getActivityContext();

    void onBack();

    void showLoading();

    void hideLoading();

    void removeLoading();

    void closeDialog();

    void hideMainVIew();
}
