/*
 * Declares a single onTick callback for code that drives a timer.
 */
package com.nd.overseas.mvp.presenter.ipresenter;

public interface TimerPresenter {
    void onTick();
}
