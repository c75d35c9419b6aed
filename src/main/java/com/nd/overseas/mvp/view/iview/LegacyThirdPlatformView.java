/*
 * Deprecated view contract that adds only a callback for showing a list of third-party login
 * entries.
 */
package com.nd.overseas.mvp.view.iview;

import com.nd.overseas.third.login.entity.ThirdLoginInfo;

import java.util.List;

@Deprecated
public interface LegacyThirdPlatformView extends ActivityView {
    /**显示第三方登录项*/
    void showThirdPlatformInfo(List<ThirdLoginInfo> list);
}
