/*
 * Reads a whole file into a UTF-8 string, turning every read failure into null plus an error log.
 */
package com.nd.union.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * Reads the whole file as UTF-8 text; null when it cannot be read.
     */
    public static String readFile(File file) {
        // A null, missing or directory path returns null without any log line; only failures while
        // reading are logged.
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Bytes are gathered in 4096-byte chunks and decoded only once at the end, so a
            // multi-byte UTF-8 character split across two chunks still decodes correctly.
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            LogUtils.e("readFile:" + file + " error:" + e.getMessage());
            return null;
        } finally {
            // The stream is closed on both the success and failure paths; an error while closing
            // is ignored because the text is already built.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignore) {
                }
            }
        }
    }
}
