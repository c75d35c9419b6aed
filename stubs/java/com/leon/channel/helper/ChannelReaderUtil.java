package com.leon.channel.helper;

import android.content.Context;

import java.util.zip.ZipFile;

/**
 * Stand-in for the channel reader: the channel a packager wrote into the installed APK, taken from
 * the APK's zip comment; null when there is none (or no APK file, as under a test host).
 */
public final class ChannelReaderUtil {
    private ChannelReaderUtil() {
    }

    public static String getChannel(Context context) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            String comment = apk.getComment();
            return comment == null || comment.trim().isEmpty() ? null : comment.trim();
        } catch (Exception e) {
            return null;
        }
    }
}
