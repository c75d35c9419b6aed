/*
 * Declares the account center screen contract: showing third-party login items, refreshing the
 * account display and showing an email address.
 */
package com.nd.overseas.mvp.view.iview;

import com.nd.overseas.third.login.entity.ThirdLoginInfo;

import java.util.List;

public interface AccountCenterView extends LegacyThirdPlatformView {
    /**显示第三方登录项*/
    void showThirdPlatformInfo(List<ThirdLoginInfo> list);
    /**刷新账号显示*/
    void refreshDisplay();
    /**刷新邮件地址显示*/
    void refreshEmailDisplay(String email);
}
