/*
 * Declares what a view needs for one third-party Platform entry: its icon and name, its selection,
 * checked, enabled, visible and bound state, a bound email, the go, retry and timeout actions, and
 * whether a cancellation entry is shown.
 */
package com.nd.overseas.mvp.presenter.ipresenter;

import com.nd.overseas.third.login.entity.Platform;

public interface PlatformPresenter {
    /**
     * 获取平台图标
     */
    public int getPlatformIcon(Platform platform);

    /**
     * 获取平台名称
     */
    public String getPlatformName(Platform platform);

    void onTypeSelected(int type);


    /**
     * 设置选中状态
     */
    void setChecked(boolean check);

    boolean isEnabled();

    boolean isVisible();

    /**
     * 是否绑定
     */
    boolean isBound();

    /**
     * 绑定的邮箱
     */
    String getEmail();


    void onGo();

    void onTimeout();

    void onDestroy();

    Platform getPlatform();

    void onRetry();

    /**
     * 是否显示注销入口
     */
    boolean isShowCancellation();
}
