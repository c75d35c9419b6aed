/*
 * Sends form-encoded POST requests off the main thread and reports the outcome through
 * RequestCallback. postAsync builds the body with getRequestData and hands the network work to
 * ThreadUtils.runOnSubThread. It reads a 200 response fully with dealResponseResult and calls
 * onSuccess with the bytes. Other status codes and IO errors go to onFailed, with a message built
 * from the string resource nd_error_network_error. Both callbacks run on whichever thread
 * performed the request, which is not the main thread when the pool is used.
 */
package com.nd.paysdk.utils;

import android.content.Context;

import com.nd.paysdk.r.Res;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpRequest {

    /**
     * Reads the stream to its end into memory. On an IOException it returns null;
     * the stream is not closed here.
     */
    private static byte[] dealResponseResult(InputStream inputStream) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        try {
            // read returns -1 only at end of stream. Each chunk of up to 1024 bytes is copied by
            // its actual length, so a short read adds no stale buffer bytes.
            while ((len = inputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bos.toByteArray();
    }

    private static String getRequestData(Map<String, String> params) {
        StringBuilder stringBuffer = new StringBuilder();
        if (params != null) {
            // Pairs are joined with "&" in the map's iteration order. Values are percent-encoded
            // as UTF-8 and keys are appended unchanged; for example, {a="x y"} yields "a=x+y".
            boolean first = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (first) {
                    first = false;
                } else {
                    stringBuffer.append("&");
                }
                // A null value makes URLEncoder.encode throw after "key=" has already been
                // appended. The exception is swallowed, so that pair is sent with an empty value.
                try {
                    stringBuffer.append(entry.getKey())
                            .append("=")
                            .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                } catch (Exception e) {
                }

            }
        }
        return stringBuffer.toString();
    }

    public static void postAsync(final Context context, final String urlStr, final Map<String, String> params,
                                 final RequestCallback requestCallback) {
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                String stringBuffer = getRequestData(params);
                byte[] mData = stringBuffer.getBytes();//生成字节数组
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(urlStr);
                    //建立连接
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setUseCaches(false);
                    conn.setRequestProperty("Charset", "UTF-8");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // Content-Length is the byte length of the finished encoded body, which is why
                    // the body is built before the connection opens.
                    conn.setRequestProperty("Content-Length", String.valueOf(mData.length));
                    // The connection waits up to 15 s to connect and up to 30 s for each read. A
                    // timeout surfaces as an IOException and reaches onFailed.
                    conn.setReadTimeout(30000);
                    OutputStream outputStream = conn.getOutputStream();
                    outputStream.write(mData);
                    outputStream.close();

                    int code = conn.getResponseCode();
                    // Only status 200 counts as success. Any other code, including other 2xx
                    // codes, is reported through onFailed with the code as the message argument.
                    if (code == 200) {
                        InputStream inputStream = conn.getInputStream();
                        // 处理服务器的响应结果
                        byte[] result = dealResponseResult(inputStream);
                        inputStream.close();
                        if (result == null) {
                            // A null body means the read failed, and throwing here routes it to
                            // the same onFailed path as other IO errors.
                            throw new IOException("response body incomplete");
                        }
                        requestCallback.onSuccess(result);
                    }else{
                        requestCallback.onFailed(context.getApplicationContext().getString(Res.string.nd_error_network_error, String.valueOf(code)));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    requestCallback.onFailed(context.getApplicationContext().getString(Res.string.nd_error_network_error, e.getMessage()));
                } finally {
                    if (conn != null) {
                        // disconnect runs on every path, including after a callback has already
                        // been called.
                        conn.disconnect();
                    }
                }
            }
        });

    }

    public interface RequestCallback {
        void onSuccess(byte[] result);
        void onFailed(String errorMsg);
    }
}
