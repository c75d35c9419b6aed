/*
 * Groups the SDK's client-side crypto helpers: RSA encryption with a server public key, a locally
 * stored DES key, gzip compression and a byte-inverting hex decoder. The RSA modulus comes from
 * the device store when savePublicKey has saved one, and otherwise from
 * ApiHostConfig.getDefaultHost(). The DES key is cached in the SdkConfig2 shared through
 * NdSdkFacade. getOrCreateKeyBytes fills that cache from stored hex or through generateAndSaveKey,
 * and encryptString reads the key through it. init only warms this cache, so the key is created on
 * first use if init was skipped or failed.
 */
package com.nd.overseas.request.util;

import android.content.Context;

import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.internal.SdkConfig2;
import com.nd.overseas.request.constant.ApiHostConfig;
import com.nd.overseas.util.DeviceUtils2;
import com.nd.overseas.util.serect.DesCipher;
import com.nd.overseas.util.serect.HexUtils;
import com.nd.overseas.util.serect.RsaUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.interfaces.RSAPublicKey;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 加密算法
 */
public class CryptoUtils {
    /**
     * Prepares the local key at SDK init. Without a usable key algorithm the key stays unset and
     * only what needs it (encryptString) fails.
     */
    public static void init(Context context) {
        try {
            // The returned key is dropped and exceptions are only printed, so keyBytes may stay
            // null and a later getOrCreateKeyBytes call tries again.
            getOrCreateKeyBytes(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static byte[] encrypt(byte[] cleanBuf, Context context) {
        if (cleanBuf == null || cleanBuf.length == 0) {
            return null;
        }
        return RsaUtils.encrypt(getPublicKey(context), cleanBuf);
    }
    /**
     * 获取公钥
     *
     * @param context Context
     * @return pubKey mod
     */
    public static String getPublicKeyString(Context context) {
        String publicMod = DeviceUtils2.loadKeyString(context);
        if (publicMod == null) {
            publicMod = ApiHostConfig.getDefaultHost();
        }
        return publicMod;
    }

    /**
     * 获取公钥
     *
     * @param context Context
     * @return pubKey RSAPublicKey
     */
    public static RSAPublicKey getPublicKey(Context context) {
        String publicMod = DeviceUtils2.loadKeyString(context);
        if (publicMod == null) {
            publicMod = ApiHostConfig.getDefaultHost();
        }
        // Uses the same fallback as getPublicKeyString, then passes the modulus string and a fixed
        // exponent string to RsaUtils.createPublicKey.
        return RsaUtils.createPublicKey(publicMod, "10001");
    }
    /**
     * 压缩方法
     */
    public static byte[] gzip(byte[] data) {
        byte[] b = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            OutputStream gzip = new GZIPOutputStream(bos);
            gzip.write(data);
            gzip.flush();
            // close() writes the gzip trailer, so the buffer is read only after it; reading
            // earlier would give a truncated stream. On IOException the method returns null.
            gzip.close();
            b = bos.toByteArray();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return b;
    }

    public static byte[] gunzip(byte[] data) {
        byte[] b = null;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            GZIPInputStream gzip = new GZIPInputStream(bis);
            byte[] buf = new byte[1024];
            int num = 0;
            // Starting from an empty array makes a valid but empty stream return a zero-length
            // array, so null here signals only an IOException.
            b = new byte[0];

            while ((num = gzip.read(buf)) != -1) {
                // Each read grows b by copying, so reads of 1024, 1024 and 952 bytes give lengths
                // of 1024, 2048 and 3000.
                byte[] tmp = new byte[b.length + num];
                System.arraycopy(b, 0, tmp, 0, b.length);
                System.arraycopy(buf, 0, tmp, b.length, num);
                b = tmp;
            }

            gzip.close();
            bis.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return b;
    }

    public static String generateAndSaveKey(Context context) {
        SdkConfig2 instance = NdSdkFacade.getInstance().getExtraConfig();
        // Always replaces both the cached and the stored key. getOrCreateKeyBytes calls this while
        // holding the same class lock, and Java locks are reentrant, so that nested call does not
        // block.
        synchronized (CryptoUtils.class) {
            DesCipher desCipher = new DesCipher();
            instance.keyBytes = desCipher.getKeyEncoded();
            //转为Hex String后保存到本地
            String deskeyReplace = HexUtils.bytesToHex(instance.keyBytes);
            DeviceUtils2.saveKeyHex(context, deskeyReplace);
            return deskeyReplace;
        }
    }

    public static byte[] getOrCreateKeyBytes(Context context) {
        SdkConfig2 instance = NdSdkFacade.getInstance().getExtraConfig();
        //本地已保存key时直接读取，否则重新生成并保存
        if (instance.keyBytes == null) {
            synchronized (CryptoUtils.class) {
                if (instance.keyBytes == null) {
                    String keyHex = DeviceUtils2.loadKeyHex(context);
                    if (keyHex != null) {
                        return instance.keyBytes = HexUtils.hexToBytes(keyHex);
                    }
                    generateAndSaveKey(context);
                    return instance.keyBytes;
                }
            }
        }
        return instance.keyBytes;
    }

    public static String xorDecode(String data) {
        String result;
        byte[] bytes = HexUtils.hexToBytes(data);
        for (int i = 0; i < bytes.length; i++)
            bytes[i] ^= 0xffffffff;
        result = new String(bytes);
        return result;
    }


    /**
     * 使用本地DES密钥加密字符串，返回Hex String
     */
    public static String encryptString(Context context, String data) {
        // The key is fetched before the blank check, so even a blank call can create and save a
        // key. Blank input and a failed encryption both return null.
        byte[] keyBytes = getOrCreateKeyBytes(context);
        DesCipher desCipher = new DesCipher(keyBytes);
        if ((data == null) || (data.trim().equals(""))) {
            return null;
        }
        try {
            byte[] enc_bytes = desCipher.encryptString(data);
            return HexUtils.bytesToHex(enc_bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static RSAPublicKey savePublicKey(Context context, String publicMod) {
        // Later getPublicKey and getPublicKeyString calls read this saved modulus instead of the
        // fallback.
        DeviceUtils2.saveKey(context, publicMod);
        return RsaUtils.createPublicKey(publicMod, "10001");
    }


    public static String encryptToString(Context context, byte[] data) {
        // Unlike encrypt, this method does not reject an empty array and passes it on to RsaUtils.
        if (data == null) {
            return null;
        }
        byte[] encrypted = RsaUtils.encrypt(getPublicKey(context), data);
        return HexUtils.bytesToHex(encrypted);
    }

}
