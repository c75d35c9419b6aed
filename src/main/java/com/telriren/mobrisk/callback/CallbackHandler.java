/*
 * Serves as the InvocationHandler behind a dynamic proxy. It passes one proxied method's single
 * argument to a TDRiskCallback as a string and answers three other methods itself. Each method
 * name it compares against is produced at call time by decode from an encoded literal and a
 * per-name key.
 */
package com.telriren.mobrisk.callback;

import com.telriren.mobrisk.TDRiskCallback;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class CallbackHandler implements InvocationHandler {
    TDRiskCallback callback;

    public CallbackHandler(TDRiskCallback callback) {
        this.callback = callback;
    }

    /**
     * Turns each pair of characters into one byte, high nibble first, from their positions in a
     * lookup string. The first byte is XORed with a constant, and each later byte with the
     * previous decoded byte and a key derived from i. Any exception is printed and returns an
     * empty string.
     */
    private static String decode(String str, int i) {
        try {
            int length = str.length() / 2;
            char[] charArray = str.toCharArray();
            byte[] bArr = new byte[length];
            for (int i2 = 0; i2 < length; i2++) {
                bArr[i2] = (byte) ("".indexOf(charArray[i2 * 2]) << 4 | "".indexOf(charArray[(i2 * 2) + 1]));
            }
            byte b = (byte) (i ^ 82);
            bArr[0] = (byte) (bArr[0] ^ 110);
            byte b2 = bArr[0];
            for (int i3 = 1; i3 < length; i3++) {
                bArr[i3] = (byte) ((b2 ^ bArr[i3]) ^ b);
                b2 = bArr[i3];
            }
            return new String(bArr, "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public Object invoke(Object o, Method method, Object[] objects) throws Throwable {
        if (method.getName().equals(decode("", 12))) {
            return o.getClass().toString();
        } else if (method.getName().equals(decode("", 55))) {
            return o.getClass().hashCode();
        } else if (method.getName().equals(decode("", 69))) {
            if (objects == null || o != objects[0]) {
                return false;
            } else {
                return true;
            }
        } else {
            if (method.getName().equals(decode("", 49)) && objects.length == 1 && callback != null) {
                callback.onEvent(String.valueOf(objects[0]));
            }
            return null;
        }
    }
}
