/*
 * Keeps one cached device id per process and fills it lazily: getDeviceId returns the cached
 * value, else a value stored through MessageSender, else the content of a file in the app's files
 * directory. setDeviceId replaces the cache with a non-empty id. persistAsync passes the instance
 * to a CacheWriteTask on a background thread. Storage keys and file names come from decodeString
 * and pass through FileNameCodec.toFileName.
 */
package com.telriren.android.storage;

import android.content.Context;
import android.text.TextUtils;

import com.telriren.android.common.prefs.MessageSender;
import com.telriren.android.config.resolver.FileIo;
import com.telriren.android.config.resolver.FileNameCodec;

import java.io.File;

/**
 * 设备id存储，先读保存的id，再读文件中的设备id。
 */
public class IdentityStore {
    private static final String STORE_MARKER = decodeString("", 42);
    private static final String ID_MARKER = decodeString("", 119);
    private static final String FILE_MARKER = decodeString("", 112);

    private static String readFromFile(Context context) {
        File file = new File(context.getFilesDir().getAbsolutePath(), FileNameCodec.toFileName(decodeString("", 47)));
        return FileIo.read(file);
    }

    static void writeToFile(Context context, String deviceId) {
        File file = new File(context.getFilesDir().getAbsolutePath(), FileNameCodec.toFileName(decodeString("", 69)));
        FileIo.write(file, deviceId);
    }

    private static final IdentityStore INSTANCE = new IdentityStore();

    private IdentityStore() {
        deviceId = null;
    }

    /**
     * 获得实例，单例
     *
     * @return IdentityStore
     */
    public static IdentityStore getInstance() {
        return INSTANCE;
    }

    String deviceId;

    /**
     * Packs the input into bytes two characters at a time, then undoes a chained XOR: the first
     * byte is XORed with a fixed constant, and each later byte with the previous decoded byte and
     * a key derived from xor. Any exception is printed and the empty result is returned.
     */
    private static String decodeString(String input, int xor) {
        String result = "";
        try {
            final int length = input.length() / 2;
            char[] chs = input.toCharArray();
            byte[] bs = new byte[length];
            for (int i = 0; i < length; i++) {
                bs[i] = (byte) (("".indexOf(chs[2 * i]) << 4) | ("".indexOf(chs[2 * i + 1])));
            }

            byte xorKey = (byte) (0x5e ^ xor);
            bs[0] ^= 0x12;
            byte lastXor = bs[0];
            for (int i = 1; i < length; i++) {
                bs[i] = (byte) (bs[i] ^ lastXor ^ xorKey);
                lastXor = bs[i];
            }
            result = new String(bs, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Empty stored values are mapped to null so that getDeviceId falls through to the file.
     */
    private static String readSavedId(Context context) {
        String id = MessageSender.read(context, FileNameCodec.toFileName(decodeString("", 86)), "");
        return TextUtils.isEmpty(id) ? null : id;
    }

    static void writeSavedId(Context context, String deviceId) {
        MessageSender.write(context, FileNameCodec.toFileName(decodeString("", 55)), deviceId);
    }

    /**
     * Does nothing while no id is known; otherwise the write runs on a new named thread, so the
     * caller does not wait for it.
     */
    public void persistAsync(final Context context) {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        
        Thread thread = new Thread(new CacheWriteTask(this, context));
        thread.setName(decodeString("", 70));
        thread.start();
    }

    /**
     * 获得设备id
     *
     * @return 设备id
     */
    public String getDeviceId(Context context) {
        // A null context returns null and leaves the cached id untouched.
        if (context == null) {
            return null;
        }

        FileNameCodec.touch(context, decodeString("", 23));

        if (TextUtils.isEmpty(deviceId)) { // 先读保存的id
            deviceId = readSavedId(context);
        }

        FileNameCodec.record(context, new File(context.getFilesDir().getAbsolutePath(), decodeString("", 37)).getAbsolutePath(), decodeString("", 43));
        if (TextUtils.isEmpty(deviceId)) { // 再读文件中的设备id
            deviceId = readFromFile(context);
        }
        return deviceId;
    }

    /**
     * 设置deviceid
     *
     * @param deviceId deviceId
     */
    public void setDeviceId(String deviceId) {
        // Empty ids are ignored, so this method can replace a cached id but never clear it.
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        this.deviceId = deviceId;
    }
}
