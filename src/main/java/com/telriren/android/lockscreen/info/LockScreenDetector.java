package com.telriren.android.lockscreen.info;

import android.app.KeyguardManager;
import android.content.Context;

import com.telriren.android.collector.info.BaseCollector;
import com.telriren.android.collector.info.CollectorCallback;

import java.lang.reflect.Method;
import java.util.concurrent.ThreadPoolExecutor;

public class LockScreenDetector extends BaseCollector {

    private final KeyguardManager keyguardManager;

    public LockScreenDetector(Context context, CollectorCallback callback) {
        super(context, callback);
        keyguardManager = (KeyguardManager) context.getSystemService(decodeString("", 49));
    }

    @Override
    public String getName() {
        return decodeString("", 87);
    }

    @Override
    public boolean isEnabled() {
        if(keyguardManager == null) {
            return false ;
        }
        try {
            Method method = keyguardManager.getClass().getDeclaredMethod(decodeString("", 70));
            Object oBoolean = method.invoke(keyguardManager);
            if(oBoolean == null) {
                return false;
            }
            return (boolean) oBoolean ;
        }catch (Throwable t) {
            return  false ;
        }
    }

    @Override
    public String getValue() {
        if(keyguardManager!= null) {
            try{
                Method method = keyguardManager.getClass().getDeclaredMethod(decodeString("", 86));
                Object oString = method.invoke(keyguardManager);
                if(oString == null) {
                    return null ;
                }
                return oString.toString();
            }catch (Throwable t) {
                return null ;
            }
        }
        return null ;
    }

    @Override
    public void collect(ThreadPoolExecutor executor) {
        ServiceStarter.start(this);
    }

    // Decodes a hex-encoded string whose bytes are XOR-chained with a key derived from i.
    private static String decodeString(String s , int i) {
        try {
            byte[] bytes ;
            byte bytes2 = (byte) (i ^ 82);
            int x = 0;
            byte b = 66;
            int length = s.length() / 2;
            char[] charArray = s.toCharArray();
            bytes = new byte[length];
            for (int i2 = 0; i2 < length; i2++) {
                bytes[i2] = (byte) ("".indexOf(charArray[i2 * 2]) << 4 | "".indexOf(charArray[(i2 * 2) + 1]));
            }
            bytes[0] = (byte) (bytes[0] ^ b);
            x = bytes[0];
            for (int i3 = 1; i3 < length; i3++) {
                bytes[i3] = (byte) (x ^ bytes[i3] ^ bytes2);
                x =bytes[i3];
            }
            return new String(bytes, "");
        } catch (Exception e) {
            ((Exception) e).printStackTrace();
            return "";
        }


    }
}
