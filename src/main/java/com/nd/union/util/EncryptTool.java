package com.nd.union.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES with the SDK's key (DesHelper.des_key), giving/taking Base64 text as bytes; AES
 * (AES/CTR, key = MD5 of the key text, Base64 of IV + cipher text) for the secrets the server
 * sends. CTR has no padding to check, so a wrong key gives a wrong secret (which the config
 * checksum then catches) rather than an exception.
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
        byte[] all = Base64.decode(data, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(raw, "AES"), new IvParameterSpec(all, 0, 16));
        return cipher.doFinal(all, 16, all.length - 16);
    }
}
