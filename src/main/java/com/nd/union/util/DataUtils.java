/*
 * Small HTTP helpers: building a form-encoded body from a map, reading a response stream into a
 * string, and URL-encoding raw bytes.
 */
package com.nd.union.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Map;

public class DataUtils {

    /**
     * Only values are URL-encoded as UTF-8; keys are written as given. Pairs are joined by "&" in
     * map iteration order, so {"a":"x y","b":"1"} gives "a=x+y&b=1", and an empty map gives "".
     */
    public static String parseRequestForm(Map<String, String> params) {
        StringBuilder data = new StringBuilder();
        boolean first = true;

        for (Map.Entry<String, String> param : params.entrySet()) {
            if (first) {
                first = false;
            } else {
                data.append("&");
            }

            try {
                // "key=" is appended before the value is encoded. If encoding throws, that pair
                // stays in the output with an empty value.
                data.append(param.getKey()).append("=").append(URLEncoder.encode(param.getValue(), "UTF-8"));
            } catch (Exception e) {
            }
        }

        return data.toString();
    }

    /**
     * Reads the stream in 1024-byte chunks until end of stream and decodes the bytes with the
     * platform default charset. On a read error it returns whatever was read before the failure.
     */
    public static String parseResponse(InputStream is) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        try {
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new String(baos.toByteArray());
    }

    /**
     * Empty input gives "". Otherwise the bytes are decoded as UTF-8 and then URL-encoded, so a
     * space becomes "+" and invalid byte sequences become replacement characters before encoding.
     */
    public static String toURLEncoded(byte[] bytes) {
        if (bytes.length == 0) {
            return "";
        }

        try {
            return URLEncoder.encode(new String(bytes, "UTF-8"), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

}
