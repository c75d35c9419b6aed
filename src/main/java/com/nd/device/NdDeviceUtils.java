/*
 * getUnionDeviceId hands the id to the callback on the calling thread. The id is looked up first
 * in the in-memory cache, then in preferences, and is only made and saved when both are empty.
 */
package com.nd.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 联运设备id: made once from the Android id (or a random UUID when there is none), kept in the
 * app's preferences so it stays the same across runs.
 */
public class NdDeviceUtils {

    private static final String PREFS = "nd_device";
    private static final String KEY = "union_device_id";
    /**
     * Holds the id for the life of the process, so only the first call reads preferences.
     */
    private static String cached;

    public static void getUnionDeviceId(Context context, DeviceCallback callback) {
        String id = getId(context);
        if (callback != null) {
            callback.onResult(id);
        }
    }

    /**
     * Synchronized so two first calls cannot each make and store a different id.
     */
    private static synchronized String getId(Context context) {
        if (!TextUtils.isEmpty(cached)) {
            return cached;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY, null);
        if (TextUtils.isEmpty(id)) {
            String androidId = null;
            try {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception ignore) {
            }
            // Given the same package and Android id, the seed always hashes to the same id. The
            // random UUID seed gives an id that lasts only while the preference is kept.
            String seed = TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString()
                    : context.getPackageName() + ":" + androidId;
            id = Md5Utils.getMD5(seed);
            // apply writes in the background; the cache below serves this process meanwhile.
            sp.edit().putString(KEY, id).apply();
        }
        cached = id;
        return id;
    }
}
