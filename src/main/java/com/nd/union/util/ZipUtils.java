/*
 * Inflates zlib-compressed bytes into a byte array or a String. Output is collected 1024 bytes at
 * a time until the Inflater reports the stream finished; any failure yields an empty array, which
 * unZipByteToString turns into "".
 */
package com.nd.union.util;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class ZipUtils {

    public static byte[] unZipByte(byte bt[]) {
        byte[] b = new byte[0];
        Inflater decompresser = new Inflater();

        decompresser.setInput(bt);
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream(1)) {
            byte[] buf = new byte[1024];
            while (!decompresser.finished()) {
                int i = decompresser.inflate(buf);
                // Without this check truncated input would loop forever, since inflate keeps
                // returning 0 while it waits for more input or a preset dictionary.
                if (i == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                    throw new DataFormatException("Incomplete compressed data");
                }
                bos.write(buf, 0, i);
            }
            b = bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // end frees the Inflater's native memory whether inflation succeeded or failed.
            decompresser.end();
        }
        return b;
    }

    public static String unZipByteToString(byte bt[]) {
        byte[] bytes = unZipByte(bt);
        if (bytes.length == 0) {
            return "";
        } else {
            // The bytes are decoded with the platform default charset.
            return new String(bytes);
        }
    }
}
