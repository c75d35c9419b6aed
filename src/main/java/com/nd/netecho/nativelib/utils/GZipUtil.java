/*
 * Compresses the UTF-8 bytes of a string into a gzip byte array held in memory.
 */
package com.nd.netecho.nativelib.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

public class GZipUtil {

    public static byte[] compressToBytes(String data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(data.getBytes(StandardCharsets.UTF_8));
        }
        // Read only after the try block has closed the gzip stream, because closing is what writes
        // the gzip trailer.
        return out.toByteArray();
    }
}
