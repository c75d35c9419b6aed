// Stand-in for the channel reader library (not served as a jar here): reads the channel a packager
// wrote as the APK's zip comment. The app's APK here (if any) carries none, so the answer is null.
package com.leon.channel.helper;

import android.content.Context;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

public final class ChannelReaderUtil {
    private ChannelReaderUtil() {
    }

    public static String getChannel(Context context) {
        String apk = context.getApplicationInfo() == null ? null : context.getApplicationInfo().sourceDir;
        if (apk == null || !new File(apk).isFile()) {
            return null;
        }
        try (RandomAccessFile f = new RandomAccessFile(apk, "r")) {
            long length = f.length();
            // End of central directory: signature 0x06054b50, comment length at +20, comment at +22.
            for (long pos = length - 22; pos >= Math.max(0, length - 22 - 0xFFFF); pos--) {
                f.seek(pos);
                if (Integer.reverseBytes(f.readInt()) == 0x06054b50) {
                    f.seek(pos + 20);
                    int commentLength = Short.reverseBytes(f.readShort()) & 0xFFFF;
                    if (commentLength == 0 || pos + 22 + commentLength != length) {
                        return null;
                    }
                    byte[] comment = new byte[commentLength];
                    f.readFully(comment);
                    return new String(comment, StandardCharsets.UTF_8).trim();
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
