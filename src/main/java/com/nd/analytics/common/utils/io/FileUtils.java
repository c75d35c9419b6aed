/*
 * Reads and writes whole files as UTF-8 text; writeFile creates any missing parent folders first
 * and overwrites existing content.
 */
package com.nd.analytics.common.utils.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Whole-file text reads and writes for SpSecuredModel; a failed read gives "", a failed write throws.
 */
public class FileUtils {
    public static File getFile(String path) {
        return new File(path);
    }

    public static String readFile(File file) {
        try {
            // A missing file, a directory or a null file all give "" without an exception.
            if (file != null && file.isFile()) {
                return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void writeFile(File file, String text) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // try-with-resources closes the stream even when the write fails.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
