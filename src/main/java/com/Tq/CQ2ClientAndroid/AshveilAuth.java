/*
 * Builds and sends an account login or email-registration request over HTTPS. endpoint reads a
 * base URL from a stream and picks the path, form builds the urlencoded body, open sets up a POST
 * connection for that body's length, and exchange sends the body and reads a one-line reply. The
 * length passed to open must be the length of the array later given to exchange.
 */
package com.Tq.CQ2ClientAndroid;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class AshveilAuth {
    private AshveilAuth() { }

    public static URL endpoint(InputStream source, boolean registration) throws IOException {
        String value;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(source, "UTF-8"))) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < 512; i++) {
                int read = reader.read();
                if (read == -1 || read == '\n') break;
                builder.append((char) read);
            }
            value = builder.toString().trim();
        }
        // Text that is not a URL throws MalformedURLException, which is itself an IOException.
        URL configured = new URL(value);
        if (!"https".equals(configured.getProtocol()) || configured.getHost().isEmpty()
                || configured.getUserInfo() != null || configured.getQuery() != null
                || configured.getRef() != null
                || (!configured.getPath().isEmpty() && !"/".equals(configured.getPath()))
                || (configured.getPort() != -1 && configured.getPort() != 443))
            throw new IOException("Invalid authentication endpoint");
        return new URL(configured, registration ? "/v2/register-email" : "/v2/login");
    }

    /**
     * Produces a=…&p=…, plus &e=… only for registration. URLEncoder escapes & and = and turns
     * spaces into +. A body longer than 2048 bytes after encoding is refused.
     */
    public static byte[] form(String account, String password, String email, boolean registration)
            throws IOException {
        StringBuilder builder = new StringBuilder();
        builder.append("a=").append(URLEncoder.encode(account, "UTF-8"));
        builder.append("&p=").append(URLEncoder.encode(password, "UTF-8"));
        if (registration) builder.append("&e=").append(URLEncoder.encode(email, "UTF-8"));
        byte[] payload = builder.toString().getBytes("UTF-8");
        if (payload.length > 2048) throw new IOException("Account request is too large");
        return payload;
    }

    /**
     * Redirects are not followed, so a 3xx reply reaches exchange as a non-200 code. Fixed-length
     * streaming requires exactly payloadLength bytes to be written.
     */
    public static HttpURLConnection open(URL endpoint, int payloadLength) throws IOException {
        if (!"https".equals(endpoint.getProtocol())) throw new IOException("HTTPS is required");
        HttpURLConnection connection = (HttpURLConnection) endpoint.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setInstanceFollowRedirects(false);
        connection.setUseCaches(false);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setFixedLengthStreamingMode(payloadLength);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        connection.setRequestProperty("Accept", "text/plain");
        return connection;
    }

    /**
     * Any status other than 200 throws RefusedResponse, so callers can tell a refusal apart from
     * other IOExceptions. The reply may hold up to 256 characters before a newline or the end of
     * the stream; a 257th character without a terminator throws.
     */
    public static String exchange(HttpURLConnection connection, byte[] payload) throws IOException {
        try (OutputStream output = connection.getOutputStream()) { output.write(payload); }
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            throw new RefusedResponse();
        try (InputStreamReader input = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i <= 256; i++) {
                int read = input.read();
                if (read == -1 || read == '\n') return builder.toString().trim();
                builder.append((char) read);
            }
        }
        throw new IOException("Invalid account response");
    }

    static final class RefusedResponse extends IOException {
        RefusedResponse() { super("Account request refused"); }
    }
}
