package com.nd.overseas.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.provider.Settings;
import android.text.TextUtils;

import com.nd.overseas.request.act.BaseRequest;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.union.util.LanguageUtil;

import org.json.JSONObject;

import java.util.Locale;
import java.util.UUID;

/**
 * The account SDK's small stored values, in the "nd_overseas" preferences: the server's RSA
 * modulus, the local key, the logged-in user and token, the last login, the logout mark and a few
 * flags; the chosen language is the union side's (LanguageUtil).
 */
public class DeviceUtils2 {
    private static final String PREFS = "nd_overseas";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    private static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    /**
     * The chosen language: an NdLanguage constant name, or empty while none was chosen. It is the
     * one value the union side keeps (LanguageUtil), also written by its SET_LANGUAGE.
     */
    public static String getLanguage(Context context) {
        return LanguageUtil.getLanguage(context);
    }

    public static void setLanguage(Context context, String language) {
        LanguageUtil.setLanguage(context, language);
    }

    public static String getLanguageTag(Context context) {
        return getLanguage(context);
    }

    public static String getLanguageName(Context context) {
        return getLanguage(context);
    }

    /** The locale the SDK's screens use: the chosen language, else the system's, as a tag. */
    public static String getLocale(Context context) {
        String language = getLanguage(context);
        return TextUtils.isEmpty(language) ? Locale.getDefault().toLanguageTag() : language;
    }

    public static String loadKeyString(Context context) {
        return get(context, "rsa_modulus");
    }

    public static void saveKey(Context context, String publicMod) {
        put(context, "rsa_modulus", publicMod);
    }

    public static String loadKeyHex(Context context) {
        return get(context, "key_hex");
    }

    public static void saveKeyHex(Context context, String keyHex) {
        put(context, "key_hex", keyHex);
    }

    public static void saveToken(Context context, String token) {
        put(context, "token", token);
    }

    public static String getToken(Context context) {
        return get(context, "token");
    }

    /** Keeps (or with null clears) the logged-in user for a later token login. */
    public static void saveUserInfo(Context context, JSONObject userInfo) {
        put(context, "user_info", userInfo == null ? null : userInfo.toString());
    }

    public static NdUserInfo getCachedUserInfo(Context context) {
        String json = get(context, "user_info");
        if (TextUtils.isEmpty(json) || TextUtils.isEmpty(getToken(context))) {
            return null;
        }
        try {
            return BaseRequest.parseUser(new JSONObject(json));
        } catch (Exception e) {
            return null;
        }
    }

    /** The last successful login (user name and login type as JSON), kept across logouts. */
    public static String getLastLoginInfo(Context context) {
        return get(context, "last_login_info");
    }

    public static void saveLastLogin(Context context, String account, String loginInfo) {
        prefs(context).edit().putString("last_login_account", account)
                .putString("last_login_info", loginInfo).commit();
    }

    public static String getLastLoginAccount(Context context) {
        return get(context, "last_login_account");
    }

    public static String getStoredName(Context context) {
        return get(context, "stored_name");
    }

    public static String getStoredSign(Context context) {
        return get(context, "stored_sign");
    }

    /** The third-party login list the server offered last (JSON array text). */
    public static String getThirdLoginList(Context context) {
        return get(context, "third_login_list");
    }

    public static void saveThirdLoginList(Context context, String list) {
        put(context, "third_login_list", list);
    }

    public static boolean isLogout(Context context) {
        return prefs(context).getBoolean("logout", false);
    }

    public static void setLogout(Context context, boolean logout) {
        prefs(context).edit().putBoolean("logout", logout).commit();
    }

    public static boolean isShowGuestPermission(Context context) {
        return prefs(context).getBoolean("show_guest_permission", true);
    }

    public static void setShowGuestPermission(Context context, boolean show) {
        prefs(context).edit().putBoolean("show_guest_permission", show).commit();
    }

    public static void setDebug(Context context, boolean debug) {
        prefs(context).edit().putBoolean("debug", debug).commit();
    }

    public static long getVerifySendTime(Context context, String userName) {
        return prefs(context).getLong("verify_time_" + userName, 0);
    }

    public static boolean saveVerifySendTime(Context context, String userName, long time) {
        return prefs(context).edit().putLong("verify_time_" + userName, time).commit();
    }

    public static void removeVerifySendTime(Context context, String userName) {
        prefs(context).edit().remove("verify_time_" + userName).commit();
    }

    /** The device id sent with requests: ANDROID_ID, else a random id kept once made. */
    public static String getDeviceId(Context context) {
        String id = get(context, "device_id");
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
            }
            put(context, "device_id", id);
        }
        return id;
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Locks an Activity to its current orientation, or with false releases the lock. */
    public static void lockOrientation(Context context, boolean lock) {
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        if (!lock) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }
}
