/*
 * The dialog-side calls a browser presenter makes: beyond the base dialog calls, it reads the
 * config and bridge web view, toggles loading, menu and full screen, and finishes.
 */
package com.nd.browser.mvp.view.iview;

import android.view.View;
import android.widget.FrameLayout;

import com.nd.browser.jsbridge.IBridgeWebView;
import com.nd.browser.sdk.Config;

/**
 * The web dialog as its presenter sees it.
 */
public interface IBrowserView extends IBaseView {
    Config getConfig();

    IBridgeWebView getWebView();

    void showPageLoading();

    void hidePageLoading();

    void finish();

    void toggleBottomMenu();

    void toggleFullScreen();

    View getContainerView();

    FrameLayout getFullVideoView();
}
