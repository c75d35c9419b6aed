package com.nd.analytics.report;

import android.content.Context;
import android.util.Log;

import com.nd.analytics.common.utils.AnalyticsLog;
import com.nd.analytics.constant.ConstantParam;
import com.nd.analytics.database.AnalyticsCipherDataHelper;
import com.nd.analytics.model.entity.ExceptionEntity;
import com.nd.analytics.sdk.engine.EventCountController;

/**
 * An uncaught exception as an "error" event: stored, then the error bucket is uploaded at once.
 * report() does this on its own thread (where the write runs inline) and waits for it (at most a
 * few seconds), as the process is about to end.
 */
public class CrashReport {
    private final Context context;
    private final ExceptionEntity entity = new ExceptionEntity();

    public CrashReport(Context context, Throwable throwable, int logLevel, int errorType, String appKey,
                       String extSdk, String versionName) {
        this.context = context;
        entity.setEventId("error");
        entity.setTarget(Log.getStackTraceString(throwable));
        entity.setLogLevel(logLevel);
        entity.setErrorType(errorType);
        entity.setExtSdk(extSdk);
        entity.setAppKey(appKey);
        entity.setAppId(ConstantParam.app_id);
        entity.setVersionName(versionName);
        entity.setSessionId(ConstantParam.sessionId);
        entity.setIdentityCode(ConstantParam.identityCode);
        entity.setBeginTime(System.currentTimeMillis());
    }

    public void report() {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                AnalyticsCipherDataHelper.getInstance(context).insert2(entity);
                try {
                    EventCountController.getInstance().onThresholdReached(context, "error").get();
                } catch (Exception e) {
                    AnalyticsLog.warn(context, "NdAnalytics", "crash upload: " + e);
                }
            }
        }, "NdAnalyticsCrash");
        worker.start();
        try {
            worker.join(5000);
        } catch (InterruptedException e) {
            AnalyticsLog.warn(context, "NdAnalytics", "crash report interrupted");
        }
    }
}
