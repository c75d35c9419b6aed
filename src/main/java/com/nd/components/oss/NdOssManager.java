/*
 * Uploads a directory of log files to OSS. uploadLog checks the directory and picks the files,
 * then asks the registered OssTokenRequest for temporary credentials. updateOSS builds a client
 * and gives the caller a presigned URL at once, before anything is sent. It then compresses the
 * logs through ZipUtils, and doUploadOss puts the zip asynchronously. The uploadIng flag and
 * s_logUrl are shared across these callbacks, so a second call made during an upload only gets the
 * current URL back. setRequest must be called before uploadLog, or the call fails with "request is
 * null".
 */
package com.nd.components.oss;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.nd.components.oss.analytics.AnalyticsReporter;
import com.nd.components.oss.util.ZipUtils;

import java.io.File;

import org.json.JSONObject;

public class NdOssManager {
    /**
     * Token source set through setRequest; while it is null, uploadLog reports FAIL without
     * uploading.
     */
    private OssTokenRequest request;
    /**
     * Presigned URL of the current upload. It is set in updateOSS before compression starts, reset
     * to "" when the put succeeds or fails, and handed to callers who arrive while uploadIng is
     * set.
     */
    private String s_logUrl;
    /**
     * Guards against overlapping uploads. It is set at the start of uploadLog and cleared on each
     * early return, on token failure, on compression failure and when the put completes.
     */
    private boolean uploadIng = false;

    /**
     * Volatile so that the double-checked locking in getInstance never exposes a partly
     * constructed instance to another thread.
     */
    private static volatile NdOssManager instance = null;

    public static NdOssManager getInstance() {
        if (instance == null) {
            synchronized (NdOssManager.class) {
                if (instance == null) {
                    instance = new NdOssManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds a client from the STS triple with 15 s connect and socket timeouts, at most 5
     * concurrent requests and 2 retries, and passes the application context rather than the given
     * one.
     */
    private OSS getOss(Context context, String endpoint, String accessKeyId, String accessKeySecret, String securityToken) {
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
        Context appContext = context.getApplicationContext();
        return new OSSClient(appContext, endpoint, credentialProvider, conf);
    }

    /**
     * The token fields are used as follows: ed is the endpoint, aki and aks the key pair, st the
     * security token, bn the bucket and dl the object key.
     */
    private void updateOSS(final Context context, final TokenResult tokenResult, final String logDir, final File[] listFiles, final int releaseSize, final OnUpload onUpload) {
        OSS oss = getOss(context, tokenResult.ed, tokenResult.aki, tokenResult.aks, tokenResult.st);
        String objectKey = tokenResult.dl;
        // The zip at this path is written later by compressLogs, and put is only sent from its
        // onSuccess.
        String uploadFilePath = ZipUtils.getLogZipFile(context).getAbsolutePath();
        PutObjectRequest put = new PutObjectRequest(tokenResult.bn, objectKey, uploadFilePath);
        // The caller is told SUCCESS here, before compression or upload, so later failures reach
        // analytics but never onUpload.
        if (onUpload != null) {
            try {
                // A presign exception is swallowed, and s_logUrl keeps its previous value (null on
                // first use, "" after an earlier upload), which is what the callback then
                // receives.
                s_logUrl = oss.presignPublicObjectURL(tokenResult.bn, objectKey);
                Log.d("OSSUpload", "s_logUrl:" + s_logUrl);
            } catch (Exception e) {
            }
            Log.d("OSSUpload", "callback s_logUrl2:" + s_logUrl);
            onUpload.callback(StateCode.SUCCESS, s_logUrl, null);
        }

        AnalyticsReporter.reportEvent(context, "sdk_return_client_log_url_after_oss", "上传OSS-返回客户端日志URL", "{\"logUrl\":\"" + s_logUrl + "\"}", "客户端日志", false);

        compressLogs(context, logDir, listFiles, releaseSize, oss, put);
    }

    /**
     * Elapsed time is measured from this call to the compress outcome. On failure, uploadIng is
     * cleared; on success, it stays set until doUploadOss finishes.
     */
    public synchronized void compressLogs(final Context context, String logDir, File[] listFiles, int releaseSize, final OSS oss, final PutObjectRequest put) {
        final long startTime = System.currentTimeMillis();
        ZipUtils.compressLogs(context, logDir, listFiles, releaseSize, new OnCompress() {
            @Override
            public void onFail(String msg) {
                final long times = System.currentTimeMillis() - startTime;
                // A null message becomes "" so the JSON reads "errorMsg":"" rather than
                // "errorMsg":"null".
                String err = TextUtils.isEmpty(msg) ? "" : msg;
                AnalyticsReporter.reportEvent(context, "sdk_client_log_compress_fail", "客户端日志压缩失败", "{\"times\":" + times + ",\"errorMsg\":\"" + err + "\"}", "客户端日志", false);
                uploadIng = false;
            }

            @Override
            public void onSuccess(File file) {
                long times = System.currentTimeMillis() - startTime;
                Log.e("OSSUpload", "compressLogs times:" + times);
                AnalyticsReporter.reportEvent(context, "sdk_client_log_compress_success", "客户端日志压缩成功", "{\"times\":" + times + "}", "客户端日志", false);
                doUploadOss(context, oss, put);
            }
        });
    }

    public void setRequest(OssTokenRequest request) {
        this.request = request;
    }

    /**
     * Sends the zip asynchronously. Both outcomes report the elapsed time and URL to analytics,
     * then clear s_logUrl and uploadIng so the next uploadLog starts fresh.
     */
    private void doUploadOss(final Context context, OSS oss, PutObjectRequest put) {
        final long startTime = System.currentTimeMillis();
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
                Log.d("OSSUpload", "UploadSuccess");
                long times = System.currentTimeMillis() - startTime;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("times", times);
                    jsonObject.put("logUrl", s_logUrl);
                    // requestId is added only when a result object is present.
                    if (putObjectResult != null) {
                        jsonObject.put("requestId", putObjectResult.getRequestId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.e("OSSUpload", "updateOSS times:" + times);
                AnalyticsReporter.reportEvent(context, "sdk_client_log_upload_oss_success", "客户端日志上传OSS成功", jsonObject.toString(), "客户端日志", false);
                s_logUrl = "";
                uploadIng = false;
            }

            // Either exception may be null. For example, a network error yields only clientMsg,
            // while a service error yields errorCode, requestId, errorRawMsg and errorMsg. Each
            // field is added only when it is non-empty.
            @Override
            public void onFailure(PutObjectRequest putObjectRequest, ClientException e, ServiceException e2) {
                // 请求异常
                String clientMsg = "";
                if (e != null) {
                    // 本地异常如网络异常等
                    e.printStackTrace();
                    clientMsg = e.getMessage();
                }
                long times = System.currentTimeMillis() - startTime;
                String errorCode = "";
                String requestId = "";
                String rawMessage = "";
                String errorMsg = "";
                if (e2 != null) {
                    // 服务异常
                    e2.printStackTrace();
                    Log.e("ErrorCode", e2.getErrorCode());
                    // 错误码
                    errorCode = e2.getErrorCode();
                    // 请求的ID
                    requestId = e2.getRequestId();
                    // 原始错误信息
                    rawMessage = e2.getRawMessage();
                    // 错误信息
                    errorMsg = e2.getMessage();
                    Log.e("RawMessage", e2.getRawMessage());
                }

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("times", times);
                    jsonObject.put("logUrl", s_logUrl);
                    if (!TextUtils.isEmpty(clientMsg)) {
                        jsonObject.put("clientMsg", clientMsg);
                    }
                    if (!TextUtils.isEmpty(errorCode)) {
                        jsonObject.put("errorCode", errorCode);
                    }
                    if (!TextUtils.isEmpty(requestId)) {
                        jsonObject.put("requestId", requestId);
                    }
                    if (!TextUtils.isEmpty(rawMessage)) {
                        jsonObject.put("errorRawMsg", rawMessage);
                    }
                    if (!TextUtils.isEmpty(errorMsg)) {
                        jsonObject.put("errorMsg", errorMsg);
                    }
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
                Log.e("OSSUpload", "fail:" + jsonObject.toString());
                AnalyticsReporter.reportEvent(context, "sdk_client_log_upload_oss_fail", "客户端日志上传OSS失败", jsonObject.toString(), "客户端日志", false);
                s_logUrl = "";
                uploadIng = false;
            }
        });
    }

    /**
     * Synchronized, so the check-and-set of uploadIng is atomic between callers. The token
     * request, compression and upload then complete outside this lock, in their own callbacks.
     */
    public synchronized void uploadLog(final Context context, final String logDir, String suffix, final int releaseSize, final OnUpload callback) {
        // An upload is already running, so no second one starts. The caller gets SUCCESS with the
        // current URL, or "" if none has been presigned yet.
        if (uploadIng) {
            AnalyticsReporter.reportEvent(context, "sdk_upload_client_log", "上传客户端日志", "{\"logPath\":\"" + logDir + "\"}", "客户端日志", false);
            if (callback != null) {
                Log.d("OSSUpload", "callback s_logUrl:" + s_logUrl);
                String url = s_logUrl;
                if (url == null) {
                    url = "";
                }
                callback.callback(StateCode.SUCCESS, url, null);
            }
            AnalyticsReporter.reportEvent(context, "sdk_return_client_log_url", "返回客户端日志URL", "{\"logUrl\":\"" + s_logUrl + "\"}", "客户端日志", false);
            return;
        }

        // This is set before validation, which is why every early return below must clear it
        // again.
        uploadIng = true;
        final File file = new File(logDir);
        if (!file.exists() || !file.isDirectory()) {
            if (callback != null) {
                callback.callback(StateCode.FAIL, "", "log dir is no exists");
            }
            uploadIng = false;
            return;
        }

        // Only files matching suffix are taken. A null or empty list is treated as a missing log
        // directory and reported as FAIL.
        final File[] listFiles = ZipUtils.listFilesToCompress(file, suffix);
        if (listFiles == null || listFiles.length <= 0) {
            if (callback != null) {
                callback.callback(StateCode.FAIL, "", "log dir is null");
            }
            uploadIng = false;
            return;
        }

        if (request != null) {
            AnalyticsReporter.reportEvent(context, "sdk_upload_client_log", "上传客户端日志", "{\"logPath\":\"" + logDir + "\"}", "客户端日志", false);
            request.onRequest(new OssTokenResponseCallback() {
                @Override
                public void onResponse(int state, int errorCode, TokenResult tokenResult, String msg) {
                    // Proceeding needs both SUCCESS and a non-null tokenResult; otherwise, the
                    // caller gets FAIL with the provider's msg.
                    if (state == StateCode.SUCCESS && tokenResult != null) {
                        AnalyticsReporter.reportEvent(context, "sdk_req_oss_token_success", "获取OSS的token成功", "{}", "客户端日志", false);
                        updateOSS(context, tokenResult, logDir, listFiles, releaseSize, callback);
                    } else {
                        if (callback != null) {
                            callback.callback(StateCode.FAIL, "", msg);
                        }
                        AnalyticsReporter.reportEvent(context, "sdk_req_oss_token_fail", "获取OSS的token失败", "{\"errorCode\":" + errorCode + ",\"errorMsg\":\"" + msg + "\"}", "客户端日志", false);
                        uploadIng = false;
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.callback(StateCode.FAIL, "", "request is null");
            }
            uploadIng = false;
        }
    }
}
