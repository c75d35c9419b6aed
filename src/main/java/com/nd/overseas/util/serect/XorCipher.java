package com.nd.overseas.util.serect;

import com.nd.overseas.internal.NdSdkFacade;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class XorCipher {

    private static byte[] salt = new byte[]{};
    private static String key = "";

    public static String obfuscate(String original) {
        // Null and empty input both return an empty string before the SDK facade is consulted.
        if (original == null || original.isEmpty()) {
            return "";
        }
        // getAppInfo is checked for null before isDebug is read.
        boolean isDebug = NdSdkFacade.getInstance().getAppInfo() != null && NdSdkFacade.getInstance().getAppInfo().isDebug();
        String filename = isDebug ? "" : "";
        String filenameHash = digest2("");

        // 每个原始字节前插入一个哈希字符，并与该字符异或
        byte[] originalBytes = original.getBytes();
        // The output is twice the input length: even positions hold the digest character, and odd
        // positions hold that character XOR the input byte. Digest char 0x61 and input 0x41 give
        // the pair 0x61, 0x20.
        byte[] xorBytes = new byte[originalBytes.length * 2];
        for (int i = 0, j = 0; i < originalBytes.length; i++, j++) {
            // Wraps the digest index to 0, so input longer than the digest string reuses it
            // cyclically.
            if (j == filenameHash.length()) {
                j = 0;
            }
            xorBytes[i * 2] = (byte) filenameHash.charAt(j);
            xorBytes[i * 2 + 1] = (byte) (xorBytes[i * 2] ^ originalBytes[i]);
        }
        return ByteStringEncoder.encode(xorWith(xorBytes, filename));
    }

    private static byte[] xorWith(byte[] xorBytes, String str) {
        String encStr = digest2(str);
        // XORs the array in place with the digest string repeated cyclically and returns the same
        // array.
        for (int i = 0, j = 0; i < xorBytes.length; i++, j++) {
            if (j == encStr.length()) {
                j = 0;
            }
            xorBytes[i] ^= (byte) encStr.charAt(j);
        }
        return xorBytes;
    }

    /**
     * Passes each hash byte through String.format and appends the result; a missing algorithm is
     * rethrown as RuntimeException.
     */
    private static String digest2(String inputFilename) {
        try {
            MessageDigest md = MessageDigest.getInstance("");
            byte[] hash = md.digest(inputFilename.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException(ex);
        }
    }

    public static String hashWithSalt(String arg) {
        byte[] argBytes = arg.getBytes();
        byte[] keyBytes = key.getBytes();
        // Filled by the three copies below: arg bytes first, then the salt, then the key bytes,
        // each in the platform default charset.
        byte[] filenameBytes = new byte[argBytes.length + salt.length + keyBytes.length];

        System.arraycopy(argBytes, 0, filenameBytes, 0, argBytes.length);
        System.arraycopy(salt, 0, filenameBytes, argBytes.length, salt.length);
        System.arraycopy(keyBytes, 0, filenameBytes, argBytes.length + salt.length, keyBytes.length);

        return DataEncoder.encode(filenameBytes);
    }

}
