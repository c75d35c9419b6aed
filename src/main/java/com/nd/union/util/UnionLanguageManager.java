/*
 * Holds the SDK's chosen language and applies it to a Context's resources. A lazily created
 * singleton keeps the language string in mLan, filled from SdkPreferences under the key "lan" the
 * first time init runs, and setLanguage can also persist it there. A language string becomes a
 * Locale by matching a UnionLanguage constant name, or else by using the string as a language
 * code, or else the device default. compatLanguage maps an alias to the constant name that this
 * lookup expects, and updateLanguage writes the Locale into the resources configuration.
 */
package com.nd.union.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.nd.union.model.UnionLanguage;

import java.util.Locale;

public class UnionLanguageManager {
    private static final String LAN_KEY = "lan";
    private static volatile UnionLanguageManager instance;
    /**
     * Set after the first init so later calls skip the preference read; neither this flag nor mLan
     * is guarded by a lock.
     */
    private boolean isInit;
    private String mLan;

    private UnionLanguageManager() {
        isInit = false;
    }

    public static UnionLanguageManager getInstance() {
        if (instance == null) {
            synchronized (UnionLanguageManager.class) {
                if (instance == null) {
                    instance = new UnionLanguageManager();
                }
            }
        }
        return instance;
    }

    private void init(Context context) {
        // The flag is set even when the stored value is empty, so init does not retry;
        // updateLanguage re-reads the preferences itself in that case.
        if (!isInit) {
            mLan = SdkPreferences.getString(context, LAN_KEY, "");
        }
        isInit = true;
    }

    /**
     * Compares case-insensitively against every alias of every UnionLanguage and returns the first
     * matching constant's name; null, empty or unmatched input is returned unchanged.
     */
    public String compatLanguage(String lan) {
        if (!TextUtils.isEmpty(lan)) {
            for (UnionLanguage language : UnionLanguage.values()) {
                for (String aliasName : language.getAliasList()) {
                    if (aliasName.equalsIgnoreCase(lan)) {
                        return language.name();
                    }

                }
            }
        }
        return lan;
    }

    public Locale getNdLanguage(Context context) {
        init(context);
        return getNdLanguage(mLan);
    }

    /**
     * Without save the choice lives only in mLan; with apply false the resources stay as they are
     * until updateLanguage runs.
     */
    public void setLanguage(Context context, String language, boolean save, boolean apply) {
        if (save) {
            SdkPreferences.putString(context, LAN_KEY, language);
        }
        mLan = language;
        if (apply) {
            updateLanguage(context, language);
        }
    }

    public void updateLanguage(Context context) {
        init(context);
        // sp 为空的情况从本地获取
        if (TextUtils.isEmpty(mLan)) {
            mLan = SdkPreferences.getString(context, LAN_KEY, "");
        }
        if (!TextUtils.isEmpty(mLan)) {
            updateLanguage(context, mLan);
        }
    }

    /**
     * Example: a UnionLanguage constant name yields that constant's Locale; "pt", if not a
     * constant name, makes valueOf throw IllegalArgumentException and becomes new Locale("pt");
     * null makes valueOf throw NullPointerException and, being empty, falls back to
     * Locale.getDefault().
     */
    private Locale getNdLanguage(String lan) {
        Locale locale;
        try {
            locale = UnionLanguage.valueOf(lan).getLocale();
        } catch (Exception e) {
            if (!TextUtils.isEmpty(lan)) {
                locale = new Locale(lan);
            } else {
                locale = Locale.getDefault();
            }
        }
        return locale;
    }

    private void updateLanguage(Context context, String lan) {
        Locale targetLocale = getNdLanguage(lan);
        if (null == targetLocale) {
            return;
        }
        // The copy keeps the Configuration held by Resources from being changed in place; the new
        // locale takes effect only through updateConfiguration below.
        Configuration originConf = new Configuration(context.getResources().getConfiguration());
        Configuration newConf = originConf;
        // setLocale needs API 17 and LocaleList needs API 24, so older devices set the public
        // locale field instead.
        if (Build.VERSION.SDK_INT >= 17) {
            newConf.setLocale(targetLocale);
            if (Build.VERSION.SDK_INT >= 24) {
                newConf.setLocales(new LocaleList(targetLocale));
            }
        } else {
            newConf.locale = targetLocale;
        }
        DisplayMetrics displayMetrics = context.getApplicationContext().getResources()
                .getDisplayMetrics();
        // Only this context's resources are updated; the display metrics are taken from the
        // application context.
        context.getResources().updateConfiguration(newConf, displayMetrics);
    }
}
