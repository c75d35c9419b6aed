/*
 * Serializable bag of launch options handed to NDBrowser.launch. It covers window flags for notch,
 * full screen, bottom menu, cancel and transparency, plus orientation, browser width and height,
 * three token strings and an isTbsWeb flag. Serializable means the whole object can be written to
 * a Bundle or a stream in one piece. It holds only getters and setters and checks none of the
 * values it stores. By default full screen, bottom menu and cancel are on, while notch,
 * transparency and isTbsWeb are off. The int fields start at zero and the strings start as null.
 */
package com.nd.browser.sdk;

import java.io.Serializable;

public class Config implements Serializable {
    private boolean showNotch = false;
    private boolean isFullScreen = true;
    private boolean isWithBottomMenu = true;
    private boolean enableCancel = true;
    private boolean isTransparent = false;
    /**
     * Starts at 0 and nothing here limits the values it may take.
     */
    private int orientation;

    public boolean isShowNotch() {
        return showNotch;
    }

    public void setShowNotch(boolean showNotch) {
        this.showNotch = showNotch;
    }

    private String accessToken;//授权令牌

    /**
     * Null until set, like accessToken and uniToken; stored and returned unchanged.
     */
    private String uniDeviceId;
    private String uniToken;

    /**
     * Both sizes start at 0 and accept any int, including negatives, with no check.
     */
    private int browserWidth;
    private int browserHeight;

    /**
     * False by default; this class only stores it.
     */
    private boolean isTbsWeb;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getUniDeviceId() {
        return uniDeviceId;
    }

    public void setUniDeviceId(String uniDeviceId) {
        this.uniDeviceId = uniDeviceId;
    }

    public String getUniToken() {
        return uniToken;
    }

    public void setUniToken(String uniToken) {
        this.uniToken = uniToken;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    /**
     * Writes isFullScreen, so the setter's parameter name drops the "is" prefix while the field
     * keeps it.
     */
    public void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
    }

    public void setBrowserWidth(int width) {
        browserWidth = width;
    }

    public void setBrowserHeight(int height) {
        browserHeight = height;
    }

    public int getBrowserWidth() {
        return browserWidth;
    }

    public int getBrowserHeight() {
        return browserHeight;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public boolean isWithBottomMenu() {
        return isWithBottomMenu;
    }

    public void setWithBottomMenu(boolean withBottomMenu) {
        isWithBottomMenu = withBottomMenu;
    }

    public boolean isTbsWeb() {
        return isTbsWeb;
    }

    public void setTbsWeb(boolean tbsWeb) {
        isTbsWeb = tbsWeb;
    }

    public boolean isEnableCancel() {
        return enableCancel;
    }

    public void setEnableCancel(boolean enableCancel) {
        this.enableCancel = enableCancel;
    }

    public boolean isTransparent() {
        return isTransparent;
    }

    public void setTransparent(boolean transparent) {
        isTransparent = transparent;
    }
}
