package com.nd.overseas.third.login;

import android.content.Context;

import com.nd.overseas.r.Res;
import com.nd.overseas.util.LanguageUtils;

/**
 * Error codes of third-party sign-in and their texts.
 */
public class LoginError {
    /** No sign-in for this platform in this build. */
    public static final int PLATFORM_NO_SUPPORT = -10001;

    public static String getErrorDesc(Context context, int errorCode) {
        switch (errorCode) {
            case PLATFORM_NO_SUPPORT:
                return LanguageUtils.getString(context, Res.string.nd_error_platform_no_support);
            default:
                // Any other: the platform refused or failed the authorization.
                return LanguageUtils.getString(context, Res.string.nd_error_author_failed);
        }
    }
}
