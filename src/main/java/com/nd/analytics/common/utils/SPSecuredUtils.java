package com.nd.analytics.common.utils;

import android.content.Context;

/**
 * Static access to an encrypted key/value file (SpSecuredModel) by file name.
 */
public class SPSecuredUtils {
    public static String getString(Context context, String fileName, String key, String defValue, boolean hasSpData) {
        return new SpSecuredModel(fileName).getString(context, key, defValue, hasSpData);
    }

    public static void putString(Context context, String fileName, String key, String value) {
        new SpSecuredModel(fileName).putString(context, key, value);
    }
}
