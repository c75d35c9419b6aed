package com.nd.overseas.mvp.view.iview;

import android.app.Activity;

/**
 * What every screen offers its presenter: the activity it lives on, its loading overlay, and
 * hiding or closing itself.
 */
public interface ActivityView {
    Activity getActivityContext();

    void showLoading();

    void hideLoading();

    void hide();

    void closeDialog();

    void hideMainVIew();
}
