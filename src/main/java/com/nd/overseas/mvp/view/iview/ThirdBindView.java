package com.nd.overseas.mvp.view.iview;

import com.nd.overseas.third.login.entity.ThirdLoginInfo;

import java.util.List;

/**
 * List of third-party platforms the account can be bound to.
 */
public interface ThirdBindView extends ActivityView {
    void showThirdLoginList(List<ThirdLoginInfo> list);
}
