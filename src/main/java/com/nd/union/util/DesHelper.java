package com.nd.union.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES 加密 (DES/ECB/PKCS5Padding, Base64 文本) 和联运接口的密钥.
 * The keys are settings of the shipped sdk_info.json ("desKey", "desKeyInner", "signKey"), loaded by
 * loadKeys when the SDK sets its server host; until then they are empty.
 */
public class DesHelper {

    public static byte[] des_key = new byte[0];
    public static byte[] sign_key = new byte[0];
    private static byte[] des_key_inner = new byte[0];

    public static synchronized void loadKeys(Context context) {
        ChannelSdkInfoManager info = ChannelSdkInfoManager.getInstance();
        des_key = info.optString(context, "desKey", "").getBytes();
        sign_key = info.optString(context, "signKey", "").getBytes();
        des_key_inner = info.optString(context, "desKeyInner", "").getBytes();
        RSAHelper.setPublicKey(info.optString(context, "rsaPublicKey", ""));
    }

    /**
     * The key for the debug (inner) servers when one is set, else the release key.
     */
    public static String getDesKey(boolean debug) {
        if (debug && des_key_inner.length > 0) {
            return new String(des_key_inner);
        }
        return new String(des_key);
    }

    public static String encrypt(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
        return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public static String decrypt(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
        return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
    }

    private static SecretKeySpec keySpec(String key) throws Exception {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalStateException("des key not loaded");
        }
        byte[] raw = new byte[8];
        byte[] k = key.getBytes("UTF-8");
        System.arraycopy(k, 0, raw, 0, Math.min(8, k.length));
        return new SecretKeySpec(raw, "DES");
    }
}
