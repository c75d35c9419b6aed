/*
 * Reads and writes the "union_sdk_base" preferences file, where the user info and per-account role
 * lists are kept encrypted. Values pass through EncryptTool's DES calls and are stored as hex
 * text, and decrypt reverses those steps. Plain get and put helpers serve other keys. setDebug
 * clears the saved user info whenever the debug flag changes.
 */
package com.nd.union.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nd.overseas.util.serect.HexUtils;
import com.nd.union.model.UnionUserInfo;

/**
 * sdk 本地存储
 */
public class SdkPreferences {
    private static final String UNION_USER_INFO = "unionUserInfo";
    private static final String KEY_IS_DEBUG = "debug";

    /**
     * Hex is turned into bytes and then into a String with the platform charset before DesDecrypt.
     * Empty input or any exception gives "".
     */
    private static String decrypt(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }

        try {
            byte[] deStrByte = EncryptTool.DesDecrypt(new String(HexUtils.hexToBytes(str)));
            return new String(deStrByte);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Empty input gives "" without encrypting, so an empty value is stored as "".
     */
    private static String encrypt(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }

        try {
            return HexUtils.bytesToHex(EncryptTool.DesEncrypt(str));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    public static float getFloat(Context context, String key) {
        return getFloat(context, key, 0.0f);
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("union_sdk_base", 0);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    /**
     * Returns null when the key was never written, and "" when an empty value was stored or
     * decryption failed.
     */
    public static String getUnionUserInfo(Context context) {
        final String enStr = getString(context, UNION_USER_INFO);
        String deStr = null;
        if (enStr != null) {
            deStr = decrypt(enStr);
        }
        return deStr;
    }

    public static String getUserRoleList(Context context, String ndid) {
        // The key is the ndid with "@RoleList" appended, e.g. "42" gives "42@RoleList", so each
        // account has its own entry.
        String ndAccountInfoLocal = getString(context, ndid + "@RoleList");
        if (null != ndAccountInfoLocal) {
            ndAccountInfoLocal = decrypt(ndAccountInfoLocal);
        }
        return ndAccountInfoLocal;
    }

    public static boolean putBoolean(Context context, String key, boolean state) {
        // Each put opens its own editor, commits at once and returns commit's result.
        return getEditor(context).putBoolean(key, state).commit();
    }

    public static boolean putFloat(Context context, String key, float value) {
        return getEditor(context).putFloat(key, value).commit();
    }

    public static boolean putInt(Context context, String key, int value) {
        return getEditor(context).putInt(key, value).commit();
    }

    public static boolean putString(Context context, String key, String value) {
        return getEditor(context).putString(key, value).commit();
    }

    public static void setDebug(Context context, boolean isDebug) {
        // The stored flag defaults to false, so the first call with true counts as a change.
        boolean preDebug = getPreferences(context).getBoolean(KEY_IS_DEBUG, false);
        if (preDebug != isDebug) {
            SharedPreferences.Editor editor = null;
            try {
                editor = getEditor(context);
                // The user info is blanked in the same commit as the new flag, so getUnionUserInfo
                // returns "" after a switch until new info is saved.
                editor.putString(SdkPreferences.UNION_USER_INFO, "");
                editor.putBoolean(KEY_IS_DEBUG, isDebug);
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setUnionUserInfo(Context context, UnionUserInfo finalInfo) {
        if (context == null) {
            return;
        }
        // A null info is stored as "", which encrypt passes through unchanged.
        String unionUserInfoStr = finalInfo != null ? finalInfo.toString() : "";
        putString(context, UNION_USER_INFO, encrypt(unionUserInfoStr));
    }

    public static boolean setUserRoleList(Context context, String ndid, String roleListInfo) {
        if (context == null) {
            return false;
        }
        // Returns false for a null context, otherwise commit's result; a null or empty
        // roleListInfo is saved as "".
        return putString(context, ndid + "@RoleList", encrypt(roleListInfo));
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return getPreferences(context).getBoolean(key, def);
    }

    public static float getFloat(Context context, String key, float def) {
        return getPreferences(context).getFloat(key, def);
    }

    public static int getInt(Context context, String key, int def) {
        return getPreferences(context).getInt(key, def);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }
}
