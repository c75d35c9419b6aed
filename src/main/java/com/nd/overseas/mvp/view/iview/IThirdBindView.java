package com.nd.overseas.mvp.view.iview;

/**
 * Bind info screen of one third-party platform.
 */
public interface IThirdBindView extends ActivityView {
}
