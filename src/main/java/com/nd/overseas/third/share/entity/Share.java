package com.nd.overseas.third.share.entity;

/**
 * Share targets of the account SDK. The ordinal is the channel id its share analytics report
 * (AnalyticsHelper.uploadShareEvent), so the order must stay.
 */
public enum Share {
    WX_SESSION,
    WX_TIMELINE,
    FACEBOOK,
    WHATSAPP,
    LINE,
    INSTAGRAM
}
