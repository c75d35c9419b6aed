/*
 * Lists the share platforms, each with the integer code used as the share value in the
 * share_platforms config; getShare turns such a code back into a constant.
 */
package com.nd.tool.share.model;

public enum Share {
    WX_SESSION(0),//微信好友,
    WX_TIMELINE(1), //微信朋友圈
    QQ(2), //QQ
    QQ_ZONE(3), //QQ空间
    WEIBO(4),//新浪微博
    FACEBOOK(5),
    WHATSAPP(6),
    LINE(7),
    INSTAGRAM(8),
    VK(9),
    TWITTER(10),
    TikTok(11),
    DISCORD(12),
    TELEGRAM(13),
    SNAPCHAT(15),
    SYSTEM(100);
    /**
     * ShareManager reports the constant's name(), not this code, as the analytics channel, so
     * renaming a constant changes reported data.
     */
    private int code;

    private Share(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Maps codes with an explicit switch, independent of ordinal: SNAPCHAT is code 15 but ordinal
     * 14, and SYSTEM is 100. Any unlisted code, such as 14 or -1, returns null.
     */
    public static Share getShare(int value) {
        switch (value) {
            case 0:
                return Share.WX_SESSION;
            case 1:
                return Share.WX_TIMELINE;
            case 2:
                return Share.QQ;
            case 3:
                return Share.QQ_ZONE;
            case 4:
                return Share.WEIBO;
            case 5:
                return Share.FACEBOOK;
            case 6:
                return Share.WHATSAPP;
            case 7:
                return Share.LINE;
            case 8:
                return Share.INSTAGRAM;
            case 9:
                return Share.VK;
            case 10:
                return Share.TWITTER;
            case 11:
                return Share.TikTok;
            case 12:
                return Share.DISCORD;
            case 13:
                return Share.TELEGRAM;
            case 15:
                return Share.SNAPCHAT;
            case 100:
                return Share.SYSTEM;
            default:
                return null;
        }

    }
}
