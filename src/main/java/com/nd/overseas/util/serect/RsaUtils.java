package com.nd.overseas.util.serect;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with a public key given as modulus and exponent in hex. Data longer than one block is
 * encrypted block by block (PKCS#1 v1.5, key size - 11 bytes each).
 */
public class RsaUtils {

    /** Null when the modulus or exponent is not hex. */
    public static RSAPublicKey createPublicKey(String modulusHex, String exponentHex) {
        try {
            RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(modulusHex, 16), new BigInteger(exponentHex, 16));
            return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(spec);
        } catch (Exception e) {
            return null;
        }
    }

    /** Null when there is no key or encrypting fails. */
    public static byte[] encrypt(RSAPublicKey key, byte[] data) {
        if (key == null || data == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            int block = (key.getModulus().bitLength() + 7) / 8 - 11;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < data.length; i += block) {
                out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
