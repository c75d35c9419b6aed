/*
 * Converts between byte arrays and lowercase hexadecimal text, two characters per byte, high
 * nibble first.
 */
package com.nd.overseas.util.serect;

/**
 * Hex相关工具类
 */
public class HexUtils {

    /**
     * 16进制字符串转化为字节数组
     *
     * @return byte[]
     */
    public static byte[] hexToBytes(String hex) throws IllegalArgumentException {
        // Null or odd-length input returns the one-element array {0} instead of throwing.
        if (hex == null) {
            return new byte[]{0};
        }
        //判断hex的合法性
        if ((hex.length() % 2) != 0) {
            return new byte[]{0};
        }
        char[] arr = hex.toCharArray();
        byte[] b = new byte[hex.length() / 2];

        // i advances once inside the expression and once in the update, so each pass reads one
        // character pair. "0aFF" gives {0x0a, (byte)0xff}, and a pair that is not valid hex leaves
        // its byte 0.
        for (int i = 0, j = 0, l = hex.length(); i < l; i++, j++) {
            String swap = "" + arr[i++] + arr[i];
            int byteint = 0;
            try {
                byteint = Integer.parseInt(swap, 16) & 0xFF;
            } catch (Exception localException) {
            }
            b[j] = new Integer(byteint).byteValue();
        }
        return b;
    }

    /**
     * byte[]转化为hex字符串
     *
     * @return String
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // The mask and unsigned shift turn the high nibble into 0 to 15 before indexing, so
            // negative bytes work: (byte)0xab becomes "ab".
            builder.append(hexDigits[(bytes[i] & 0xf0) >>> 4]);
            builder.append(hexDigits[bytes[i] & 0x0f]);
        }
        return builder.toString();

    }

    private static char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
}
