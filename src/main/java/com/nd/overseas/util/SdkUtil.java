/*
 * Static helpers for the login and account code: JSON to map conversion, building ThirdLoginInfo
 * entries for login lists, checks on account, email and code input, a numeric password generator,
 * app, device and screen lookups, and serializing the user's platform bind list to JSON.
 * bindListToPlatformList, defaultListToPlatformInfoList and parsePlatformList all go through
 * findPlatform. findPlatform picks an entry out of the supported ThirdLoginInfo set and sets its
 * name and icon in place, so the returned objects are the set's own instances and keep those
 * edits. getBaseUrl, getScreenHeight and getScreenWidth fill fields of the shared SdkConfig2 from
 * NdSdkFacade on first use and return the stored value afterwards.
 */
package com.nd.overseas.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.internal.SdkConfig2;
import com.nd.overseas.account.Account;
import com.nd.overseas.account.AccountManager;
import com.nd.overseas.request.constant.ApiHostConfig;
import com.nd.overseas.third.manager.ThirdPlatformManager;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdLanguage;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.sdk.PlatformBindInfo;
import com.nd.overseas.third.login.entity.Platform;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 相关工具类
 *
 */

public class SdkUtil {

    /**
     * Builds a flat String map from a JSON object's top-level keys, optionally upper-casing the
     * first letter of each key; e.g. {"userId":"7"} with isFormatKey gives UserId mapped to 7.
     * json must be non-null, since isEmpty is called on it first. Any JSONException, even one
     * midway, returns a new empty map rather than the partly filled one.
     */
    public static Map<String, String> JsonStrToMap(String json, boolean isFormatKey) {
        if (json.isEmpty()) {
            return new HashMap<>();
        }
        Map<String, String> jsonMap = null;
        try {
            jsonMap = new HashMap<>();
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = jsonObject.getString(key);
                if (isFormatKey) {
                    jsonMap.put(capitalizeFirstLetter(key), value);
                } else {
                    jsonMap.put(key, value);
                }
            }
        } catch (JSONException e) {
            return new HashMap<>();
        }
        return jsonMap;
    }

    /**
     * 根据绑定在在列表获取第三方信息
     *
     * @param thirdLoginList 已有的第三方列表
     * @param bindList       绑定列表
     * @return 绑定对应的第三方信息
     */
    public static List<ThirdLoginInfo> bindListToPlatformList(Set<ThirdLoginInfo> thirdLoginList, List<PlatformBindInfo> bindList) {
        List<ThirdLoginInfo> unBindPlatformList = new Vector<>();
        if (thirdLoginList != null && bindList != null) {
            // For each bind entry, maps its thirdType to a Platform and takes the matching
            // supported entry. The empty name leaves names as they are, and upgrade false sets
            // login icons. Unmatched types are skipped, output order follows bindList, and null
            // inputs give an empty list.
            for (int i = 0, size = bindList.size(); i < size; i++) {

                ThirdLoginInfo info = findPlatform(thirdLoginList, Platform.getPlatform(bindList.get(i).getThirdType()), "", false);
                if (info != null) {
                    unBindPlatformList.add(info);
                }
            }
        }
        return unBindPlatformList;
    }

    /**
     * 是否需要游客登录
     *
     * @param context
     * @return
     */
    public static boolean canDefaultGuestLogin(Context context) {
        // True only when guest login is shown, default guest login is on, and no last login
        // account is stored (null or empty).
        return NdSdkFacade.getInstance().getAppInfo().isShowGuestLogin() && NdSdkFacade.getInstance().getAppInfo().isDefaultGuestLogin() && TextUtils.isEmpty(DeviceUtils2.getLastLoginAccount(context));
    }

    /**
     * 首字母大写
     *
     * @param str 源字符串
     * @return 首字母大写后的字符串
     */
    public static String capitalizeFirstLetter(String str) {
        if (str == null || str.isEmpty()) {
            return str;
        }
        // Upper-cases only the first char, e.g. "userId" becomes "UserId"; null and empty strings
        // come back unchanged.
        return Character.toUpperCase(str.charAt(0)) + str.substring(1);
    }

    /**
     * Accepts 4 to 70 chars, with length measured before trimming. Anything checkEmailFormat
     * accepts passes; otherwise every char must be a digit or a lowercase a–z letter, so "user01"
     * passes and "User01" or "ab_c" fails. Character.isDigit also accepts non-ASCII digits.
     */
    public static boolean checkAccount(String account) {
        if (null == account || account.trim().equals("") || account.length() < 4
                || account.length() > 70) {
            return false;
        }
        // 判断是不是邮箱
        if (checkEmailFormat(account)) {
            return true;
        }
        // 不是邮箱需要判断是不是纯小写英文/数字/非中文
        for (int i = 0; i < account.length(); i++) {
            char c = account.charAt(i);
            if (Character.isDigit(c)) {
                if (Pattern.matches("[\u4e00-\u9fa5]", String.valueOf(c))) {
                    return false;
                }
            } else {
                if (c < 'a' || c > 'z') {
                    return false;
                }
            }
        }

        return true;
    }

    public static boolean checkEmailFormat(String email) {
        if (email == null || email.trim().equals("") || email.length() < 4
                || email.length() > 70 || email.endsWith(".")
                || email.contains("..") || email.contains(".@")
                || email.contains("@.") || email.contains("@@")) {
            return false;
        }
        try {
            Pattern p = Pattern
                    .compile("^[a-zA-Z0-9]([a-zA-Z0-9\\d-_.]*)@[a-zA-Z0-9][-a-zA-Z0-9]{0,62}(\\.[a-zA-Z0-9][-a-zA-Z0-9]{0,62})+$");
            Matcher m = p.matcher(email);
            return m.matches();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Needs a non-empty string with at least 6 chars after trimming, made only of ASCII letters
     * and digits. So "12ab56" passes while "12 ab5" fails on the inner space; there is no upper
     * length limit.
     */
    public static boolean checkEmailVerifyCode(String account) {
        if (TextUtils.isEmpty(account)) {
            return false;
        }
        if (TextUtils.getTrimmedLength(account) < 6) {
            return false;
        }
        return account.matches("^[a-z0-9A-Z]+$");
    }

    /**
     * Looser than checkEmailFormat: 4 to 70 chars, exactly one '@' that is neither first nor last,
     * and no uppercase A–Z anywhere. No dot is needed, so "ab@c" passes and "Ab@c" fails.
     */
    public static boolean checkIsEmail(String account) {
        if (null == account || account.trim().equals("") || account.length() < 4
                || account.length() > 70) {
            return false;
        }
        int index = account.indexOf('@');
        if (index == -1 || account.charAt(0) == '@' || account.charAt(account.length() - 1) == '@') {
            return false;
        }
        if (index != account.lastIndexOf('@')) {
            return false;
        }

        for (int i = 0; i < account.length(); i++) {
            char c = account.charAt(i);
            if (c >= 'A' && c <= 'Z') {
                return false;
            }
        }

        return true;
    }

    /**
     * Six characters, each drawn on its own from 0–9 by SecureRandom, so leading zeros are kept
     * and there are 10^6 possible values.
     */
    public static String createRandomPassword() {
        StringBuilder password = new StringBuilder();
        Random random = new SecureRandom();
        int arrayLength = 6;// 6位
        String charCases = "0123456789";// 数字
        char[] charCasesArray = charCases.toCharArray();

        for (int i = 0; i < arrayLength; i++) {
            char randomChar = charCasesArray[random.nextInt(charCasesArray.length)];
            password.append(randomChar);
        }
        return password.toString();
    }

    /**
     * 默认第三方列表转为第三方信息
     *
     * @param outList 输出
     */
    public static void defaultListToPlatformInfoList(List<ThirdLoginInfo> outList) {
        Set<ThirdLoginInfo> platformInfoList = ThirdPlatformManager.getThirdLoginInfoSet();
        List<Platform> defaultLoginList = NdSdkFacade.getInstance().getAppInfo().getDefaultThirdLoginList();
        // Adds to outList without clearing it, and adds nothing when either the supported set or
        // the app's default list is null or empty. Entries follow the default list's order, with
        // names left unchanged (null name) and login icons.
        if (platformInfoList == null || platformInfoList.isEmpty()) return;
        if (defaultLoginList == null || defaultLoginList.isEmpty()) return;

        for (int i = 0, size = defaultLoginList.size(); i < size; i++) {
            ThirdLoginInfo info = findPlatform(platformInfoList, defaultLoginList.get(i), null, false);
            if (info != null) {
                outList.add(info);
            }
        }
    }

    /**
     * 未开启VTC登录时过滤VTC登录
     *
     * @param context  Context
     * @param sortList 要过滤的数据
     */
    public static void filterVtcLogin(Context context, List<Platform> sortList) {
        // Removes only the first VTC entry, and only when VTC login is not enabled; returning
        // right after remove means the loop never goes on over the changed list.
        if (!AndroidVersionUtil.isVtcLoginEnabled(context) && sortList != null && !sortList.isEmpty()) {
            for (Platform item : sortList) {
                if (Platform.VTC == item) {
                    sortList.remove(item);
                    return;
                }
            }
        }
    }

    /**
     * 根据third type查找第三方信息
     *
     * @param thirdLoginList 第三方列表信息
     * @param platform       第三方类型
     * @return 第三方信息
     */
    public static ThirdLoginInfo findPlatform(Set<ThirdLoginInfo> thirdLoginList,
                                              Platform platform, String name, boolean upgrade) {
        // Returns the first entry, in the set's iteration order, whose platform equals the one
        // given; returns null if there is none or the set is null or empty. The entry is changed
        // in place: a non-empty name overwrites its name, and upgrade picks the icon, true for the
        // nd_icon_uc_ drawables and false for the nd_icon_login_ ones. Platforms without a case
        // keep their icon.
        if (thirdLoginList == null || thirdLoginList.isEmpty()) return null;
        for (ThirdLoginInfo item : thirdLoginList) {
            if (platform == item.getPlatform()) {
                if (!TextUtils.isEmpty(name)) {
                    item.setName(name);
                }
                switch (platform) {
                    case GOOGLE:
                        if (upgrade) {
                            item.setIconRes(Res.drawable.nd_icon_uc_googleplay);
                        } else {
                            item.setIconRes(Res.drawable.nd_icon_login_googleplay);
                        }
                        break;
                    case FACEBOOK:
                        if (upgrade) {
                            item.setIconRes(Res.drawable.nd_icon_uc_facebook);
                        } else {
                            item.setIconRes(Res.drawable.nd_icon_login_facebook);
                        }
                        break;
                    case WE_CHAT:
                        if (upgrade) {
                            item.setIconRes(Res.drawable.nd_icon_uc_wechat);
                        } else {
                            item.setIconRes(Res.drawable.nd_icon_login_wechat);
                        }
                        break;
                    case LINE:
                        if (upgrade) {
                            item.setIconRes(Res.drawable.nd_icon_uc_line);
                        } else {
                            item.setIconRes(Res.drawable.nd_icon_login_line);
                        }
                        break;
                    case INSTAGRAM:
                        if (upgrade) {
                            item.setIconRes(Res.drawable.nd_icon_uc_instagram);
                        } else {
                            item.setIconRes(Res.drawable.nd_icon_login_instagram);
                        }
                        break;
                    case VTC:
                        if (upgrade) {
                            item.setIconRes(Res.drawable.nd_icon_uc_vtc);
                        } else {
                            item.setIconRes(Res.drawable.nd_icon_login_vtc);
                        }
                        break;
                    case GOOGLE_GAME:
                        if (upgrade) {
                            item.setIconRes(Res.drawable.nd_icon_uc_google_game);
                        } else {
                            item.setIconRes(Res.drawable.nd_icon_login_google_game);
                        }
                        break;
                    case VK:
                        if (upgrade) {
                            item.setIconRes(Res.drawable.nd_icon_uc_vk);
                        } else {
                            item.setIconRes(Res.drawable.nd_icon_login_vk);
                        }
                        break;
                }
                return item;
            }
        }
        return null;
    }

    /**
     * 获取应用程序名称
     */
    public synchronized static String getAppName(Context context) {
        // Resolves the application's label resource and returns null on any failure. One such case
        // is a label given as plain text, where labelRes is 0 and getString throws.
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info = packageManager.getPackageInfo(context.getPackageName(), 0).applicationInfo;
            int resId = info.labelRes;
            return context.getResources().getString(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getBaseUrl() {
        SdkConfig2 config = NdSdkFacade.getInstance().getExtraConfig();
        // Fills the shared config's baseUrl with the default only when it is null or empty, so a
        // value set there elsewhere wins and later calls return the stored one.
        if (TextUtils.isEmpty(config.baseUrl)) {
            config.baseUrl = ApiHostConfig.getDefaultBaseUrl();
        }

        return config.baseUrl;
    }

    /**
     * 根据Android_ID生成设备ID
     *
     * @return 设备ID
     */
    public static String getDeviceId(Context context) {
        // The brand name directly followed by ANDROID_ID with no separator; under Java string
        // concatenation a null ID yields the brand followed by "null".
        return Build.BRAND + Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getLoginSourceName(int platformType) {
        Platform type = Platform.getPlatform(platformType);
        String platformName = "";
        // Unknown platform codes or a null name give ""; otherwise the name is lower-cased in the
        // default locale.
        if (type != null && type.getName() != null) {
            platformName = type.getName().toLowerCase();
        }
        return platformName;
    }

    /**
     * 返回应用Manifest中meta-data属性的值
     *
     * @param context
     * @param metaKey Manifest文件中的meta-data name属性值
     * @return
     */
    public static String getMetaDataFromApp(Context context, String metaKey) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Returns "" when the lookup fails, including when the app declares no meta-data and
            // metaData is null. A missing key in existing meta-data, or a non-String value,
            // returns null instead.
            return info.metaData.getString(metaKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int getScreenHeight(Context context) {
        SdkConfig2 config = NdSdkFacade.getInstance().getExtraConfig();
        // Read once from the application context's display metrics and stored in the shared
        // config. While it is nonzero, later calls return it unchanged, so a size change after the
        // first read, e.g. rotation, is not picked up here.
        if (config.screenHeight == 0) {
            config.screenHeight = context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
        }

        return config.screenHeight;
    }

    public static int getScreenWidth(Context context) {
        SdkConfig2 config = NdSdkFacade.getInstance().getExtraConfig();
        // Same caching as getScreenHeight, for the width.
        if (config.screenWidth == 0) {
            config.screenWidth = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        }

        return config.screenWidth;
    }

    /**
     * 获取版本名称
     */
    public synchronized static String getVersionName(Context context) {

        String versionName = "";

        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // The result stays "" only if the package is not found; a manifest with no version
            // name makes packageInfo.versionName, and so the result, null.
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 账号是否为游客账号
     *
     * @param context
     * @return
     */
    public static boolean isGuestLastAccount(Context context) {

        Account account = AccountManager.getCurrentAccount(context);
        // Account type 0 is treated as guest; no current account gives false.
        if (account != null && account.getAccountType() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 从语言标识判断是否具有RTL布局。阿拉伯语，乌尔都语，波斯语具有RTL布局。
     *
     * @param ndLanguageStr
     * @return
     */
    public static boolean isRtlLayout(String ndLanguageStr) {
        // Empty input gives false, and a name that NdLanguage.valueOf does not match falls back to
        // EN and so also gives false. Only AR, UR and FA return true, e.g. "AR" gives true.
        if (TextUtils.isEmpty(ndLanguageStr)) {
            return false;
        }
        NdLanguage ndLanguage;
        try {
            ndLanguage = NdLanguage.valueOf(ndLanguageStr);
        } catch (Exception e) {
            ndLanguage = NdLanguage.EN;
        }
        if (ndLanguage == null) {
            return false;
        }
        return ndLanguage == NdLanguage.AR || ndLanguage == NdLanguage.UR || ndLanguage == NdLanguage.FA;
    }

    /**
     * 转换第三方列表
     *
     * @param thirdLoginList 第三方所有支持的登录列表
     * @param loginDataList  第三方登录列表
     * @return 可用列表
     */
    public static List<ThirdLoginInfo> parsePlatformList(Set<ThirdLoginInfo> thirdLoginList, List<ThirdLoginInfo> loginDataList, boolean canInit) {
        List<ThirdLoginInfo> platformInfoList = new Vector<>();
        // A null supported set gives an empty list. A non-null loginDataList, even an empty one,
        // is used as is: each server entry is matched, its name applied, and canInit passed as
        // findPlatform's upgrade flag to pick icons. Only a null loginDataList falls back to the
        // app's default list, when that is not empty.
        if (thirdLoginList == null) return platformInfoList;
        if (loginDataList != null) {
            for (int i = 0, size = loginDataList.size(); i < size; i++) {
                ThirdLoginInfo item = loginDataList.get(i);
                ThirdLoginInfo info = findPlatform(thirdLoginList, item.getPlatform(), item.getName(), canInit);
                if (info != null) {
                    platformInfoList.add(info);
                }
            }
        } else {
            if (!NdSdkFacade.getInstance().getAppInfo().isDefaultThirdLoginEmpty()) {
                List<Platform> defaultLoginList = NdSdkFacade.getInstance().getAppInfo().getDefaultThirdLoginList();
                for (int i = 0, size = defaultLoginList.size(); i < size; i++) {
                    ThirdLoginInfo info = findPlatform(thirdLoginList, defaultLoginList.get(i), null, canInit);
                    if (info != null) {
                        platformInfoList.add(info);
                    }
                }
            }
        }
        return platformInfoList;
    }

    /**
     * 第三方JSON转列表
     *
     * @param context
     * @param outList
     * @param loginList
     */
    public static void parseThirdLoginList(Context context, List<ThirdLoginInfo> outList, JSONArray loginList) {
        // Appends to outList; a null list or array, or an empty array, does nothing.
        if (outList == null || loginList == null || loginList.length() == 0) return;
        try {
            for (int i = 0, size = loginList.length(); i < size; i++) {
                JSONObject loginDesc = loginList.getJSONObject(i);
                ThirdLoginInfo info = new ThirdLoginInfo();
                // PlatformType defaults to -1 when missing; entries whose code
                // Platform.getPlatform maps to null are skipped without adding anything.
                Platform platform = Platform.getPlatform(loginDesc.optInt("PlatformType", -1));
                if (platform != null) {
                    info.setPlatform(platform);
                    String name = loginDesc.optString("PlatformName");
                    // optString gives "" for a missing PlatformName, so the localized platform
                    // name is used instead; platforms with no case keep the empty name.
                    if (TextUtils.isEmpty(name)) {
                        switch (info.getPlatform()) {
                            case GOOGLE:
                                name = LanguageUtils.getString(context, Res.string.nd_third_platform_google);
                                break;
                            case FACEBOOK:
                                name = LanguageUtils.getString(context, Res.string.nd_third_platform_facebook);
                                break;
                            case WE_CHAT:
                                name = LanguageUtils.getString(context, Res.string.nd_third_platform_we_chat);
                                break;
                            case LINE:
                                name = LanguageUtils.getString(context, Res.string.nd_third_platform_line);
                                break;
                            case INSTAGRAM:
                                name = LanguageUtils.getString(context, Res.string.nd_third_platform_instagram);
                                break;
                            case VTC:
                                name = LanguageUtils.getString(context, Res.string.nd_third_platform_vtc);
                                break;
                            case GOOGLE_GAME:
                                name = LanguageUtils.getString(context, Res.string.nd_third_platform_google_play);
                                break;
                            case VK:
                                name = LanguageUtils.getString(context, Res.string.nd_third_platform_vk);
                                break;
                        }
                    }
                    info.setName(name);
                    outList.add(info);
                }
            }
        } catch (JSONException e) {
            // A JSONException, e.g. from an array element that is not an object, stops the loop;
            // entries already added stay in outList.
            e.printStackTrace();
        }
    }

    public static String thirdPlatformListToString(boolean isBinnd) {
        NdUserInfo userInfo = NdSdkFacade.getInstance().getUserInfo();
        // isBinnd picks the bound list, otherwise the unbound one. No current user gives "", and a
        // null or empty list gives "[]". Each item becomes an object with thirdId, thirdType,
        // thirdNick and addTime.
        if (userInfo == null) return "";
        List<PlatformBindInfo> platformList;
        if (isBinnd) {
            platformList = userInfo.getHasBindPlatformList();
        } else {
            platformList = userInfo.getUnBinPlatformList();
        }

        JSONArray jsonArray = new JSONArray();
        if (platformList != null && !platformList.isEmpty()) {
            int i = 0;
            for (PlatformBindInfo item : platformList) {
                try {
                    JSONObject nodeItem = new JSONObject();
                    nodeItem.put("thirdId", item.getThirdId());
                    nodeItem.put("thirdType", item.getThirdType());
                    nodeItem.put("thirdNick", item.getThirdNick());
                    nodeItem.put("addTime", item.getAddTime());
                    jsonArray.put(i, nodeItem);
                } catch (Exception e) {
                }
                // i advances even when building an item failed, so a later put at the higher index
                // leaves that earlier position as null in the array.
                i++;
            }
        }
        return jsonArray.toString();
    }
}
