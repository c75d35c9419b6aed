/*
 * Describes one saved login: name, sign, nick, id, account type, platform and usage statistics,
 * and converts them to and from JSONObject for storage. toJson passes id, name and sign through
 * DesCipher and hex-encodes the result. The JSONObject constructor reverses this with hex decoding
 * and decryption, so keys and transforms must stay paired on both sides. The selected flag is not
 * serialized and is left for the store to recompute.
 */
package com.nd.overseas.account;

import android.text.TextUtils;

import com.nd.overseas.util.serect.DesCipher;
import com.nd.overseas.util.serect.HexUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户账号实体类
 */
public class Account {
    private String id; // 用户id
    private String name; // 用户名
    private String sign; // 验证信息
    private String nick; // 用户昵称
    private int accountType; // 账号类型
    private int platform; // 三方账号平台
    /**
     * Not written by toJson, so it is false after loading.
     */
    private boolean selected; // 是否被选择过
    private long timestamp; // 最后一次使用时间
    private int count; // 总共使用了几次

    /**
     * The other fields start at Java defaults: count, timestamp and accountType are 0, and id and
     * nick are null.
     */
    public Account(String name, String sign) {
        this.name = name;
        this.sign = sign;
    }

    public int getAccountType() {
        return accountType;
    }

    public int getCount() {
        return count;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNick() {
        return this.nick;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSign() {
        return this.sign;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public boolean isSelected() {
        return this.selected;
    }

    /**
     * Only id, name and sign are encrypted; nick and the numbers are stored as they are. A null or
     * empty id, name or sign is written as an empty string.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("id", encrypt(id));
        object.put("name", encrypt(this.name));
        object.put("sign", encrypt(this.sign));
        object.put("nick", this.nick);
        object.put("accountType", this.accountType);
        object.put("platform", this.platform);
        object.put("timestamp", this.timestamp);
        object.put("count", this.count);
        return object;
    }

    @Override
    public String toString() {
        String sb =
                "Account" +
                        "{" +
                        "id:" + id +
                        ",name:" + name +
                        ",sign:" + sign +
                        ",nick:" + nick +
                        ",accountType:" + accountType +
                        ",platform:" + platform +
                        ",timestamp:" + timestamp +
                        ",count:" + count +
                        "}";
        return sb;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getName() {
        return this.name;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public int getPlatform() {
        return this.platform;
    }

    /**
     * A null or empty input returns "" without touching the cipher; if encryption throws, the
     * trace is printed and "" is returned, so a failure stores an empty value and not the plain
     * text.
     */
    private static String encrypt(String str) {
        String result = "";
        if (TextUtils.isEmpty(str)) {
            return result;
        }
        DesCipher cipher = new DesCipher("ENCRYPTION_KEY_PLACEHOLDER");
        try {
            result = HexUtils.bytesToHex(cipher.encrypt(str.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    /**
     * Missing keys fall back to "" or 0; timestamp falls back to this.timestamp, which is still 0
     * here, and selected stays false.
     */
    public Account(JSONObject object) {
        this.name = decrypt(object.optString("name", ""));
        this.id = decrypt(object.optString("id", ""));
        this.sign = decrypt(object.optString("sign", ""));
        this.nick = object.optString("nick", "");
        this.accountType = object.optInt("accountType", 0);
        this.platform = object.optInt("platform", 0);
        this.timestamp = object.optLong("timestamp", this.timestamp);
        this.count = object.optInt("count", 0);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Mirrors encrypt: hex to bytes, decrypt, then decode with the platform default charset,
     * matching getBytes() in encrypt. Any failure returns "", so an unreadable stored value
     * becomes an empty field.
     */
    private static String decrypt(String str) {
        String result = "";
        if (TextUtils.isEmpty(str)) {
            return result;
        }
        DesCipher cipher = new DesCipher("ENCRYPTION_KEY_PLACEHOLDER");
        try {
            result = new String(cipher.decrypt(HexUtils.hexToBytes(str)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
