package com.nd.overseas.mvp.view.iview;

import com.nd.overseas.third.login.entity.ThirdLoginInfo;

import java.util.List;

/**
 * Lite login-method screen: shows the platforms the user can log in with.
 */
public interface ILoginMethodView extends ActivityView {
    void showThirdLoginList(List<ThirdLoginInfo> list);
}
