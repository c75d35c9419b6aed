/*
 * Lists the account sources, each with the numeric code used for bindings and a display name.
 * getPlatform maps a code back to its constant.
 */
package com.nd.overseas.third.login.entity;

public enum Platform {
    ACCOUNT(-2, "ACCOUNT"),
    /**
     * The display name differs from the constant's own name here, since it is lower-case guest.
     */
    GUEST(-1, "guest"),
    GOOGLE(0, "GOOGLE"),
    FACEBOOK(1, "FACEBOOK"),
    LINE(5, "LINE"),
    WE_CHAT(6, "WE_CHAT"),
    INSTAGRAM(7, "INSTAGRAM"),
    VTC(8, "VTC"),
    GOOGLE_GAME(11, "GOOGLE_GAME"),
    VK(12, "VK");

    private int code;
    private String name;

    private Platform(int code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * Codes are not contiguous, so unlisted values such as 2, 9 or 13 return null and callers must
     * check for it. For example, getPlatform(1) gives FACEBOOK.
     */
    public static Platform getPlatform(int code) {
        switch (code) {
            case -2:
                return ACCOUNT;
            case -1:
                return GUEST;
            case 0:
                return GOOGLE;
            case 1:
                return FACEBOOK;
            case 5:
                return LINE;
            case 6:
                return WE_CHAT;
            case 7:
                return INSTAGRAM;
            case 8:
                return VTC;
            case 11:
                return GOOGLE_GAME;
            case 12:
                return VK;
            default:
                return null;
        }
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
