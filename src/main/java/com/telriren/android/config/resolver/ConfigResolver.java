/*
 * Copies a TDOption's settings into a ConfigOptions object: it fills defaults, raises values below
 * set minimums, turns a bit mask into boolean switches and chooses the network endpoint.
 * populateConfig is the entry point, and its order matters because initPlatform, resolveEndpoint
 * and the closing country overrides read fields written earlier. Every string it compares against
 * comes from decodeText. reportIfInvalid checks a single value; when the device is online it
 * reports through the FMAgent callback and then throws.
 */
package com.telriren.android.config.resolver;

import android.content.Context;
import android.text.TextUtils;

import com.telriren.android.core.util.MessageSender;
import com.telriren.android.core.util.SystemInfo;
import com.telriren.android.core.options.ConfigOptions;
import com.telriren.android.shell.FMAgent;
import com.telriren.android.shell.TDOption;
import com.telriren.android.shell.common.BlackBoxTask;
import com.telriren.android.shell.common.CommonUtils;
import com.telriren.android.shell.common.StatusResult;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfigResolver {
    // Maps a country to its regional host, suffixed according to the environment type.
    private static String resolveRegionHost(String country) {
        // A null or empty country returns null, but an unmatched country falls through with an
        // empty domain and returns "" with no suffix.
        if (TextUtils.isEmpty(country)) {
            return null;
        }
        String domain = "";
        if (country.equals(decodeText("", 121))) {
            domain = decodeText("", 14);
        } else if (country.equals(decodeText("", 66))) {
            domain = decodeText("", 78);
        } else if (country.equals(decodeText("", 75))) {
            domain = decodeText("", 79);
        } else if (country.equals(decodeText("", 117))) {
            domain = decodeText("", 79);
        } else if (country.equals(decodeText("", 76))) {
            domain = decodeText("", 104);
        }
        // Only a matched domain gets the environment suffix, and environment type 1 selects a
        // different suffix from all other types.
        if (!TextUtils.isEmpty(domain)) {
            if (ConfigOptions.getEnvironmentType() == 1) {
                domain = domain + decodeText("", 5);
            } else {
                domain = domain + decodeText("", 87);
            }
        }
        return domain;
    }

    private static void initPlatform(ConfigOptions configOptions) {
        // Must run after platform is assigned, because it reads only that field.
        if (decodeText("", 72).equals(configOptions.platform)) {
            MessageSender.send(decodeText("", 105));
        }
    }

    /**
     * Returns group 1 of the first regex match, or null for null input, no match, or any throwable
     * such as a pattern with no group 1.
     */
    public static String extractFirstGroup(String str) {
        if (str == null) {
            return null;
        }
        try {
            Matcher matcher = Pattern.compile(decodeText("", 6)).matcher(str);
            if (matcher.find()) {
                return matcher.group(1);
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    // Decodes a hex-encoded string whose bytes are XOR-chained with the previous byte and a key.
    private static String decodeText(String str, int key) {
        try {
            int length = str.length() / 2;
            char[] chars = str.toCharArray();
            byte[] bytes = new byte[length];
            for (int i = 0; i < length; i++) {
                int pos = i * 2;
                // Each pair of characters gives one byte: the first character's index in the
                // lookup string is masked to 8 bits and shifted left 4, then OR-ed with the second
                // character's index.
                bytes[i] = (byte) ("".indexOf(chars[pos + 1]) | (("".indexOf(chars[pos]) & 255) << 4));
            }
            // For key 14 the mask byte is 14 ^ 92 = 82.
            byte keyByte = (byte) (key ^ 92);
            bytes[0] = (byte) (bytes[0] ^ 37);
            // The loop changes bytes in place, so each byte is XOR-ed with the previous byte after
            // that byte has already been decoded.
            for (int i = 1; i < length; i++) {
                byte current = bytes[i];
                int previousIndex = i - 1;
                byte previous = bytes[previousIndex];
                bytes[i] = (byte) ((current ^ previous) ^ keyByte);
            }
            return new String(bytes, "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static void resolveEndpoint(ConfigOptions configOptions) {
        // An enterprise URL overrides every other setting, so this method returns before country,
        // domain or environment are read.
        if (!TextUtils.isEmpty(configOptions.enterpriseUrl)) {
            configOptions.endpoint = configOptions.enterpriseUrl;
            return;
        }
        // Region host is the default, which the branches below may replace.
        configOptions.endpoint = resolveRegionHost(configOptions.country);
        if (decodeText("", 42).equals(configOptions.platform)) {
            // On this platform an empty domain keeps the region host, and the environment is not
            // checked.
            if (TextUtils.isEmpty(configOptions.domain)) {
                return;
            }
            configOptions.endpoint = configOptions.domain + decodeText("", 86);
        } else if (TextUtils.isEmpty(configOptions.domain)) {
            // Environment overrides apply only when no domain is given, and an unmatched
            // environment keeps the region host.
            if (decodeText("", 24).equals(configOptions.environment)) {
                configOptions.endpoint = decodeText("", 97);
            } else if (decodeText("", 76).equals(configOptions.environment)) {
                configOptions.endpoint = decodeText("", 83);
            }
        } else if (configOptions.domain.contains(decodeText("", 17))) {
            configOptions.endpoint = configOptions.domain + decodeText("", 45);
        } else {
            configOptions.endpoint = configOptions.domain + decodeText("", 77);
        }
    }

    public static void populateConfig(TDOption option, ConfigOptions configOptions) {
        configOptions.platform = option.getPlatform();
        // Platform must be set before this call.
        initPlatform(configOptions);
        configOptions.partnerCode = option.getPartnerCode();
        configOptions.appName = option.getAppName();
        // A missing partner code or app name is derived from the package name.
        if (TextUtils.isEmpty(configOptions.partnerCode)) {
            configOptions.partnerCode = CommonUtils.derivePartnerCode(SystemInfo.getPackageName());
        }
        if (TextUtils.isEmpty(configOptions.appName)) {
            configOptions.appName = CommonUtils.deriveAppName(SystemInfo.getPackageName());
        }
        configOptions.environment = option.getEnvironment();
        configOptions.waitTime = option.getWaitTime();
        // Raises values below the minimum, so 1000 becomes 5120 while 8000 stays 8000.
        configOptions.blackBoxMaxSize = Math.max(option.getBlackBoxMaxSize(), 5120);
        configOptions.domain = option.getDomain();
        configOptions.country = option.getCountry();
        configOptions.customProcessName = option.getCustomProcessName();
        configOptions.enterpriseUrl = option.getEnterpriseUrl();
        configOptions.customFilePath = option.getCustomFilePath();
        configOptions.apkSignedSHA256 = option.getApkSignedSHA256();
        configOptions.applicationIdSHA256 = option.getApplicationIdSHA256();
        String collectLevel = option.getCollectLevel();
        // An unmatched collect level leaves the field's existing value.
        if (decodeText("", 61).equals(collectLevel)) {
            configOptions.collectLevel = 0;
        } else if (decodeText("", 98).equals(collectLevel)) {
            configOptions.collectLevel = 1;
        } else if (decodeText("", 29).equals(collectLevel)) {
            configOptions.collectLevel = 2;
        }
        // A timeout of 1500 becomes 2000.
        configOptions.httpTimeout = Math.max(option.getHttpTimeout(), 2000);
        configOptions.tdChannel = option.getTDChannel();
        configOptions.appKey = option.getAppKey();
        configOptions.customMessage = option.getCustomMessage();
        // Runs only after platform, environment, domain, country and enterpriseUrl have been
        // filled.
        resolveEndpoint(configOptions);
        // Each switch is one bit; for example mask 274 (256 + 16 + 2) turns on fmCallbackEnabled,
        // signatureEnabled and blackBoxEnabled and leaves the others off.
        int mask = option.getMask();
        configOptions.fmCallbackEnabled = (mask & 2) != 0;
        configOptions.payloadEnabled = (mask & 8) != 0;
        configOptions.signatureEnabled = (mask & 16) != 0;
        configOptions.applicationIdEnabled = (mask & 32) != 0;
        configOptions.blackBoxEnabled = (mask & 256) != 0;
        configOptions.initOverrideEnabled = (mask & 1) != 0;
        configOptions.appNameEnabled = (mask & 512) != 0;
        configOptions.apkSignatureEnabled = (mask & 4096) != 0;
        configOptions.flagBit14 = (mask & 16384) != 0;
        configOptions.flagBit6 = (mask & 64) != 0;
        configOptions.flagBit11 = (mask & 2048) != 0;
        configOptions.flagBit13 = (mask & 8192) != 0;
        configOptions.flagBit15 = (mask & 32768) != 0;
        configOptions.flagBit16 = (mask & 65536) != 0;
        configOptions.flagBit17 = (mask & 131072) != 0;
        configOptions.flagBit18 = (mask & 262144) != 0;
        configOptions.flagBit19 = (mask & 524288) != 0;
        configOptions.flagBit20 = (mask & 1048576) != 0;
        // These overrides come after mask decoding, so they can clear bits the mask set; they only
        // ever turn flags off.
        if (decodeText("", 48).equals(configOptions.platform) && !TextUtils.isEmpty(configOptions.country)) {
            if (decodeText("", 5).equals(configOptions.country)) {
                configOptions.flagBit14 = false;
                configOptions.verifyEnabled = false;
            } else if (decodeText("", 105).equals(configOptions.country) || decodeText("", 47).equals(configOptions.country) || decodeText("", 42).equals(configOptions.country) || decodeText("", 65).equals(configOptions.country)) {
                configOptions.flagBit15 = false;
            }
        }
    }

    /**
     * Returns true when the value is present, and false when it is empty and the device is
     * offline. When it is empty and the device is online, it never returns: it notifies the
     * callback if one exists and a status resolves, then throws with the same message.
     */
    public static boolean reportIfInvalid(Context context, Object obj, String str) {
        if (isEmptyValue(obj)) {
            if (!NetworkChecker.isConnected(context)) {
                return false;
            }
            if (FMAgent.mFMGetBlackBoxCodeCallback != null) {
                StatusResult status = new BlackBoxTask().resolveAltStatus(str);
                if (status != null) {
                    FMAgent.mFMGetBlackBoxCodeCallback.onResult(status.code, status.message);
                }
            }
            throw new IllegalArgumentException(str);
        }
        return true;
    }

    private static boolean isEmptyValue(Object obj) {
        if (obj == null) {
            return true;
        }
        // Only null and empty strings count as empty; any other object, including an empty
        // collection, passes.
        return (obj instanceof String) && TextUtils.isEmpty((String) obj);
    }
}
