/*
 * Supplies a TDRisk black box as a device token for the getTDDeviceToken action and keeps it in
 * memory once a valid one is obtained. Requests run on a background thread and are serialised
 * through the tdTokenGetting flag guarded by tdTokenLocker. Each request waits until the flag is
 * clear, sets it, and then either returns the cached token or runs initSDK; every outcome calls
 * unLockRun to clear the flag before reporting. initSDK reads TDRisk settings from the channel
 * config, initialises TDRisk and fetches the black box. On success it posts the token to the
 * caller and logs an event through ComponentManager, and callbacks receive code 0 or -2 on the UI
 * thread.
 */
package com.nd.union.component.tddevice;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.nd.union.UnionCallback;
import com.nd.union.component.ComponentManager;
import com.nd.union.component.IComponent;
import com.nd.union.util.ChannelConfigManager;
import com.nd.union.util.LogUtils;
import com.nd.union.util.ThreadUtils;
import com.telriren.mobrisk.TDRisk;

import org.json.JSONObject;

public class TDDeviceComponent implements IComponent {
    /**
     * Monitor for tdTokenGetting; waiting requests block on it and unLockRun notifies it.
     */
    private final Object tdTokenLocker = new Object();
    /**
     * True while one request owns the fetch; set under the lock in getTDDeviceToken and cleared by
     * unLockRun.
     */
    private boolean tdTokenGetting;
    /**
     * Last valid black box, reused by later requests; set to null when a fetch fails, so the next
     * request tries again.
     */
    private String tdBlackBox;

    @Override
    public <T> boolean sendMessage(final Context context, final String action, final Bundle params, final UnionCallback<T> callback) {
        boolean result = true;
        // Only getTDDeviceToken is handled, with the callback cast unchecked to a String callback;
        // any other action returns false.
        switch (action) {
            case "getTDDeviceToken":
                getTDDeviceToken(context, (UnionCallback<String>) callback);
                break;
            default:
                result = false;
                break;
        }

        return result;
    }

    private void initSDK(final Context context, final UnionCallback<String> callback) {
        // When reached from getTDDeviceToken the flag is already true; it stays held until one of
        // the unLockRun calls below.
        tdTokenGetting = true;
        if (!TextUtils.isEmpty(tdBlackBox)) {
            unLockRun();
            if (callback != null) {
                ThreadUtils.runOnUiThread(() -> callback.callback(0, tdBlackBox));
            }
            return;
        }

        LogUtils.d("TDDeviceComponent initSDK start");

        String appKey = ChannelConfigManager.getInstance().optString(context, "tdAppKey");
        String appName = ChannelConfigManager.getInstance().optString(context, "tdAppName");
        String country = ChannelConfigManager.getInstance().optString(context, "tdCountry");
        String partnerCode = ChannelConfigManager.getInstance().optString(context, "tdPartnerCode");
        // tdAppName is optional; a missing app key, country or partner code releases the lock and
        // fails with -2.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(country) || TextUtils.isEmpty(partnerCode)) {
            unLockRun();
            if (callback != null) {
                ThreadUtils.runOnUiThread(() -> {
                    callback.setMessage("TDDeviceComponent config error");
                    callback.callback(-2, null);
                });
            }
            return;
        }

        String countryCode;
        // Matching ignores case, e.g. "us" becomes "US" and picks TDRisk.COUNTRY_US; any value
        // outside the five listed fails with -2.
        switch(country.toUpperCase()) {
            case "CN":
                countryCode = TDRisk.COUNTRY_CN;
                break;

            case "US":
                countryCode = TDRisk.COUNTRY_US;
                break;

            case "SG":
                countryCode = TDRisk.COUNTRY_SG;
                break;

            case "FRA":
                countryCode = TDRisk.COUNTRY_FRA;
                break;

            case "IDNA":
                countryCode = TDRisk.COUNTRY_IDNA;
                break;

            default:
                unLockRun();
                if (callback != null) {
                    ThreadUtils.runOnUiThread(() -> {
                        callback.setMessage("TDDeviceComponent country error");
                        callback.callback(-2, null);
                    });
                }
                return;
        }

        // The builder switches off debugger, GPS, sensor, phone-state, running-task and
        // installed-package collection.
        TDRisk.initWithOptions(context, new TDRisk.Builder()
                .appKey(appKey)
                .appName(appName)
                .country(countryCode)
                .partner(partnerCode)
                .disableDebugger()
                .disableGPS()
                .disableSensor()
                .disableReadPhone()
                .disableRunningTasks()
                .disableInstallPackageList());

        TDRisk.getBlackBox(blackbox -> {
            // A valid black box is exactly 26 characters; anything else is an error message
            boolean success = !TextUtils.isEmpty(blackbox) && blackbox.length() == 26;

            if (!success) {
                LogUtils.d("TDDeviceComponent initSDK failure");
                tdBlackBox = null;
            } else {
                LogUtils.d("TDDeviceComponent initSDK success");
                tdBlackBox = blackbox;
            }
            // The lock is released before the result is posted, so a waiting request can start as
            // soon as tdBlackBox is stored.
            unLockRun();

            if (!success) {
                if (callback != null) {
                    ThreadUtils.runOnUiThread(() -> {
                        callback.setMessage(blackbox);
                        callback.callback(-2, null);
                    });
                }
            } else {
                // The callback is null-checked inside, so the log upload still runs when there is
                // no callback.
                ThreadUtils.runOnUiThread(() -> {
                    if (callback != null) {
                        callback.callback(0, tdBlackBox);
                    }
                    // The logged extra is a JSON object holding the token under deviceToken.
                    JSONObject jsonExtra = new JSONObject();
                    try {
                        jsonExtra.put("deviceToken", tdBlackBox);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    uploadLog(context, "TDDevice", "Init", "初始化设备指纹", jsonExtra.toString());
                });
            }
        });
    }

    private void getTDDeviceToken(final Context context, final UnionCallback<String> callback) {
        // Runs off the caller's thread because the wait below blocks.
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("TDDeviceComponent getTDDeviceToken start");
                synchronized (tdTokenLocker) {
                    // The flag is rechecked after each wake-up; an interrupt is printed and the
                    // loop waits again.
                    while (tdTokenGetting) {
                        LogUtils.d("TDDeviceComponent getTDDeviceToken await");
                        try {
                            tdTokenLocker.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    tdTokenGetting = true;
                }

                if (TextUtils.isEmpty(tdBlackBox)) {
                    initSDK(context, callback);
                } else {
                    LogUtils.d("TDDeviceComponent getTDDeviceToken local");
                    unLockRun();
                    if (callback != null) {
                        ThreadUtils.runOnUiThread(() -> callback.callback(0, tdBlackBox));
                    }
                }
            }
        });
    }

    private void unLockRun() {
        synchronized (tdTokenLocker) {
            tdTokenGetting = false;
            // notify wakes one waiter, which then sets the flag again, so queued requests proceed
            // one at a time.
            tdTokenLocker.notify();
        }
    }

    private void uploadLog(Context context, String category, String eventCode, String eventName, String extra) {
        Bundle params = new Bundle();
        params.putString("category", category);
        params.putString("eventCode", eventCode);
        params.putString("eventName", eventName);
        params.putString("extra", extra);
        // The event goes out as an onLogEvent component message carrying category, code, name and
        // extra as strings.
        ComponentManager.getInstance().sendComponentMessage(context, "onLogEvent", params);
    }
}
