/*
 * View contract whose only member shows a list of third-party login entries.
 */
package com.nd.overseas.mvp.view.iview;

import com.nd.overseas.third.login.entity.ThirdLoginInfo;

import java.util.List;

public interface ThirdPlatformView extends ActivityView {
    /**显示第三方登录项*/
    void showThirdPlatformInfo(List<ThirdLoginInfo> list);
}
