// Stand-in for the Alibaba Cloud OSS Android client (an AAR not served here): only the members the
// project calls. It PUTs the object over HTTP to the endpoint the STS token names, signed with the token.
package com.alibaba.sdk.android.oss;

import android.content.Context;
import android.util.Base64;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Uploads the file with one HTTP PUT to endpoint/bucket/key, signing the request with HMAC-SHA1
 * over the STS token. The Context argument is ignored, and asyncPutObject returns nothing, whereas
 * the Alibaba OSS SDK's asyncPutObject returns an OSSAsyncTask that can be cancelled or waited on.
 */
public class OSSClient implements OSS {
    private static final String CONTENT_TYPE = "application/octet-stream";
    private final String endpoint;
    private final OSSStsTokenCredentialProvider credentials;
    private final ClientConfiguration conf;

    public OSSClient(Context context, String endpoint, OSSStsTokenCredentialProvider credentialProvider, ClientConfiguration conf) {
        this.endpoint = endpoint.endsWith("/") ? endpoint.substring(0, endpoint.length() - 1) : endpoint;
        this.credentials = credentialProvider;
        this.conf = conf == null ? new ClientConfiguration() : conf;
    }

    @Override
    public String presignPublicObjectURL(String bucketName, String objectKey) {
        return endpoint + "/" + bucketName + "/" + objectKey;
    }

    @Override
    public void asyncPutObject(final PutObjectRequest request, final OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        Thread thread = new Thread(() -> {
            IOException last = null;
            for (int attempt = 0; attempt <= conf.maxErrorRetry; attempt++) {
                try {
                    put(request, callback);
                    return;
                } catch (IOException e) {
                    last = e;
                }
            }
            callback.onFailure(request, new ClientException(String.valueOf(last), last), null);
        }, "oss-put");
        thread.start();
    }

    private void put(PutObjectRequest request, OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) throws IOException {
        byte[] data;
        try {
            data = Files.readAllBytes(new File(request.getUploadFilePath()).toPath());
        } catch (IOException e) {
            callback.onFailure(request, new ClientException("cannot read " + request.getUploadFilePath(), e), null);
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = format.format(new Date());
        String toSign = "PUT\n\n" + CONTENT_TYPE + "\n" + date + "\nx-oss-security-token:" + credentials.securityToken
                + "\n/" + request.getBucketName() + "/" + request.getObjectKey();
        HttpURLConnection c = (HttpURLConnection) new URL(presignPublicObjectURL(request.getBucketName(), request.getObjectKey())).openConnection();
        c.setConnectTimeout(conf.connectionTimeout);
        c.setReadTimeout(conf.socketTimeout);
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", CONTENT_TYPE);
        c.setRequestProperty("Date", date);
        c.setRequestProperty("x-oss-security-token", credentials.securityToken);
        c.setRequestProperty("Authorization", "OSS " + credentials.accessKeyId + ":" + sign(credentials.secretKeyId, toSign));
        try (OutputStream out = c.getOutputStream()) {
            out.write(data);
        }
        int status = c.getResponseCode();
        String requestId = c.getHeaderField("x-oss-request-id");
        if (status == 200) {
            callback.onSuccess(request, new PutObjectResult(requestId));
            return;
        }
        String raw = read(c.getErrorStream());
        Matcher m = Pattern.compile("<Code>(.*?)</Code>").matcher(raw);
        String code = m.find() ? m.group(1) : String.valueOf(status);
        callback.onFailure(request, null, new ServiceException(status, code, code, requestId, raw));
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream s = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            s.transferTo(out);
            return out.toString("UTF-8");
        }
    }

    private static String sign(String secret, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
