/*
 * Mutable pairing of a Share value with the name of the IShare class behind it; both fields stay
 * null until they are set.
 */
package com.nd.tool.share.model;

/**
 * A configured platform whose IShare class is present.
 */
public class ShareInfo {
    private Share share;
    private String shareClassName;

    public Share getShare() {
        return share;
    }

    public void setShare(Share share) {
        this.share = share;
    }

    public String getShareClassName() {
        return shareClassName;
    }

    public void setShareClassName(String shareClassName) {
        this.shareClassName = shareClassName;
    }
}
