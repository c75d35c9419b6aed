/*
 * Static helpers used across the SDK: converting between Bundle, Map, List and JSONObject, reading
 * app metadata, version and signing certificates, reading asset files, and checking the analytics
 * configuration and whether an advertising id is available. The Map and Bundle converters recurse
 * into nested data. bundleConvertMap and bundleArrayConvertList call each other on the way to
 * Maps, and mapToBundle and listToBundleArray call each other on the way back. getSign chains
 * getRawSignature and getMessageDigest to turn the signing certificates into hex MD5 text. The
 * class keeps no state of its own.
 */
package com.nd.union.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.nd.analytics.sdk.NdAnalytics;
import com.nd.union.UnionConfig;
import com.nd.union.UnionGameSDK;
import com.nd.union.util.advert.AdvertisingIdClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UnionTool {

    /**
     * 判断指定类是否存在
     *
     * @param className 完整类名
     * @return 存在返回true
     */
    public static boolean isExistClass(String className) {
        // Class.forName also initializes the class, so its static initializers run; a
        // ClassNotFoundException or other Exception gives false, but an Error such as a failing
        // static initializer propagates.
        try {
            Class.forName(className);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 将{@link Bundle}类型数据转换成由Map组成的List
     *
     * @param bundleArray 待转换的 Bundle 数组
     * @return 转换以后的 Map 数组组成的 List
     */
    public static List<Object> bundleArrayConvertList(Bundle[] bundleArray) {
        List<Object> resultList = new ArrayList<>();
        // A null array throws NullPointerException here, and a null element reaches
        // bundleConvertMap, which dereferences it.
        for (Bundle bundle : bundleArray) {
            resultList.add(bundleConvertMap(bundle));
        }
        return resultList;
    }

    /**
     * 将{@link Bundle}类型数据转换成Map类型
     *
     * @return {key, value}形式的Map
     */
    public static Map<String, Object> bundleConvertMap(Bundle bundle) {
        Map<String, Object> dataMap = new HashMap<>();
        // Nested Bundles and Bundle arrays are converted recursively, so the result holds Maps,
        // Lists and leaf values; other arrays and Parcelables are stored as they are.
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof Bundle) {
                dataMap.put(key, bundleConvertMap((Bundle) value));
            } else if (value instanceof Bundle[]) {
                dataMap.put(key, bundleArrayConvertList((Bundle[]) value));
            } else {
                dataMap.put(key, value);
            }
        }

        return dataMap;
    }

    public static JSONObject bundleToJson(Bundle data) {
        JSONObject object = new JSONObject();
        // Only top-level entries are copied. JSONObject.put with a null value removes that key,
        // and the first exception ends the loop, keeping the entries copied so far.
        if (data != null) {
            try {
                for (String key : data.keySet()) {
                    object.put(key, data.get(key));
                }
            } catch (Exception ignore) {
            }
        }

        return object;
    }

    public static Map<String, Object> bundleToMap(Bundle data) {
        Map<String, Object> map = new HashMap<>();
        if (data != null) {
            for (String key : data.keySet()) {
                // A value that is not Serializable comes back as null, because Bundle's typed
                // getters return null on a type mismatch.
                map.put(key, data.getSerializable(key));
            }
        }
        return map;
    }

    public static String bundleToParamsStr(Bundle data) {
        if (data == null) {
            return "";
        }

        // Example: a Bundle holding a=1 and b=x gives "a=1,b=x," with a trailing comma; the order
        // follows the Bundle's key set and nothing is escaped.
        String params = "";
        for (String key : data.keySet()) {
            params += (key + "=" + data.get(key) + ",");
        }

        return params;
    }

    /**
     * 检查Analytics参数的合法性
     */
    public static boolean checkAnalyticsParams() {
        // A true NdAnalytics.isCheck() short-circuits; otherwise the UnionConfig must exist and
        // carry both a non-empty analytics app id and app key.
        if (NdAnalytics.isCheck()) {
            return true;
        }

        UnionConfig params = UnionGameSDK.getUnionConfig();
        return params != null && !TextUtils.isEmpty(params.getNdAnaAppId())
                && !TextUtils.isEmpty(params.getNdAnaAppKey());
    }

    /**
     * check is exist google play service
     */
    public static void checkGoogleService(Context context, final CheckGsCallback callback, final String source) {
        String adId = AdvertisingIdClient.getInstance().getAdId(context);
        // A null id means none is known yet, so an asynchronous request is made; an empty string
        // counts as a known absence and reports false at once without a new request.
        if (adId == null) {
            LogUtils.d("UnionGetAd checkGoogleService adId is null source:" + source);
            AdvertisingIdClient.getInstance().requestAdId(context, new AdvertisingIdClient.GetAdIdCallback() {
                @Override
                public void onGetAdId(String adId) {
                    if (callback != null) {
                        // On the requested path both a null and an empty id mean false.
                        if (adId == null || adId.length() == 0) {
                            callback.onResult(false);
                        } else {
                            callback.onResult(true);
                        }
                    }
                }
            }, source);
        } else {
            LogUtils.d("UnionGetAd checkGoogleService adId cache source:" + source);
            if (callback != null) {
                if (adId.length() == 0) {
                    callback.onResult(false);
                } else {
                    callback.onResult(true);
                }
            }
        }
    }

    /**
     * 获取app versionName和versionCode
     */
    public static String getAppVersion(Context context) {
        return getAppVersionCode(context) + "." + getAppVersionName(context);
    }

    /**
     * 获取app VersionCode
     */
    public static int getAppVersionCode(Context context) {
        // 0 stays as the result when the package name cannot be found.
        int code = 0;

        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_INSTRUMENTATION);
            code = info.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return code;
    }

    /**
     * 获取App VersionName
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_INSTRUMENTATION);
            // versionName is null when the manifest sets none, in which case null is returned
            // rather than the "" default.
            versionName = info.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * 用于获取游戏设置的META属性
     *
     * @return 获取失败时返回 ""
     */
    public static String getStringMeta(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // An absent key returns null, not ""; "" comes only when an exception is caught, such
            // as metaData being null because the app declares no meta-data.
            return appInfo.metaData.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int getIntMeta(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getInt also returns the default on a type mismatch, so an entry stored as a
            // string reads as 0, the same as a missing key.
            return appInfo.metaData.getInt(key, 0);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 用于获取游戏设置Boolean的META属性
     *
     * @return 获取失败时返回 defaultValue
     */
    public static boolean getBooleanMeta(Context context, String key, boolean defaultValue) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // defaultValue is returned when the key is absent or when the lookup throws.
            return appInfo.metaData.getBoolean(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }

    }

    /**
     * 计算MD5并转换为十六进制字符串
     */
    private static String getMessageDigest(byte[] byteArray) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a',
                'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(byteArray);

            // MD5 yields 16 bytes, so the string built below is 32 lowercase hex characters.
            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // Example: byte -93 (0xA3) widens to the int 0xFFFFFFA3; >>> 4 then & 0xf leaves
                // 0xA, and the byte & 0xf leaves 0x3, writing "a3"; the masks discard the sign
                // extension.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            // A null here makes getSign append the text "null" for that certificate.
            return null;
        }
    }

    private static Signature[] getRawSignature(Context context, String packageName) {
        if ((packageName == null) || (packageName.length() == 0)) {
            return null;
        }
        PackageInfo pis = null;
        try {
            pis = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            if (pis != null) {
                // signatures can hold more than one certificate; getSign digests each of them.
                return pis.signatures;
            }
        } catch (NameNotFoundException e) {
        }
        return null;
    }

    public static String getSign(Context context, String packageName) {
        Signature[] signs = getRawSignature(context, packageName);
        if ((signs == null) || (signs.length == 0)) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        // Each certificate's 32-character hex digest is appended with no separator, so two
        // certificates give 64 characters.
        for (Signature signature : signs) {
            builder.append(getMessageDigest(signature.toByteArray()));
        }
        return builder.toString();
    }

    /**
     * 读取assets文件内容为字符串，ChannelConfig.json 优先读取外部文件目录下的同名文件
     *
     * @return 读取失败时返回 null
     */
    public static String readAssets(Context context, String fileName) {
        // Only ChannelConfig.json may be overridden, by a file of that name in the app's external
        // files directory; when that read returns empty the bundled asset is used.
        if ("ChannelConfig.json".equals(fileName)) {
            File jsonFile = new File(context.getExternalFilesDir(""), "ChannelConfig.json");
            if (jsonFile.exists() && !jsonFile.isDirectory()) {
                String json = FileUtils.readFile(jsonFile);
                if (!TextUtils.isEmpty(json)) {
                    LogUtils.d("read local ChannelConfig.json success");
                    return json;
                }
            }
        }
        InputStream in = null;
        try {
            AssetManager assets = context.getAssets();
            in = assets.open(fileName);
            ByteArrayOutputStream str = new ByteArrayOutputStream();
            int size = 512;
            byte[] buf = new byte[size];
            while (((size = in.read(buf)) != -1)) {
                str.write(buf, 0, size);
            }
            // toString decodes the bytes with the platform default charset.
            return str.toString();
        } catch (Exception e) {
            // A missing or unreadable asset is logged and null is returned once the finally block
            // has closed the stream.
            LogUtils.e("readAssets:" + fileName + " error:" + e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Unlike readAssets there is no external override, and only IOException is caught, so other
     * exceptions propagate after the streams are closed.
     */
    public static byte[] readAssetsArray(Context context, String fileName) {
        InputStream in = null;
        ByteArrayOutputStream baos = null;
        try {
            AssetManager assets = context.getAssets();
            in = assets.open(fileName);
            baos = new ByteArrayOutputStream();
            int size = 512;
            byte[] buf = new byte[size];
            while (((size = in.read(buf)) != -1)) {
                baos.write(buf, 0, size);
            }
            return baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * json 转换为 bundle
     *
     * @param params
     * @return Bundle
     */
    public static Bundle jsonToBundle(JSONObject params) {
        Bundle data = new Bundle();
        if (params != null) {
            // Only String, Boolean, Integer, Long, Float and Double values are copied; nested
            // JSONObject or JSONArray values and JSONObject.NULL match no branch and are dropped.
            Iterator<String> iterator = params.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = params.opt(key);
                if (value == null) {
                    continue;
                }
                if (value instanceof String) {
                    data.putString(key, (String) value);
                } else if (value instanceof Boolean) {
                    data.putBoolean(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    data.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    data.putLong(key, (Long) value);
                } else if (value instanceof Float) {
                    data.putFloat(key, (Float) value);
                } else if (value instanceof Double) {
                    data.putDouble(key, (Double) value);
                }
            }

        }

        return data;
    }

    public static Bundle[] listToBundleArray(List<Object> inputList) {
        // Every element must be a Map: any other type throws IllegalArgumentException, and a null
        // element throws NullPointerException from getClass.
        Bundle[] bundleArray = new Bundle[inputList.size()];
        for (int i = 0; i < inputList.size(); i++) {
            Object value = inputList.get(i);
            if (value instanceof Map) {

                bundleArray[i] = mapToBundle((Map<String, Object>) value);
            } else {
                throw new IllegalArgumentException("Unsupported type in list: " + value.getClass());
            }
        }
        return bundleArray;
    }

    /**
     * 将Map类型数据转换成Bundle
     *
     * @param data {key, value}形式的Map
     * @return 转换以后的Bundle
     */
    public static Bundle mapToBundle(Map<String, Object> data) {
        Bundle dataBundle = new Bundle();
        // Maps become nested Bundles and Lists become Bundle arrays; any other type, including
        // null, is stored as its String.valueOf text, so a null value becomes the string "null".
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof Integer) {
                dataBundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                dataBundle.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                dataBundle.putFloat(key, (Float) value);
            } else if (value instanceof Double) {
                dataBundle.putDouble(key, (Double) value);
            } else if (value instanceof Boolean) {
                dataBundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof String) {
                dataBundle.putString(key, (String) value);
            } else if (value instanceof Map) {
                dataBundle.putBundle(key, mapToBundle((Map<String, Object>) value));
            } else if (value instanceof List) {
                // The Bundle[] from listToBundleArray is stored as a Parcelable array.
                dataBundle.putParcelableArray(key, listToBundleArray((List<Object>) value));
            } else {
                dataBundle.putString(key, String.valueOf(value));
            }
        }
        return dataBundle;
    }
}
