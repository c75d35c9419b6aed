package com.nd.overseas.third.login.entity;

import com.nd.overseas.sdk.ExtendLoginCallback;

/**
 * One entry of a login or bind list: a third-party platform (or, with no platform, the guest or
 * account entry named by type, or a game-added platform with its code and finish listener), with
 * its name and icon.
 */
public class ThirdLoginInfo {
    private Platform platform;
    private String name;
    private int iconRes;
    private String type;
    private int code;
    private boolean enableLogo;
    private ExtendLoginCallback finishListener;

    public Platform getPlatform() {
        return platform;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setEnableLogo(boolean enableLogo) {
        this.enableLogo = enableLogo;
    }

    /** A game-added platform marked default is listed first. */
    public boolean isTop() {
        return finishListener != null && enableLogo;
    }

    public ExtendLoginCallback getFinishListener() {
        return finishListener;
    }

    public void setFinishListener(ExtendLoginCallback finishListener) {
        this.finishListener = finishListener;
    }

    /** The platform as analytics name it: its lower-case name, or the entry's type. */
    public String getSourceTag() {
        return platform != null ? platform.getName().toLowerCase() : (type != null ? type : name);
    }
}
