/*
 * Produces a localized unknown-error text followed by a second text that carries the error code,
 * both read through LanguageUtil from the SDK's string resources.
 */
package com.nd.paysdk.core.utils;

import android.content.Context;

import com.nd.paysdk.r.Res;
import com.nd.union.util.LanguageUtil;

/**
 * 通用错误描述
 */
public class ErrorStringUtil {
    /**
     * 未知错误描述加错误码，如 "未知错误(错误码:6310999)"；无 context 时为空串
     */
    public static String getCommonUnknownMsg(Context context, int errorCode) {
        if (context == null) {
            return "";
        }
        // The two strings are joined with no separator, and errorCode is handed to the second
        // lookup as its argument.
        return LanguageUtil.getString(context, Res.string.nd_pay_unknown_error_msg)
                + LanguageUtil.getString(context, Res.string.nd_pay_error_code, errorCode);
    }
}
