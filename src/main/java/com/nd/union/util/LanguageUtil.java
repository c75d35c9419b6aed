/*
 * Keeps an app-chosen language in the "lan" preference and turns it into a Locale through
 * NdLanguage. That Locale is used either to read one string resource or to switch the resources of
 * a given context. setLanguage writes the name, getString reads it back on each call, and
 * setNdLanguage applies a name directly. The two getLanguageCode overloads map a Locale, or the
 * context's current one, to a numeric code. The stored value must be an NdLanguage constant name
 * such as "ZH_TW", since lookup goes through valueOf.
 */
package com.nd.union.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;

/**
 * 语言工具类
 *
 */
public class LanguageUtil {
    /**
     * Each call opens a new editor, and nothing is written until commit.
     */
    private static SharedPreferences.Editor editPreferences(Context context) {
        return readPreferences(context).edit();
    }

    /**
     * 获取保存的语言
     *
     * @param context 上下文
     * @return 语言code
     */
    public static String getLanguage(Context context) {
        // The default keeps the result non-null; a never-saved preference gives a value that names
        // no NdLanguage constant, so getNdLanguage takes its fallback path.
        String language = readPreferences(context).getString("lan", "");
        return language;
    }

    /**
     * 根据语言对象,获取语言代码
     *
     * @param locale 语言
     * @return 语言代码, 默认为0
     */
    public static byte getLanguageCode(Locale locale) {
        // Matching is by language first, and only "zh" also looks at the country. Any language not
        // listed, English included, ends at 0.
        byte code = 0;
        String language = locale.getLanguage();
        String country = locale.getCountry();
        switch (language) {
            case "ar":
                code = 12;
                break;
            case "es":
                code = 20;
                break;
            case "fa":
                code = 24;
                break;
            case "fr":
                code = 21;
                break;
            case "in":
                code = 18;
                break;
            case "ja":
                code = 19;
                break;
            case "ms":
                code = 22;
                break;
            case "pt":
                code = 17;
                break;
            case "ru":
                code = 15;
                break;
            case "th":
                code = 14;
                break;
            // Both "fil" and "tl" give 8.
            case "fil":
            case "tl":
                code = 8;
                break;
            case "tr":
                code = 23;
                break;
            case "ur":
                code = 13;
                break;
            case "vi":
                code = 10;
                break;
            case "zh":
                // Example: Locale("zh", "HK") gives 9, while Locale("zh", "CN") or a plain "zh"
                // gives 1.
                if (TextUtils.equals("TW", country) || TextUtils.equals("HK", country) ||
                        TextUtils.equals("MO", country))
                    code = 9;
                else
                    code = 1;
                break;
            default:
                code = 0;
                break;
        }
        return code;
    }

    /**
     * valueOf needs the exact constant name, case included, so "zh_tw" fails. A null or unknown
     * name throws and is caught, giving the system default locale when isFailSystem is true and
     * null otherwise.
     */
    public static Locale getNdLanguage(String ndLanguage, boolean isFailSystem) {
        Locale locale = null;
        try {
            locale = NdLanguage.valueOf(ndLanguage).getLocale();
        } catch (Exception e) {
            locale = isFailSystem ? Locale.getDefault() : null;
        }
        return locale;
    }

    /**
     * Copies the current configuration, sets the stored locale on the copy and reads the string
     * through a context made from it, so the caller's resources keep their locale. Because
     * isFailSystem is true, an unset or unknown stored name falls back to Locale.getDefault().
     */
    public static String getString(Context context, int res) {
        String lan = getLanguage(context);
        Log.d("oversea_sdk", "lan=" + lan);
        Locale locale = getNdLanguage(lan, true);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        Context ctx = context.createConfigurationContext(configuration);
        return ctx.getResources().getString(res);
    }

    /**
     * Same steps as the single-argument version, with args filled into the resource's format
     * string.
     */
    public static String getString(Context context, int res, Object... args) {
        String lan = getLanguage(context);
        Log.d("oversea_sdk", "lan=" + lan);
        Locale locale = getNdLanguage(lan, true);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        Context ctx = context.createConfigurationContext(configuration);
        return ctx.getResources().getString(res, args);
    }

    private static SharedPreferences readPreferences(Context context) {
        // Mode 0 is MODE_PRIVATE. The same file as SdkPreferences, where SET_LANGUAGE saves "lan".
        return context.getSharedPreferences("union_sdk_base", 0);
    }

    /**
     * 保存语言
     *
     * @param context 上下文
     * @param lan     语言code
     * @return 是否操作成功
     */
    public static boolean setLanguage(Context context, String lan) {
        // commit writes synchronously before returning; the result is false only when something in
        // this block throws.
        try {
            Log.d("oversea_sdk", "setLanguage=" + lan);
            SharedPreferences.Editor editor = editPreferences(context);
            editor.putString("lan", lan);
            editor.commit();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Unlike getString, this changes the configuration of context.getResources() itself, so
     * strings read later from that context follow the new locale.
     */
    public static void setNdLanguage(Context context, String ndLanguage, boolean isFailSystem, String sdkVersion) {
        try {
            Locale locale = null;
            // With isFailSystem false, an unknown name returns here and leaves the configuration
            // untouched.
            if (null == (locale = getNdLanguage(ndLanguage, isFailSystem)))
                return;
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            // From API 24 the locale list is also replaced, holding only the chosen locale; below
            // API 17 only the public locale field is available.
            if (Build.VERSION.SDK_INT >= 17) {
                configuration.setLocale(locale);
                if (Build.VERSION.SDK_INT >= 24) {
                    LocaleList localeList = new LocaleList(locale);
                    configuration.setLocales(localeList);
                }
            } else
                configuration.locale = locale;
            Context appCtx = context.getApplicationContext();
            // Display metrics come from the application context and are passed along so only the
            // locale part of the configuration moves.
            DisplayMetrics metrics = appCtx.getResources().getDisplayMetrics();
            context.getResources().updateConfiguration(configuration, metrics);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the locale of the context's current configuration, which reflects an earlier
     * setNdLanguage on the same resources.
     */
    public static byte getLanguageCode(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return getLanguageCode(configuration.locale);
    }
}
