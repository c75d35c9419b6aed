package com.nd.union.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES with the SDK's key (DesHelper.des_key), giving/taking Base64 text as bytes; AES
 * (AES/ECB/PKCS5Padding, key = MD5 of the key text) for the secrets the server sends.
 */
public class EncryptTool {

    public static byte[] DesEncrypt(String data) throws Exception {
        return DesHelper.encrypt(data, new String(DesHelper.des_key)).getBytes("UTF-8");
    }

    public static byte[] DesDecrypt(String data) throws Exception {
        return DesHelper.decrypt(data, new String(DesHelper.des_key)).getBytes("UTF-8");
    }

    public static byte[] AesDecryptWithKey(String data, String key) throws Exception {
        byte[] raw = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(raw, "AES"));
        return cipher.doFinal(Base64.decode(data, Base64.NO_WRAP));
    }
}
