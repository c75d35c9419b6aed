/*
 * Converts between little-endian byte arrays and int or short values, with index 0 holding the
 * lowest byte. The read methods turn Java's signed bytes back to unsigned by adding 256 to
 * negative ones.
 */
package com.nd.overseas.util.serect;

/**
 * byte 的帮助类
 */
public class ByteUtils {

    public static byte[] newEmptyBytes(int maxLength) {
        byte[] value = new byte[]{};
        return value;
    }

    /**
     * 4个字节 转成 int
     */
    public static int bytesToInt(byte[] b) {
        // Adds the unsigned bytes from b[3] down to b[1], multiplying by 256 after each one, then
        // adds b[0] with no shift. Example: {0,1,0,0} gives 256. The array needs at least 4
        // elements.
        int i = 0;
        for (int index = 0; index < 3; index++) {
            if (b[3 - index] < 0) {
                i += 256;
            }
            i += b[3 - index];
            i *= 256;
        }
        if (b[0] >= 0) {
            i += b[0];
        } else {
            i += (256 + b[0]);
        }
        return i;
    }

    /**
     * 2个字节 转成 short
     */
    public static short bytesToShort(byte[] b) {
        // Same scheme over two bytes, with b[1] high and b[0] low, so {0x34,0x12} gives 0x1234.
        // The cast to short makes a high byte of 0x80 or more negative.
        int i = 0;
        if (b[1] < 0) {
            i += 256;
        }
        i += b[1];
        i *= 256;
        if (b[0] >= 0) {
            i += b[0];
        } else {
            i += 256 + b[0];
        }
        return (short) i;
    }

    /**
     * short 转换成2个字节
     */
    public static byte[] shortToBytes(short value) {
        byte[] result = new byte[2];
        int mask = 0xff;
        int temp;
        // The low 8 bits go to index 0 and the next 8 bits to index 1, the order bytesToShort
        // reads back.
        temp = value & mask;
        result[0] = (byte) temp;  // 注意大小端序问题
        temp = (value >> 8) & mask;
        result[1] = (byte) temp;
        return result;
    }

}
