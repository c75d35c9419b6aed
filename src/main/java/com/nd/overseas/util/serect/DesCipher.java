/*
 * Wraps a symmetric block cipher around one SecretKey. The key either comes from caller bytes,
 * zero-padded to 24 bytes and turned into a DESede key spec, or is freshly generated. Each encrypt
 * or decrypt call builds a new Cipher from getCipherTransform and takes its IV from the first 8
 * bytes of the encoded key, so two sides interoperate only with the same key bytes. The algorithm
 * and transformation names are Base64-decoded on first use and cached under the instance lock.
 * Text is converted with the charset field.
 */
package com.nd.overseas.util.serect;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DESede对称加密算法的工具类
 */
public class DesCipher {

    /**
     * Built from the padded key bytes; it is only set by the byte-array and string constructors.
     */
    private KeySpec keySpec;

    private String keyAlgorithm;

    private String cipherTransform;

    /**
     * Shared by encryptString and decryptToString so text round-trips in one encoding; the string
     * constructor encodes the key separately.
     */
    private String charset = "utf-8";

    /**
     * 密钥
     */
    private SecretKey secretKey;

    /**
     * Used once in initKey to turn keySpec into secretKey.
     */
    private SecretKeyFactory keyFactory;

    /**
     * 根据密钥的byte[]构造
     *
     * @param key
     */
    public DesCipher(byte[] key) {
        // If initKey catches an exception, secretKey stays null and the first encrypt, decrypt or
        // getKeyEncoded call throws NullPointerException.
        initKey(key);
    }

    public DesCipher() {
        //初始化密钥
        try {
            // Generates a random key for the same algorithm that initKey uses; on
            // NoSuchAlgorithmException secretKey stays null.
            KeyGenerator kg = KeyGenerator.getInstance(getKeyAlgorithm());
            secretKey = kg.generateKey();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据密钥的字符串构造
     *
     * @param key
     */
    public DesCipher(String key) {
        try {
            // The key text is always encoded as UTF-8, whatever the charset field holds.
            initKey(key.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取加解密使用的变换名称
     */
    private synchronized String getCipherTransform() {
        // Decoded once and cached; synchronized so concurrent first calls do not both write the
        // field.
        if (TextUtils.isEmpty(cipherTransform)) {
            String CT = "";
            cipherTransform = new String(Base64.decode(CT.getBytes(), Base64.DEFAULT));
        }
        return cipherTransform;
    }

    /**
     * 初始化密钥
     *
     * @param key
     */
    private void initKey(byte[] key) {
        try {
            // The order matters: the spec is built from the padded key first, then this factory
            // converts it to secretKey.
            keyFactory = SecretKeyFactory.getInstance(getKeyAlgorithm());

            //Schedule 表示秘密密钥的规则，是针对特定算法的秘密密钥内容的透明表示
            keySpec = new DESedeKeySpec(padKey(key));

            // DESedeKeySpec reads the first 24 bytes, so bytes past 24 in a longer key have no
            // effect.
            secretKey = keyFactory.generateSecret(keySpec);

        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * 秘钥不足24字节时在后面补0
     *
     * @return 补包后的秘钥
     */
    private byte[] padKey(byte[] key) {
        // A key shorter than 24 bytes is copied into a new 24-byte array with zeros in the tail,
        // so a 16-byte key gets zeros at positions 16 to 23. Longer keys are returned as the same
        // array.
        int originalKeyLen = key.length;
        int padKeyLen = 24;

        if (key.length < padKeyLen) {
            byte[] newKey = new byte[padKeyLen];
            int supplementLen = padKeyLen - originalKeyLen;
            byte[] supplementByte = new byte[supplementLen];
            // New Java arrays already hold zeros, so this loop only makes the zero fill explicit.
            for (int i = 0; i < supplementLen; i++) {
                supplementByte[i] = (byte) 0;
            }
            System.arraycopy(key, 0, newKey, 0, originalKeyLen);
            System.arraycopy(supplementByte, 0, newKey, originalKeyLen, supplementLen);
            return newKey;
        } else {
            return key;
        }
    }

    /**
     * 解密
     *
     * @param data
     * @return 解密过的字节数组
     * @throws Exception
     */
    public byte[] decrypt(byte[] data) throws Exception {
        // The IV comes from the key itself, so a key always yields the same IV; encrypt derives it
        // the same way, which lets its output decrypt here.
        IvParameterSpec createIv = createIv(secretKey.getEncoded());

        Cipher cipher = Cipher.getInstance(getCipherTransform());
        cipher.init(Cipher.DECRYPT_MODE, secretKey, createIv);

        // doFinal processes the whole array in one call; errors from getInstance, init or doFinal
        // propagate to the caller.
        return cipher.doFinal(data);
    }

    /**
     * 解密
     *
     * @param data
     * @return 解密过的字符串
     * @throws Exception
     */
    public String decryptToString(byte[] data) throws Exception {
        byte[] bytes = decrypt(data);
        // Decodes with the charset field, matching encryptString.
        return new String(bytes, charset);
    }

    /**
     * 加密
     *
     * @param data
     * @return 加过密的字节数组
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws Exception
     */
    public byte[] encrypt(byte[] data) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, Exception {
        IvParameterSpec createIv = createIv(secretKey.getEncoded());

        Cipher cipher = Cipher.getInstance(getCipherTransform());
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, createIv);

        return cipher.doFinal(data);
    }

    /**
     * 加密
     *
     * @param src 明文
     * @return 密文
     * @throws InvalidKeyException
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws Exception
     */
    public byte[] encryptString(String src) throws InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, Exception {
        return encrypt(src.getBytes(charset));
    }

    /**
     * Passing these bytes to the byte-array constructor rebuilds the key; padKey leaves arrays of
     * 24 bytes or more as they are.
     */
    public byte[] getKeyEncoded() {
        return secretKey.getEncoded();
    }

    public synchronized String getKeyAlgorithm() {
        // Lazily decoded and cached like getCipherTransform; both constructors and initKey depend
        // on it.
        if (TextUtils.isEmpty(keyAlgorithm)) {
            String KA = "";
            keyAlgorithm = new String(Base64.decode(KA.getBytes(), Base64.DEFAULT));
        }
        return keyAlgorithm;
    }

    // IV取密钥编码的前8个字节
    private static IvParameterSpec createIv(byte[] keyEncoded) {
        // The encoded key must hold at least 8 bytes, or arraycopy throws.
        byte[] iv8 = new byte[8];
        System.arraycopy(keyEncoded, 0, iv8, 0, 8);
        return new IvParameterSpec(iv8);
    }
}
