/*
 * Holds the game's options for the account SDK as plain fields with getters and setters; no setter
 * checks its value, and only invalid looks at the app id and key. Fields start at Java defaults
 * (false, 0, null) except those given values below, which keep them until a setter runs.
 * ApiHostConfig reads the debug flag and the two API hosts to build the base URL. The third-party
 * login list starts full; setDefaultThirdLoginList stores a copy of the list it is given,
 * addDefaultThirdLoginList appends to the stored list, and setAllDefaultThirdLoginList replaces it
 * with a fresh full one.
 */
package com.nd.overseas.sdk;

import android.text.TextUtils;

import com.nd.overseas.third.login.entity.Platform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The game's settings for the account SDK, filled from the union config before
 * {@link NdOverseasSdk#init} and read by the SDK's screens and requests. The API host pair is
 * read by ApiHostConfig; the third-party list starts with every platform the SDK offers.
 */
public class NdAppInfo {
    /**
     * Must be above 0 for invalid to return false.
     */
    private int appId;
    private String appKey;
    private boolean debug;
    /**
     * This flag and the others initialised to true below stay on unless a setter turns them off.
     */
    private boolean showThirdLogin = true;
    /**
     * With no getter here, this flag is read only by getPlatformBindPolicy, so its effect reaches
     * callers only as a BindPolicy.
     */
    private boolean showBindEmailAlert;
    private boolean showGuestLogin;
    private boolean defaultGuestLogin;
    private boolean showFastLoginList;
    private boolean showFastLogin = true;
    /**
     * ACCOUNT until setMainLoginType runs; the setter also accepts null.
     */
    private MainLoginType mainLoginType = MainLoginType.ACCOUNT;
    private boolean showOfficialLogo = true;
    private boolean showPrivacyAgree = true;
    private boolean showLoginCloseIcon;
    private String theme;
    private boolean lite;
    private boolean showConfirmBeforeBind = true;
    private boolean showNonGuestBindDialog = true;
    private boolean showScreenshot;
    private boolean showGuestPayConfirmDialog = true;
    private boolean showLoginInfoInUserCenter = true;
    /**
     * URL text kept as given; null when never set.
     */
    private String forgetPwdUrl;
    private boolean showPaymentChannel;
    private boolean userNewGuestLogin;
    private boolean shouldSaveFBPhotoPic;
    private boolean preGetPlatformInfo = true;
    private boolean showThirdLoginItems;
    private boolean showGamePrivacyPolicy;
    private boolean showGameEndUserAgree;
    private boolean show99AccountAgree = true;
    private String gamePrivacyPolicyUrl;
    private String gameEndUserAgreeUrl;
    private boolean useNewEmailBind;
    /**
     * Returned by ApiHostConfig.getAppChannel as the app's channel; that method returns null here
     * too when this is unset.
     */
    private String payChannel;
    /**
     * Int mode kept as given; no range is checked.
     */
    private int samsungPayMode;
    private boolean mdShadow;
    private boolean okHttp;
    private boolean showFindAccount = true;
    /**
     * Width and height both start at 50; the setters accept any int.
     */
    private int thirdFbPhotoWidth = 50;
    private int thirdFbPhotoHeight = 50;
    /**
     * A resource id; 0 until set.
     */
    private int bindPlatformGiftRes;
    /**
     * Stored by reference, so later changes the caller makes to the map are visible through
     * getCustomerTextMap.
     */
    private Map<String, String[][]> customerTextMap;
    /**
     * Read by ApiHostConfig.getApiHost, which turns null into an empty string.
     */
    private String apiHost;
    /**
     * Used instead of apiHost only when debug is on and this value is non-empty.
     */
    private String apiHostInner;
    private String fbLoginWithPermissions;
    private boolean showCancellationInUs;
    private boolean showUnBindInUs;
    private boolean closeLoginLoading;
    private boolean supportTokenLogin;
    private boolean useSDKPaymentNew;
    private boolean hideNdLoginUI;
    private boolean showAccountLogin = true;
    private boolean useGameIconForGoods = true;
    private boolean showUserCenterChangeAccount = true;
    /**
     * This and the next two identifiers are kept as given and are null until set.
     */
    private String uniDeviceId;
    private String uniAppId;
    private String deviceIdentifier;
    private boolean showNotch;
    private boolean copU3dXMTChannel;
    /**
     * Each instance builds its own modifiable list here, so editing one NdAppInfo's list does not
     * touch another's.
     */
    private List<Platform> defaultThirdLoginList = allThirdLoginPlatforms();

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isShowThirdLogin() {
        return showThirdLogin;
    }

    public void setShowThirdLogin(boolean showThirdLogin) {
        this.showThirdLogin = showThirdLogin;
    }

    public void setShowBindEmailAlert(boolean showBindEmailAlert) {
        this.showBindEmailAlert = showBindEmailAlert;
    }

    public boolean isShowGuestLogin() {
        return showGuestLogin;
    }

    public void setShowGuestLogin(boolean showGuestLogin) {
        this.showGuestLogin = showGuestLogin;
    }

    public boolean isDefaultGuestLogin() {
        return defaultGuestLogin;
    }

    public void setDefaultGuestLogin(boolean defaultGuestLogin) {
        this.defaultGuestLogin = defaultGuestLogin;
    }

    public boolean isShowFastLoginList() {
        return showFastLoginList;
    }

    public void setShowFastLoginList(boolean showFastLoginList) {
        this.showFastLoginList = showFastLoginList;
    }

    public void setShowFastLogin(boolean showFastLogin) {
        this.showFastLogin = showFastLogin;
    }

    public MainLoginType getMainLoginType() {
        return mainLoginType;
    }

    public void setMainLoginType(MainLoginType mainLoginType) {
        this.mainLoginType = mainLoginType;
    }

    public void setShowOfficialLogo(boolean showOfficialLogo) {
        this.showOfficialLogo = showOfficialLogo;
    }

    public boolean isShowPrivacyAgree() {
        return showPrivacyAgree;
    }

    public void setShowPrivacyAgree(boolean showPrivacyAgree) {
        this.showPrivacyAgree = showPrivacyAgree;
    }

    public boolean isShowLoginCloseIcon() {
        return showLoginCloseIcon;
    }

    public void setShowLoginCloseIcon(boolean showLoginCloseIcon) {
        this.showLoginCloseIcon = showLoginCloseIcon;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public boolean isLite() {
        return lite;
    }

    public void setLite(boolean lite) {
        this.lite = lite;
    }

    public boolean isShowConfirmBeforeBind() {
        return showConfirmBeforeBind;
    }

    public void setShowConfirmBeforeBind(boolean showConfirmBeforeBind) {
        this.showConfirmBeforeBind = showConfirmBeforeBind;
    }

    public boolean isShowNonGuestBindDialog() {
        return showNonGuestBindDialog;
    }

    public void setShowNonGuestBindDialog(boolean showNonGuestBindDialog) {
        this.showNonGuestBindDialog = showNonGuestBindDialog;
    }

    public boolean isShowScreenshot() {
        return showScreenshot;
    }

    public void setShowScreenshot(boolean showScreenshot) {
        this.showScreenshot = showScreenshot;
    }

    public boolean isShowGuestPayConfirmDialog() {
        return showGuestPayConfirmDialog;
    }

    public void setShowGuestPayConfirmDialog(boolean showGuestPayConfirmDialog) {
        this.showGuestPayConfirmDialog = showGuestPayConfirmDialog;
    }

    public boolean isShowLoginInfoInUserCenter() {
        return showLoginInfoInUserCenter;
    }

    public void setShowLoginInfoInUserCenter(boolean showLoginInfoInUserCenter) {
        this.showLoginInfoInUserCenter = showLoginInfoInUserCenter;
    }

    public String getForgetPwdUrl() {
        return forgetPwdUrl;
    }

    public void setForgetPwdUrl(String forgetPwdUrl) {
        this.forgetPwdUrl = forgetPwdUrl;
    }

    public boolean isShowPaymentChannel() {
        return showPaymentChannel;
    }

    public void setShowPaymentChannel(boolean showPaymentChannel) {
        this.showPaymentChannel = showPaymentChannel;
    }

    public boolean isUserNewGuestLogin() {
        return userNewGuestLogin;
    }

    public void setUserNewGuestLogin(boolean userNewGuestLogin) {
        this.userNewGuestLogin = userNewGuestLogin;
    }

    public boolean isShouldSaveFBPhotoPic() {
        return shouldSaveFBPhotoPic;
    }

    public void setShouldSaveFBPhotoPic(boolean shouldSaveFBPhotoPic) {
        this.shouldSaveFBPhotoPic = shouldSaveFBPhotoPic;
    }

    public boolean isPreGetPlatformInfo() {
        return preGetPlatformInfo;
    }

    public void setPreGetPlatformInfo(boolean preGetPlatformInfo) {
        this.preGetPlatformInfo = preGetPlatformInfo;
    }

    public void setShowThirdLoginItems(boolean showThirdLoginItems) {
        this.showThirdLoginItems = showThirdLoginItems;
    }

    public boolean isShowGamePrivacyPolicy() {
        return showGamePrivacyPolicy;
    }

    public void setShowGamePrivacyPolicy(boolean showGamePrivacyPolicy) {
        this.showGamePrivacyPolicy = showGamePrivacyPolicy;
    }

    public boolean isShowGameEndUserAgree() {
        return showGameEndUserAgree;
    }

    public void setShowGameEndUserAgree(boolean showGameEndUserAgree) {
        this.showGameEndUserAgree = showGameEndUserAgree;
    }

    public boolean isShow99AccountAgree() {
        return show99AccountAgree;
    }

    public void setShow99AccountAgree(boolean show99AccountAgree) {
        this.show99AccountAgree = show99AccountAgree;
    }

    public String getGamePrivacyPolicyUrl() {
        return gamePrivacyPolicyUrl;
    }

    public void setGamePrivacyPolicyUrl(String gamePrivacyPolicyUrl) {
        this.gamePrivacyPolicyUrl = gamePrivacyPolicyUrl;
    }

    public String getGameEndUserAgreeUrl() {
        return gameEndUserAgreeUrl;
    }

    public void setGameEndUserAgreeUrl(String gameEndUserAgreeUrl) {
        this.gameEndUserAgreeUrl = gameEndUserAgreeUrl;
    }

    public boolean isUseNewEmailBind() {
        return useNewEmailBind;
    }

    public void setUseNewEmailBind(boolean useNewEmailBind) {
        this.useNewEmailBind = useNewEmailBind;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public int getSamsungPayMode() {
        return samsungPayMode;
    }

    public void setSamsungPayMode(int samsungPayMode) {
        this.samsungPayMode = samsungPayMode;
    }

    public void setMdShadow(boolean mdShadow) {
        this.mdShadow = mdShadow;
    }

    public boolean isOkHttp() {
        return okHttp;
    }

    public void setOkHttp(boolean okHttp) {
        this.okHttp = okHttp;
    }

    public boolean isShowFindAccount() {
        return showFindAccount;
    }

    public void setShowFindAccount(boolean showFindAccount) {
        this.showFindAccount = showFindAccount;
    }

    public int getThirdFbPhotoWidth() {
        return thirdFbPhotoWidth;
    }

    public void setThirdFbPhotoWidth(int thirdFbPhotoWidth) {
        this.thirdFbPhotoWidth = thirdFbPhotoWidth;
    }

    public int getThirdFbPhotoHeight() {
        return thirdFbPhotoHeight;
    }

    public void setThirdFbPhotoHeight(int thirdFbPhotoHeight) {
        this.thirdFbPhotoHeight = thirdFbPhotoHeight;
    }

    public int getBindPlatformGiftRes() {
        return bindPlatformGiftRes;
    }

    public void setBindPlatformGiftRes(int bindPlatformGiftRes) {
        this.bindPlatformGiftRes = bindPlatformGiftRes;
    }

    public Map<String, String[][]> getCustomerTextMap() {
        return customerTextMap;
    }

    public void setCustomerTextMap(Map<String, String[][]> customerTextMap) {
        this.customerTextMap = customerTextMap;
    }

    public void setApiHost(String apiHost) {
        this.apiHost = apiHost;
    }

    public void setApiHostInner(String apiHostInner) {
        this.apiHostInner = apiHostInner;
    }

    public void setFbLoginWithPermissions(String fbLoginWithPermissions) {
        this.fbLoginWithPermissions = fbLoginWithPermissions;
    }

    public boolean isShowCancellationInUs() {
        return showCancellationInUs;
    }

    public void setShowCancellationInUs(boolean showCancellationInUs) {
        this.showCancellationInUs = showCancellationInUs;
    }

    public boolean isShowUnBindInUs() {
        return showUnBindInUs;
    }

    public void setShowUnBindInUs(boolean showUnBindInUs) {
        this.showUnBindInUs = showUnBindInUs;
    }

    public boolean isCloseLoginLoading() {
        return closeLoginLoading;
    }

    public void setCloseLoginLoading(boolean closeLoginLoading) {
        this.closeLoginLoading = closeLoginLoading;
    }

    public boolean isSupportTokenLogin() {
        return supportTokenLogin;
    }

    public void setSupportTokenLogin(boolean supportTokenLogin) {
        this.supportTokenLogin = supportTokenLogin;
    }

    public boolean isUseSDKPaymentNew() {
        return useSDKPaymentNew;
    }

    public void setUseSDKPaymentNew(boolean useSDKPaymentNew) {
        this.useSDKPaymentNew = useSDKPaymentNew;
    }

    public boolean isHideNdLoginUI() {
        return hideNdLoginUI;
    }

    public void setHideNdLoginUI(boolean hideNdLoginUI) {
        this.hideNdLoginUI = hideNdLoginUI;
    }

    public boolean isShowAccountLogin() {
        return showAccountLogin;
    }

    public void setShowAccountLogin(boolean showAccountLogin) {
        this.showAccountLogin = showAccountLogin;
    }

    public boolean isUseGameIconForGoods() {
        return useGameIconForGoods;
    }

    public void setUseGameIconForGoods(boolean useGameIconForGoods) {
        this.useGameIconForGoods = useGameIconForGoods;
    }

    public boolean isShowUserCenterChangeAccount() {
        return showUserCenterChangeAccount;
    }

    public void setShowUserCenterChangeAccount(boolean showUserCenterChangeAccount) {
        this.showUserCenterChangeAccount = showUserCenterChangeAccount;
    }

    public String getUniDeviceId() {
        return uniDeviceId;
    }

    public void setUniDeviceId(String uniDeviceId) {
        this.uniDeviceId = uniDeviceId;
    }

    public String getUniAppId() {
        return uniAppId;
    }

    public void setUniAppId(String uniAppId) {
        this.uniAppId = uniAppId;
    }

    public String getDeviceIdentifier() {
        return deviceIdentifier;
    }

    public void setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }
    /**
     * Can be null; ApiHostConfig checks for that before using it.
     */
    public String getApiHost() {
        return apiHost;
    }

    public String getApiHostInner() {
        return apiHostInner;
    }

    public boolean isCopU3dXMTChannel() {
        return copU3dXMTChannel;
    }

    public void setIsCopU3dXMTChannel(boolean copU3dXMTChannel) {
        this.copU3dXMTChannel = copU3dXMTChannel;
    }

    public boolean showNotch() {
        return showNotch;
    }

    public void setShowNotch(boolean showNotch) {
        this.showNotch = showNotch;
    }

    /**
     * Guest pay and the VTC login-behind mode have no setting in this build: both stay off.
     */
    public boolean isGuestPay() {
        return false;
    }

    public boolean isVtcLoginBehind() {
        return false;
    }

    /**
     * The union config's "showBindAlert" (setShowBindEmailAlert) is the bind policy: an alert
     * after login for accounts without an e-mail, whatever the platform.
     */
    public BindPolicy getPlatformBindPolicy(Platform platform) {
        // FORCE is never returned here; with the flag at its default of false the answer is NONE,
        // and with it true the answer is ALERT.
        return showBindEmailAlert ? BindPolicy.ALERT : BindPolicy.NONE;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that edits it changes this
     * instance's list.
     */
    public List<Platform> getDefaultThirdLoginList() {
        return defaultThirdLoginList;
    }

    public void setDefaultThirdLoginList(List<Platform> list) {
        // Stores a copy, so later edits to the caller's list do not reach this one; null becomes
        // an empty list, which keeps the field non-null for addDefaultThirdLoginList.
        defaultThirdLoginList = list == null ? new ArrayList<Platform>() : new ArrayList<>(list);
    }

    /**
     * Appends in the order given, skipping null entries and any platform already present, so
     * repeats are added once; a null array does nothing. For example a list holding P1 and P2,
     * given (P2, null, P3), ends as P1, P2, P3.
     */
    public void addDefaultThirdLoginList(Platform... platforms) {
        if (platforms == null) {
            return;
        }
        for (Platform platform : platforms) {
            if (platform != null && !defaultThirdLoginList.contains(platform)) {
                defaultThirdLoginList.add(platform);
            }
        }
    }

    /**
     * Replaces the list with a fresh full one, which drops earlier additions and any list passed
     * to the setter.
     */
    public void setAllDefaultThirdLoginList() {
        defaultThirdLoginList = allThirdLoginPlatforms();
    }

    /**
     * True for an empty list, for example after setDefaultThirdLoginList(null) or a setter list
     * with no entries.
     */
    public boolean isDefaultThirdLoginEmpty() {
        return defaultThirdLoginList == null || defaultThirdLoginList.isEmpty();
    }

    /**
     * Init refuses app info without an app id and key.
     */
    public boolean invalid() {
        // True when the info cannot be used: an appId of 0 or below, or an appKey that is null or
        // empty. For example, appId 0 fails whatever the key is.
        return appId <= 0 || TextUtils.isEmpty(appKey);
    }

    /** Every third-party platform (not the account and guest entries). */
    private static List<Platform> allThirdLoginPlatforms() {
        // Arrays.asList gives a fixed-size list, so it is wrapped in an ArrayList to allow the two
        // removals here and later adds; enum values are unique, so each remove drops exactly its
        // one entry.
        List<Platform> list = new ArrayList<>(Arrays.asList(Platform.values()));
        list.remove(Platform.ACCOUNT);
        list.remove(Platform.GUEST);
        return list;
    }
}
