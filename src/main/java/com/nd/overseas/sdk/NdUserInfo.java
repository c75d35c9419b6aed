/*
 * Holds the logged-in account's state: session and identity fields, third-party login details, and
 * the third-party platforms that are bound or not yet bound. Bound platforms are kept twice, as a
 * PlatformBindInfo list and as a Platform-to-nickname map, and addHasBindPlatform and
 * cleanHasBindPlatform update both together. clear resets the session fields and the bind
 * collections. toJson flattens the object into a JSONObject, with the bound list as a nested
 * array.
 */
package com.nd.overseas.sdk;

import com.nd.overseas.third.login.entity.Platform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户信息
 */
public class NdUserInfo {

    /**
     * 游客用户
     */
    private boolean isGuest;

    /**
     * 游戏用户登陆sessionId
     */
    private String sessionId;

    /**
     * 游戏用户Uin
     */
    private String uin;

    /**
     * 用户名
     */
    private String userName;

    /**
     * 游戏用户昵称
     */
    private String nickName;

    /**
     * 邮箱
     */
    private String email;

    /**
     * 支付用户名
     */
    private String payUserName;

    /**
     * 密码
     *
     * @hide
     */
    private String pwd;

    /**
     * 用于管理帐号的标识
     * @hide
     */
    private String source;

    /**
     * 证件状态
     */
    private String passpodStatus;

    /**
     * 第三方登陆的openId
     */
    private String thirdPlatformOpenId;

    /**
     * 第三方登录类型
     */
    private int thirdPlatformType;

    /**
     * 用户登录方式
     */
    private int userSource;

    /**
     * 用户编码
     *
     * @hide
     */
    private String userCode;

    /**
     * 已绑定第三方平台及昵称
     */
    private HashMap<Platform, String> thirdAccountList;

    /**
     * 是否是新用户
     */
    private int isNewUser;

    /**
     * 未绑定第三方平台列表
     */
    private List<PlatformBindInfo> unBinPlatformList;

    /**
     * 已绑定第三方平台列表
     */
    private List<PlatformBindInfo> hasBindPlatformList;

    /**
     * 绑定第三方类型
     */
    private int bindThirdPlatformType;

    /**
     * 注册平台
     */
    private String regPlat;

    /**
     * 是否缓存登录
     */
    private boolean isCacheLogin = false;

    /**
     * Plain int that is 0 until set. clear resets it to 0, and toJson writes it under the
     * autoShardServer key.
     */
    private int autoShardServer;

    public boolean isGuest() {
        return isGuest;
    }

    public void setGuest(boolean isGuest) {
        this.isGuest = isGuest;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUin() {
        return uin;
    }

    public void setUin(String uin) {
        this.uin = uin;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPayUserName() {
        return payUserName;
    }

    public void setPayUserName(String payUserName) {
        this.payUserName = payUserName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getPasspodStatus() {
        return passpodStatus;
    }

    public void setPasspodStatus(String passpodStatus) {
        this.passpodStatus = passpodStatus;
    }

    public String getThirdPlatformOpenId() {
        return thirdPlatformOpenId;
    }

    public void setThirdPlatformOpenId(String thirdPlatformOpenId) {
        this.thirdPlatformOpenId = thirdPlatformOpenId;
    }

    public int getThirdPlatformType() {
        return thirdPlatformType;
    }

    public void setThirdPlatformType(int thirdPlatformType) {
        this.thirdPlatformType = thirdPlatformType;
    }

    /**
     * Creates the map on first use, so callers always get a non-null map that they can modify in
     * place. addHasBindPlatform writes to the map through this getter.
     */
    public HashMap<Platform, String> getThirdAccountList() {
        if (thirdAccountList == null) {
            thirdAccountList = new HashMap<>();
        }
        return thirdAccountList;
    }

    public int getIsNewUser() {
        return isNewUser;
    }

    public void setIsNewUser(int isNewUser) {
        this.isNewUser = isNewUser;
    }

    public int getUserSource() {
        return userSource;
    }

    public void setUserSource(int userSource) {
        this.userSource = userSource;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getAutoShardServer() {
        return autoShardServer;
    }

    public void setAutoShardServer(int autoShardServer) {
        this.autoShardServer = autoShardServer;
    }

    /**
     * Returns null until addUnBindPlatform has stored a first entry. After cleanUnBindPlatform it
     * returns the same list, now empty.
     */
    public List<PlatformBindInfo> getUnBinPlatformList() {
        return unBinPlatformList;
    }

    /**
     * Null entries are dropped and the list is created lazily. The list accepts duplicates, so
     * adding the same platform twice stores it twice.
     */
    public void addUnBindPlatform(PlatformBindInfo unBinPlatform) {
        if (unBinPlatform == null) {
            return;
        }
        if (unBinPlatformList == null) {
            unBinPlatformList = new ArrayList<PlatformBindInfo>();
        }
        unBinPlatformList.add(unBinPlatform);
    }

    public void cleanUnBindPlatform() {
        if (this.unBinPlatformList != null) {
            this.unBinPlatformList.clear();
        }
    }


    public List<PlatformBindInfo> getHasBindPlatformList() {
        return hasBindPlatformList;
    }

    /**
     * Appends the entry to the bound list and also mirrors it into thirdAccountList, keyed by the
     * Platform resolved from its third type. When Platform.getPlatform returns null, the entry
     * exists only in the list. A second entry for the same platform overwrites the earlier
     * nickname in the map, while both entries stay in the list.
     */
    public void addHasBindPlatform(PlatformBindInfo hasBindPlatform) {
        if (hasBindPlatform == null) {
            return;
        }
        if (hasBindPlatformList == null) {
            hasBindPlatformList = new ArrayList<PlatformBindInfo>();
        }
        hasBindPlatformList.add(hasBindPlatform);
        Platform platform = Platform.getPlatform(hasBindPlatform.getThirdType());
        if (platform != null) {
            getThirdAccountList().put(platform, hasBindPlatform.getThirdNick());
        }
    }

    /**
     * Empties both bound collections together so the list and the nickname map agree. The existing
     * instances are kept, not replaced.
     */
    public void cleanHasBindPlatform() {
        if (this.hasBindPlatformList != null) {
            this.hasBindPlatformList.clear();
        }

        if(this.thirdAccountList != null){
            this.thirdAccountList.clear();
        }
    }

    public int getBindThirdPlatformType() {
        return bindThirdPlatformType;
    }

    public void setBindThirdPlatformType(int bindThirdPlatformType) {
        this.bindThirdPlatformType = bindThirdPlatformType;
    }

    public String getRegPlat() {
        return regPlat;
    }

    public void setRegPlat(String regPlat) {
        this.regPlat = regPlat;
    }

    /**
     * Derived on each call from thirdPlatformType, so it follows setThirdPlatformType.
     */
    public Platform getPlatform() {
        return Platform.getPlatform(thirdPlatformType);
    }

    /**
     * Resets only the session and profile fields below. pwd, source, userCode,
     * thirdPlatformOpenId, thirdPlatformType, userSource, isNewUser, bindThirdPlatformType,
     * passpodStatus and isCacheLogin keep their values. regPlat becomes an empty string rather
     * than null.
     */
    public void clear() {
        uin = null;
        sessionId = null;
        userName = null;
        payUserName = null;
        nickName = null;
        email = null;
        isGuest = false;
        regPlat = "";
        autoShardServer = 0;
        // Guarantees a non-null, empty map afterwards. cleanHasBindPlatform below clears it again,
        // together with the bound list.
        if (thirdAccountList == null) {
            thirdAccountList = new HashMap<>();
        } else {
            thirdAccountList.clear();
        }
        cleanUnBindPlatform();
        cleanHasBindPlatform();
    }

    public boolean isCacheLogin() {
        return isCacheLogin;
    }

    public void setCacheLogin(boolean cacheLogin) {
        isCacheLogin = cacheLogin;
    }

    /**
     * Uses the field names as keys, except ThirdAccountList, which is capitalised and built from
     * hasBindPlatformList rather than from the nickname map. With org.json, passing a null value
     * to put removes the key, so unset string fields are absent rather than null.
     * bindThirdPlatformType, isCacheLogin and the unbound list are not written.
     */
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("uin", uin);
            json.put("sessionId", sessionId);
            json.put("userName", userName);
            json.put("payUserName", payUserName);
            json.put("nickName", nickName);
            json.put("email", email);
            json.put("isGuest", isGuest);
            json.put("pwd", pwd);
            json.put("thirdPlatformOpenId", thirdPlatformOpenId);
            json.put("thirdPlatformType", thirdPlatformType);
            json.put("passpodStatus", passpodStatus);
            json.put("ThirdAccountList", getThirdAccountJsonArray());
            json.put("isNewUser", isNewUser);
            json.put("userSource", userSource);
            json.put("userCode", userCode);
            json.put("source", source);
            json.put("regPlat", regPlat);
            json.put("autoShardServer", autoShardServer);
            return json;
        } catch (Exception e) {
        }
        // Reached only when a put above throws. Callers then get null instead of a partial object.
        return null;
    }

    /**
     * Returns an empty array, never null, when nothing is bound. Each entry becomes an object with
     * UserName, OpenId and PlatformType keys. Null entries are skipped, and an entry whose put
     * throws is left out while the rest are kept.
     */
    private JSONArray getThirdAccountJsonArray() {
        JSONArray array = new JSONArray();
        if (hasBindPlatformList == null || hasBindPlatformList.isEmpty()) {
            return array;
        }
        for (PlatformBindInfo platformAccount : hasBindPlatformList) {
            if (platformAccount == null) {
                continue;
            }
            try {
                JSONObject json = new JSONObject();
                json.put("UserName", platformAccount.getThirdNick());
                json.put("OpenId", platformAccount.getThirdId());
                json.put("PlatformType", platformAccount.getThirdType());
                array.put(json);
            } catch (Exception e) {
                continue;
            }
        }
        return array;
    }
}
