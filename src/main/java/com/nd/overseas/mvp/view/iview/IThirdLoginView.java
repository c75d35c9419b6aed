package com.nd.overseas.mvp.view.iview;

import com.nd.overseas.third.login.entity.ThirdLoginInfo;

import java.util.List;

/**
 * Third-party login list screen, with the switch to account login.
 */
public interface IThirdLoginView extends ActivityView {
    void showThirdLoginList(List<ThirdLoginInfo> list);

    void showAccountLogin(boolean show);
}
