/*
 * Reads device and app identifiers from Android system services and Build fields, mapping a
 * missing permission, platform limit or null answer to "" so callers never get null or an
 * exception. The advertising id is read in two ways: getIdfa returns AdvertisingIdClient's cached
 * value without waiting, while getGoogleAdId starts a fresh lookup and reports it through an
 * IUnionCallback with a result code.
 */
package com.nd.union.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.nd.union.util.advert.AdvertisingIdClient;

/**
 * 设备信息; 拿不到的 (权限、系统限制) 返回 ""
 */
public class DeviceUtils {

    /**
     * TelephonyManager.getImei exists only from API 26, and a denied permission throws a
     * SecurityException; catching Throwable covers both the error from a missing method and that
     * exception, returning "".
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getImei();
            return imei == null ? "" : imei;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * The subscriber id needs a privileged permission on current Android, so none is read.
     */
    public static String getImsi() {
        return "";
    }

    public static String getAndroidId(Context context) {
        try {
            // A null ANDROID_ID is mapped to "" so callers can concatenate the result without a
            // null check.
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getMac(Context context) {
        try {
            // The WifiManager comes from the application context; a null manager, connection info
            // or MAC address each collapses to "".
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getSerail(Context context) {
        try {
            // Build.getSerial needs API 26 and a phone-state permission; either failing throws,
            // and the Throwable catch returns "".
            String serial = Build.getSerial();
            return serial == null ? "" : serial;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * The advertising id cached by AdvertisingIdClient, "" before one was fetched.
     */
    public static String getIdfa() {
        // Passes null because getAdId only returns the cached field; before any requestAdId has
        // finished that field is null, mapped here to "".
        String id = AdvertisingIdClient.getInstance().getAdId(null);
        return id == null ? "" : id;
    }

    public static String getPackageName(Context context) {
        // A null context gives "" rather than a NullPointerException.
        return context == null ? "" : context.getPackageName();
    }

    public static String getFirmwareVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceMode() {
        return Build.MODEL;
    }

    /**
     * Answers 0 with the id, or -1 with "" when Google Play services gave none.
     */
    public static void getGoogleAdId(Context context, final IUnionCallback callback) {
        // The lookup runs on a worker thread and this callback arrives on the UI thread; a null or
        // empty id both become -1 with "", so a missing Play services package and an empty answer
        // look the same to the caller. The "GET_GOOGLE_ADID" tag only labels the log line.
        AdvertisingIdClient.getInstance().requestAdId(context, new AdvertisingIdClient.GetAdIdCallback() {
            @Override
            public void onGetAdId(String adId) {
                if (callback != null) {
                    if (adId == null || adId.length() == 0) {
                        callback.onResult(-1, "");
                    } else {
                        callback.onResult(0, adId);
                    }
                }
            }
        }, "GET_GOOGLE_ADID");
    }
}
