/*
 * Turns a millisecond timestamp into a localized relative-time string measured against the current
 * clock, picking one of six string resources by age.
 */
package com.nd.overseas.util;

import android.content.Context;

import com.nd.overseas.r.Res;

/**
 * 时间相对时间工具类
 */
public class TimeAgoFormatter {

    public static String formatTimeAgo(Context context, long inputTime) {

        if (inputTime <= 0) return LanguageUtils.getString(context, Res.string.nd_login_timestamp_unknown);
        long currentTime = System.currentTimeMillis();
        // Age in whole seconds; e.g. 150 000 ms ago gives 150, which lands in the minutes case as
        // 150/60 = 2. Future times give negative ages and read as just now.
        long diff = (currentTime - inputTime) / 1000;

        if (diff < 60) return LanguageUtils.getString(context, Res.string.nd_login_timestamp_just_now);
        if (diff < 3600)
            return LanguageUtils.getString(context, Res.string.nd_login_timestamp_format_minuter, diff / 60);
        if (diff < 86400)
            return LanguageUtils.getString(context, Res.string.nd_login_timestamp_format_hour, diff / 3600);
        if (diff < 2592000)
            return LanguageUtils.getString(context, Res.string.nd_login_timestamp_format_day, diff / 86400);

        return LanguageUtils.getString(context, Res.string.nd_login_timestamp_month_ago);
    }

}
