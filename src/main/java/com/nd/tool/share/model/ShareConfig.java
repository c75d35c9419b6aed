package com.nd.tool.share.model;

/**
 * One entry of the share_platforms config: the Share code, a display name and the IShare class.
 */
public class ShareConfig {
    private int share;
    private String name;
    private String shareClassName;

    public int getShare() {
        return share;
    }

    public void setShare(int share) {
        this.share = share;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShareClassName() {
        return shareClassName;
    }

    public void setShareClassName(String shareClassName) {
        this.shareClassName = shareClassName;
    }
}
