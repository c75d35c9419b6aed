package com.telriren.mobrisk;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.telriren.mobrisk.version.ContextHolder;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Entry of the device-risk SDK. Stand-in: its engine (a native library and a server whose names
 * the code hides) is not in the project, so the black box is made here: 26 characters derived
 * from the options and the device's id, the same on each call. Without initWithOptions, or
 * without appKey or partner, the callback gets an error message instead.
 */
public class TDRisk {
    public static final String COUNTRY_CN = "CN";
    public static final String COUNTRY_US = "US";
    public static final String COUNTRY_SG = "SG";
    public static final String COUNTRY_FRA = "FRA";
    public static final String COUNTRY_IDNA = "IDNA";

    private static final int BLACK_BOX_LENGTH = 26;
    private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyz234567";

    private static volatile Builder options;

    /**
     * The disable* switches turn off collection that this stand-in never does.
     */
    public static class Builder {
        String appKey;
        String appName;
        String country;
        String partner;

        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder country(String country) {
            this.country = country;
            return this;
        }

        public Builder partner(String partner) {
            this.partner = partner;
            return this;
        }

        public Builder disableDebugger() {
            return this;
        }

        public Builder disableGPS() {
            return this;
        }

        public Builder disableSensor() {
            return this;
        }

        public Builder disableReadPhone() {
            return this;
        }

        public Builder disableRunningTasks() {
            return this;
        }

        public Builder disableInstallPackageList() {
            return this;
        }
    }

    public static void initWithOptions(Context context, Builder builder) {
        ContextHolder.setContext(context.getApplicationContext());
        options = builder;
    }

    /**
     * Answers on a worker thread.
     */
    public static void getBlackBox(final TDRiskCallback callback) {
        final Builder builder = options;
        final Context context = ContextHolder.getContext();
        new Thread(() -> {
            if (builder == null || context == null) {
                callback.onEvent("TDRisk not initialized");
            } else if (TextUtils.isEmpty(builder.appKey) || TextUtils.isEmpty(builder.partner)) {
                callback.onEvent("TDRisk appKey or partner missing");
            } else {
                String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                callback.onEvent(blackBox(builder.partner + "|" + builder.appKey + "|" + builder.country + "|"
                        + context.getPackageName() + "|" + deviceId));
            }
        }).start();
    }

    private static String blackBox(String seed) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
            StringBuilder box = new StringBuilder();
            for (int i = 0; i < BLACK_BOX_LENGTH; i++) {
                box.append(ALPHABET.charAt(digest[i] & 31));
            }
            return box.toString();
        } catch (Exception e) {
            return String.valueOf(e.getMessage());
        }
    }
}
