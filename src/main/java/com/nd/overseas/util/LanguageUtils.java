package com.nd.overseas.util;

import android.content.Context;

import com.nd.union.util.LanguageUtil;

/**
 * Strings in the language chosen for the SDK (the same stored choice the union side reads).
 */
public class LanguageUtils {

    public static String getString(Context context, int res) {
        return LanguageUtil.getString(context, res);
    }

    public static String getString(Context context, int res, Object... args) {
        return LanguageUtil.getString(context, res, args);
    }
}
