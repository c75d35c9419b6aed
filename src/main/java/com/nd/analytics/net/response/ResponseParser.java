/*
 * Base for parsing server responses and reporting them to one listener; subclasses supply the URL,
 * request body and optional checks. parse reads status and statusMsg from the JSON payload.
 * SUCCESS runs onBeforeNotify and then the MD5 check, FORBID reports -8, and any other status
 * reports -7.
 */
package com.nd.analytics.net.response;

import com.nd.analytics.net.http.json.JsonPayload;

import java.util.HashMap;

/**
 * 【说明】
 *      解析响应结果的基类
 */
public abstract class ResponseParser {

    protected JsonPayload data;
    protected String status;
    protected String statusMessage;

    private Callback2 listener;

    public void setListener(Callback2 listener) {
        this.listener = listener;
    }

    public void parse(byte[] responseData) {
        data = new JsonPayload(responseData);
        status = data.getString("status");
        statusMessage = data.getString("statusMsg");

        // A missing status is null, which fails both equals checks and reports -7 with text such
        // as "null#...".
        if ("SUCCESS".equals(status)) {
            // Runs before the MD5 check, so a subclass can read fields from data first.
            onBeforeNotify();

            if (isMd5Valid()) {
                if (listener != null) {
                    listener.onSuccess(status, statusMessage);
                }
            } else {
                //上传结果数据md5验证不通过
                if (listener != null) {
                    listener.onError(-4, new Exception("MD5 Invalid"));
                }
            }
        } else if ("FORBID".equals(status)) {
            //被服务器禁止
            if (listener != null) {
                listener.onError(-8, new Exception("SERVER FORBID"));
            }
        } else {
            //其他状态码走error分支
            if (listener != null) {
                listener.onError(-7, new Exception(status + "#" + statusMessage));
            }
        }
    }

    /**
     * 将指定的错误类型和异常转交给listener
     */
    public void notifyError(int type, Exception e) {
        if (listener != null) {
            listener.onError(type, e);
        }
    }

    protected void onBeforeNotify() {
    }

    protected boolean isMd5Valid() {
        //子类可重载校验算法
        return true;
    }

    public abstract String getUrl();

    public abstract byte[] buildRequestBody();

    public HashMap<String, Object> getExtraParams() {
        return null;
    }
}
