/*
 * Mutable holder for initialisation settings, read and written only through plain getters and
 * setters that store values as given with no checks. Until set, strings stay null and ints stay 0,
 * except blackBoxMaxSize, which starts at Integer.MAX_VALUE, and overrideInit, which starts false.
 * Several accessors are marked deprecated, and setOverrideInit is protected, so only subclasses or
 * classes in the same package can change that flag.
 */
package com.telriren.android.shell;

import com.telriren.android.shell.inter.FMCallback;

public class TDOption {
    private String appKey;
    private String appName;
    private String domain;
    private String platform;
    private String tdChannel;
    private String partnerCode;
    private String country;
    private String environment;
    private String collectLevel;
    /**
     * Both hash values are kept as caller-supplied strings; nothing here checks their format or
     * length.
     */
    private String apkSignedSHA256;
    private String applicationIdSHA256;
    private String customMessage;
    private String customFilePath;
    /**
     * Left at 0 when never set; no unit or lower bound is enforced here.
     */
    private int httpTimeout;
    private String enterpriseUrl;
    /**
     * Its setter is protected, so outside callers can read this flag but not change it.
     */
    private boolean overrideInit = false;
    private FMCallback fmCallback;
    /**
     * @Deprecated
     */
    private String customProcessName;

    /**
     * Defaults to 0, like waitTime below; neither is validated.
     */
    private int mask;
    private int waitTime;
    /**
     * Starts at the largest int so there is no effective cap until a caller lowers it.
     */
    private int blackBoxMaxSize = Integer.MAX_VALUE;
    
    public String getApkSignedSHA256() {
        return apkSignedSHA256;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppName() {
        return appName;
    }

    public String getApplicationIdSHA256() {
        return applicationIdSHA256;
    }

    public int getBlackBoxMaxSize() {
        return blackBoxMaxSize;
    }

    public String getCollectLevel() {
        return collectLevel;
    }

    public String getCountry() {
        return country;
    }

    public String getCustomFilePath() {
        return customFilePath;
    }

    public String getCustomMessage() {
        return customMessage;
    }

    /** @deprecated */
    @Deprecated
    public String getCustomProcessName() {
        return customProcessName;
    }

    public String getDomain() {
        return domain;
    }

    public String getEnterpriseUrl() {
        return enterpriseUrl;
    }

    public String getEnvironment() {
        return environment;
    }

    /** @deprecated */
    @Deprecated
    public FMCallback getFMCallback() {
        return fmCallback;
    }

    public int getHttpTimeout() {
        return httpTimeout;
    }

    /**
     * Returns whatever int was last stored, or 0 if setMask was never called.
     */
    public int getMask() {
        return mask;
    }

    /** @deprecated */
    @Deprecated
    public boolean getOverrideInit() {
        return overrideInit;
    }

    public String getPartnerCode() {
        return partnerCode;
    }

    public String getPlatform() {
        return platform;
    }

    /**
     * The accessor is spelled TDChannel while the field is tdChannel; both refer to the same
     * value.
     */
    public String getTDChannel() {
        return tdChannel;
    }

    public int getWaitTime() {
        return waitTime;
    }

    /** @deprecated */
    @Deprecated
    protected void setOverrideInit(boolean overrideInit) {
        // Only subclasses or classes in this package can reach this setter, keeping the public API
        // read-only for the flag.
        this.overrideInit = overrideInit;
    }

    public void setApkSignedSHA256(String apkSignedSHA256) {
        this.apkSignedSHA256 = apkSignedSHA256;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setApplicationIdSHA256(String applicationIdSHA256) {
        this.applicationIdSHA256 = applicationIdSHA256;
    }

    public void setBlackBoxMaxSize(int blackBoxMaxSize) {
        // Any int is accepted, including zero or negative values, which replace the
        // Integer.MAX_VALUE default.
        this.blackBoxMaxSize = blackBoxMaxSize;
    }

    public void setCollectLevel(String collectLevel) {
        this.collectLevel = collectLevel;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCustomFilePath(String customFilePath) {
        this.customFilePath = customFilePath;
    }

    public void setCustomMessage(String customMessage) {
        this.customMessage = customMessage;
    }

    /** @deprecated */
    @Deprecated
    public void setCustomProcessName(String customProcessName) {
        this.customProcessName = customProcessName;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setEnterpriseUrl(String enterpriseUrl) {
        this.enterpriseUrl = enterpriseUrl;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    /** @deprecated */
    @Deprecated
    public void setFMCallback(FMCallback fmCallback) {
        this.fmCallback = fmCallback;
    }

    public void setHttpTimeout(int httpTimeout) {
        // Stored as given; a zero or negative timeout is accepted without check.
        this.httpTimeout = httpTimeout;
    }

    public void setMask(int mask) {
        this.mask = mask;
    }

    public void setPartnerCode(String partnerCode) {
        this.partnerCode = partnerCode;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setTDChannel(String tdChannel) {
        this.tdChannel = tdChannel;
    }

    public void setWaitTime(int waitTime) {
        // Stored as given; a negative value is not rejected here.
        this.waitTime = waitTime;
    }
}
