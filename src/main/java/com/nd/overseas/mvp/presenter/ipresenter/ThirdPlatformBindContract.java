package com.nd.overseas.mvp.presenter.ipresenter;

import com.nd.overseas.sdk.GameParam;

/**
 * List of platforms to bind: loads it, and binds the platform at a list position either through
 * the bind page (base url and app id) or with the game's parameters.
 */
public interface ThirdPlatformBindContract {
    void loadThirdLoginList();

    void bindThirdAccount(String baseUrl, String appId, int index, String extra);

    void bindGameThirdAccount(GameParam param, int index, String extra);
}
