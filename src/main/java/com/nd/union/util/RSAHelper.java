/*
 * Encrypts text with an RSA public key in PKCS#1 v1.5 chunks and returns the joined cipher text as
 * Base64. setPublicKey parses the X.509 Base64 key once; encipher then uses it. Both are
 * synchronized on the class, so a key swap cannot happen midway through an encryption.
 */
package com.nd.union.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 公钥加密签名 (RSA/ECB/PKCS1Padding, 分段, Base64); the public key is sdk_info.json's
 * "rsaPublicKey" (X.509, Base64), set by DesHelper.loadKeys.
 */
public class RSAHelper {

    private static PublicKey publicKey;

    static synchronized void setPublicKey(String base64) {
        // The old key is dropped first, so an empty or unparsable new key leaves no key at all and
        // encipher returns "".
        publicKey = null;
        if (TextUtils.isEmpty(base64)) {
            return;
        }
        try {
            publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64, Base64.NO_WRAP)));
        } catch (Exception e) {
            LogUtils.e("rsa public key invalid:" + e.getMessage());
        }
    }

    /**
     * @return "" when no key is loaded or encryption fails
     */
    public static synchronized String encipher(String content) {
        if (publicKey == null || content == null) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // PKCS#1 v1.5 padding uses 11 bytes of each block: a 2048-bit key (256 bytes) allows
            // 245 plaintext bytes per chunk, so 600 bytes go in as 245, 245 and 110, each giving
            // 256 cipher bytes.
            int block = ((RSAPublicKey) publicKey).getModulus().bitLength() / 8 - 11;
            byte[] data = content.getBytes("UTF-8");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int off = 0; off < data.length; off += block) {
                out.write(cipher.doFinal(data, off, Math.min(block, data.length - off)));
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtils.e("rsa encipher error:" + e.getMessage());
            return "";
        }
    }
}
