package com.nd.net.stetho;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 流拷贝
 */
class Streams {

    /**
     * Copies everything from in to out through the buffer; returns the byte count.
     */
    static int copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            total += n;
        }
        return total;
    }
}
