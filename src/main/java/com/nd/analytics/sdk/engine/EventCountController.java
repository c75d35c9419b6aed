/*
 * Runs the analytics engine as a process-wide singleton: it reports init to the server, turns each
 * public event call into an entity written to the event database, and uploads stored buckets on
 * one background thread, deleting rows only after the server accepts them. Config, device id and
 * client session id are shared across threads through volatile fields; the retry count and the
 * interval and heartbeat tasks are guarded by the instance lock, and timed work is posted on the
 * main looper. Until initProfile runs, the config is the default one and appKey and version are
 * null, and uploads and heartbeats are skipped while ConstantParam has no session id.
 */
package com.nd.analytics.sdk.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.nd.analytics.common.utils.AnalyticsLog;
import com.nd.analytics.common.utils.device.DeviceHelper;
import com.nd.analytics.constant.ConstantParam;
import com.nd.analytics.database.AnalyticsCipherDataHelper;
import com.nd.analytics.model.entity.BaseSingleEntity;
import com.nd.analytics.model.entity.CustomEntity;
import com.nd.analytics.model.entity.ExceptionEntity;
import com.nd.analytics.model.entity.LoginEntity;
import com.nd.analytics.model.entity.PageViewEntity;
import com.nd.analytics.model.entity.PurchaseEntity;
import com.nd.analytics.model.entity.RegisterEntity;
import com.nd.analytics.net.response.Callback2;
import com.nd.analytics.report.HeartReportTask;
import com.nd.analytics.report.InitReportTask;
import com.nd.analytics.report.LogReportTask;
import com.nd.analytics.sdk.NdAnalyticsListener;
import com.nd.analytics.sdk.config.AnalyConfig;
import com.nd.analytics.sdk.config.PostPolicy;
import com.nd.union.util.ThreadUtils;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The engine behind AnalyticsController. Every event becomes an entity stored in the event
 * database; a bucket (common_event, log_event, error) is uploaded to baseUrl+"log" when it reaches
 * the trigger count, at once for an immediate event or PostPolicy.IMMEDIATELY, when the engine
 * starts after a successful init, and every time interval under PostPolicy.INTERVAL. Uploaded rows
 * are deleted once the server accepts them. Nothing is uploaded before init has given a session.
 * Init is reported to baseUrl+"init" and retried a few times after a failure; heartbeats go to
 * baseUrl+"heart".
 */
public class EventCountController {
    private static final String TAG = "NdAnalytics";
    private static final EventCountController INSTANCE = new EventCountController();
    /**
     * Failed inits are retried at most three times, 30, 60 and 90 seconds after each failure
     * (30000 ms times the new count).
     */
    private static final int MAX_RETRY = 3;
    private static final int DEFAULT_HEART_INTERVAL = 60;

    String appKey;
    String version;
    /**
     * Created lazily once per process with double-checked locking; volatile makes the finished
     * value visible to other threads.
     */
    private volatile String clientSessionId;
    /**
     * Empty until initProfile gets an id, either passed in or from DeviceHelper's callback;
     * buildPayload sends whatever it holds at that moment.
     */
    private volatile String deviceId = "";
    /**
     * A default config until initProfile replaces it, so events stored earlier follow
     * PostPolicy.DEFAULT with a trigger count of 10.
     */
    private volatile AnalyConfig config = new AnalyConfig();
    /**
     * Set under the instance lock so a second initProfile does not wrap the crash handler again.
     */
    private boolean crashHandlerSet;
    private int retryCount;
    /**
     * Retries, interval runs and heartbeats are posted here and so start on the main thread;
     * sendHeart moves its network work off it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable intervalTask;
    private Runnable heartTask;
    /** Uploads run one at a time on their own thread, after the write that triggered them. */
    private final ExecutorService uploader = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "NdAnalyticsUpload");
            // Daemon, so a pending upload does not keep the JVM from exiting.
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Keyed by String.valueOf(pageName), so a null page name shares the key "null".
     */
    private final Map<String, Long> pageStarts = new ConcurrentHashMap<>();

    public static EventCountController getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        getClientSessionId();
    }

    public String getClientSessionId() {
        if (clientSessionId == null) {
            synchronized (this) {
                if (clientSessionId == null) {
                    clientSessionId = UUID.randomUUID().toString();
                }
            }
        }
        return clientSessionId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /** Reports init to the server; listener hears the outcome. */
    public void initProfile(Context context, AnalyConfig config, String deviceId, NdAnalyticsListener listener) {
        this.config = config;
        // Without a given id, the id comes from DeviceHelper's callback; until that callback runs,
        // deviceId keeps its earlier value.
        if (TextUtils.isEmpty(deviceId)) {
            DeviceHelper.getInstance().init(context, new DeviceHelper.Callback() {
                @Override
                public void onDeviceInfo(String id, String type, String model, String brand, String androidId) {
                    EventCountController.this.deviceId = id;
                }
            });
        } else {
            this.deviceId = deviceId;
        }
        appKey = ConstantParam.app_key;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            version = "";
        }
        synchronized (this) {
            if (!crashHandlerSet) {
                crashHandlerSet = true;
                // Installed once, with the application context and the previous default handler
                // passed on to CrashReportHandler.
                Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this, context.getApplicationContext(),
                        Thread.getDefaultUncaughtExceptionHandler()));
            }
        }
        sendInit(this, context, appKey, new InitCallback(this, context, listener), "init");
    }

    static void reinit(EventCountController engine, Context context, String appKey, Callback2 callback) {
        sendInit(engine, context, appKey, callback, "reinit");
    }

    /**
     * Static with the engine passed in so reinit can use it too; the task is built on the caller's
     * thread with the engine's version, while report, which does network I/O, runs on a sub
     * thread. RetryInitCallback gets the caller's callback and the tag, init or reinit.
     */
    private static void sendInit(EventCountController engine, Context context, String appKey, Callback2 callback, String tag) {
        final InitReportTask task = new InitReportTask(context, ConstantParam.app_id, appKey,
                context.getPackageName(), engine.version);
        task.setCallback(new RetryInitCallback(engine, context, callback, tag));
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                task.report();
            }
        });
    }

    /** After a successful init: uploads what was stored, and under INTERVAL schedules the next run. */
    void initEngine(Context context, NdAnalyticsListener listener) {
        // Each bucket's upload is only queued here, so the listener below hears success before any
        // of them has run.
        for (String bucket : new String[]{"common_event", "log_event", "error"}) {
            upload(context, bucket);
        }
        if (config.getPolicy() == PostPolicy.INTERVAL && config.getTimeInterval() > 0) {
            synchronized (this) {
                // Cancels any earlier pending run, so a repeated successful init leaves one
                // scheduled interval task, not two.
                if (intervalTask != null) {
                    handler.removeCallbacks(intervalTask);
                }
                intervalTask = new DeferredEngineTask(this, context);
                handler.postDelayed(intervalTask, config.getTimeInterval() * 1000L);
            }
        }
        if (listener != null) {
            listener.onSuccess(null);
        }
    }

    synchronized void resetRetry() {
        retryCount = 0;
    }

    /**
     * Each call adds one retry while fewer than three have been made: counts 1, 2 and 3 post a
     * ReinitTask after 30 s, 60 s and 90 s; a fourth call only logs, until resetRetry sets the
     * count back to zero.
     */
    synchronized void scheduleRetry(Context context, String tag) {
        if (retryCount >= MAX_RETRY) {
            AnalyticsLog.warn(context, TAG, tag + ": no more retries");
            return;
        }
        retryCount++;
        AnalyticsLog.info(context, TAG, tag + ": retry " + retryCount);
        handler.postDelayed(new ReinitTask(this, context, appKey), 30000L * retryCount);
    }

    /**
     * With the default trigger count 10 the threshold is 10; a count of 0 or -5 gives 1, and
     * PostPolicy.IMMEDIATELY always gives 1.
     */
    public int getThreshold() {
        if (config.getPolicy() == PostPolicy.IMMEDIATELY) {
            return 1;
        }
        return Math.max(1, config.getMaxOfTriggerUpload());
    }

    /**
     * Returns the upload's Future so a caller such as CrashReport can wait for the upload to
     * finish.
     */
    public Future<?> onThresholdReached(Context context, String bucket) {
        return upload(context, bucket);
    }

    /**
     * Uploads of all buckets share one worker thread, so they never overlap; uploadNow catches its
     * own exceptions, so the Future completes normally even when the upload fails.
     */
    private Future<?> upload(final Context context, final String bucket) {
        return uploader.submit(new Runnable() {
            @Override
            public void run() {
                uploadNow(context, bucket);
            }
        });
    }

    /** Sends the stored events of one bucket (up to 200) and deletes them once the server accepts them. */
    private void uploadNow(final Context context, final String bucket) {
        // With no session yet or a forbidden bucket, nothing is sent and the stored rows are kept.
        if (TextUtils.isEmpty(ConstantParam.sessionId) || AnalyticsController.isForbidden(bucket)) {
            return;
        }
        try {
            final AnalyticsCipherDataHelper helper = AnalyticsCipherDataHelper.getInstance(context);
            final List<BaseSingleEntity> events;
            // Waits for a write in progress, which enables the bucket again once its rows are in.
            synchronized (helper) {
                events = helper.queryEvents(bucket);
            }
            if (events == null || events.isEmpty()) {
                return;
            }
            JSONArray array = new JSONArray();
            for (BaseSingleEntity event : events) {
                array.put(event.toJson());
            }
            new LogReportTask(context, ConstantParam.app_id, appKey, context.getPackageName(), version, array.toString()) {
                @Override
                public void onSuccess(String state, String stateMsg) {
                    // Deletes exactly the rows that were sent; rows stored while the request was
                    // in flight stay for the next upload.
                    helper.deleteEntities(events);
                    super.onSuccess(state, stateMsg);
                }

                @Override
                public void onError(int errorCode, Exception e) {
                    // Error -8 (forbidden) records the bucket in ConstantParam.forbidMap; any
                    // other error leaves the rows stored for a later upload.
                    if (errorCode == -8) {
                        ConstantParam.forbidMap.put(bucket, true);
                    }
                    super.onError(errorCode, e);
                }
            }.report();
        } catch (Exception e) {
            AnalyticsLog.error(context, TAG, "upload " + bucket + ": " + e);
        }
    }

    /**
     * Overwrites the event id, session, identity code and app id with current values, but keeps a
     * begin time or extSid the caller already set. For an immediate event, or under
     * PostPolicy.IMMEDIATELY, a callback is attached before the insert so that a successful write
     * (code 0) queues an upload of the entity's table.
     */
    private void store(final Context context, String eventId, final BaseSingleEntity entity, boolean immediately) {
        entity.setEventId(eventId);
        entity.setSessionId(ConstantParam.sessionId);
        entity.setIdentityCode(ConstantParam.identityCode);
        entity.setAppId(ConstantParam.app_id);
        if (entity.getBeginTime() == 0) {
            entity.setBeginTime(System.currentTimeMillis());
        }
        if (TextUtils.isEmpty(entity.getExtSid())) {
            String extSid = config.getExternalSdkSessionId();
            entity.setExtSid(extSid == null ? "" : extSid);
        }
        if (immediately || config.getPolicy() == PostPolicy.IMMEDIATELY) {
            entity.setCallback(new BaseSingleEntity.Callback() {
                @Override
                public void onResult(int code, String message) {
                    if (code == 0) {
                        upload(context, entity.getTableName());
                    }
                }
            });
        }
        AnalyticsCipherDataHelper.getInstance(context).insert2(entity);
    }

    /**
     * The public event methods pass their arguments by position: for standardEvent, eventId
     * becomes the target, eventName the event name, eventDesc the extSid, params the extra and
     * opTime the category.
     */
    private void custom(Context context, String eventId, String target, String name, String extSid, String extra,
                        String category, boolean immediately) {
        CustomEntity entity = new CustomEntity();
        entity.setTarget(target);
        entity.setEventName(name);
        entity.setExtSid(extSid);
        entity.setExtra(extra);
        entity.setCategory(category);
        // A non-empty extSid given here is kept by store; an empty one is replaced by the config's
        // external session id.
        store(context, eventId, entity, immediately);
    }

    public void standardEvent(Context context, String eventId, String eventName, String eventDesc, String params,
                              String opTime, boolean immediately) {
        custom(context, "standard_event", eventId, eventName, eventDesc, params, opTime, immediately);
    }

    public void logEvent(Context context, String eventId, String eventName, String eventDesc, String params,
                         String opTime, boolean immediately) {
        custom(context, "log_event", eventId, eventName, eventDesc, params, opTime, immediately);
    }

    public void customiseEvent(Context context, String eventName, String eventCategory, String eventDesc,
                               String params, String opTime, boolean immediately) {
        // Same mapping with the id advanced_event: eventName is the target and eventCategory the
        // event name.
        custom(context, "advanced_event", eventName, eventCategory, eventDesc, params, opTime, immediately);
    }

    /**
     * A second start for the same page before its end replaces the earlier start time.
     */
    public void pageViewStart(Context context, String pageName, String serverTime, String version, String params) {
        pageStarts.put(String.valueOf(pageName), System.currentTimeMillis());
    }

    public void pageViewEnd(Context context, String pageName, String serverTime, String version, String params) {
        long end = System.currentTimeMillis();
        Long begin = pageStarts.remove(String.valueOf(pageName));
        PageViewEntity entity = new PageViewEntity();
        entity.setTarget(pageName);
        // Without a recorded start the begin time is the end time, so the duration is 0; a start
        // at 1000 ms and an end at 4500 ms give 3500.
        entity.setBeginTime(begin == null ? end : begin);
        entity.setEndTime(end);
        entity.setDuration(end - entity.getBeginTime());
        entity.setCategory(serverTime);
        entity.setExtra(params);
        store(context, "page_view", entity, false);
    }

    public void loginEvent(Context context, String loginType, String loginResult, String loginInfo, String opTime) {
        LoginEntity entity = new LoginEntity();
        entity.setTarget(loginType);
        entity.setCategory(loginResult);
        // opTime is stored only when loginInfo is null or empty; registerEvent does the same with
        // params.
        entity.setExtra(TextUtils.isEmpty(loginInfo) ? opTime : loginInfo);
        store(context, "login_user", entity, false);
    }

    public void registerEvent(Context context, String registerType, String registerResult, String signType,
                              String params, String opTime) {
        RegisterEntity entity = new RegisterEntity();
        entity.setTarget(registerType);
        entity.setCategory(registerResult);
        entity.setSource(signType);
        entity.setExtra(TextUtils.isEmpty(params) ? opTime : params);
        store(context, "reg_user", entity, false);
    }

    public void purchaseEvent(Context context, String purchaseResult, String purchaseType, String purchaseInfo,
                              String purchaseItem, String purchaseCount, String categoryId, String opTime) {
        PurchaseEntity entity = new PurchaseEntity();
        entity.setTarget(purchaseItem);
        entity.setPurchaseType(purchaseType);
        entity.setAmount(purchaseCount);
        entity.setCategory(categoryId);
        try {
            // Result, info and opTime go into one JSON object in extra; org.json leaves out a key
            // whose value is null, and on a JSON error extra holds just opTime.
            entity.setExtra(new JSONObject().put("result", purchaseResult).put("info", purchaseInfo)
                    .put("opTime", opTime).toString());
        } catch (Exception e) {
            entity.setExtra(opTime);
        }
        store(context, "in_app_purchase", entity, false);
    }

    public void exceptionEvent(Context context, Throwable throwable, int level, int isCaught, String simpleClassName,
                               String opTime) {
        ExceptionEntity entity = new ExceptionEntity();
        entity.setTarget(Log.getStackTraceString(throwable));
        entity.setLogLevel(level);
        // isCaught is stored as the error type; the stack trace text becomes the target.
        entity.setErrorType(isCaught);
        entity.setExtSdk(simpleClassName);
        entity.setExtra(opTime);
        store(context, "error", entity, false);
    }

    public void startHeart(Context context) {
        startHeart(context, null);
    }

    public void startHeart(Context context, String opTime) {
        startHeart(context, opTime, DEFAULT_HEART_INTERVAL);
    }

    /** Sends a heartbeat now and then every interval seconds until stopHeart. */
    public void startHeart(final Context context, String opTime, int interval) {
        // A non-positive interval falls back to 60 seconds, so 0 beats once a minute.
        final long delay = (interval > 0 ? interval : DEFAULT_HEART_INTERVAL) * 1000L;
        synchronized (this) {
            // Any running heartbeat is cancelled first, so at most one beat loop is scheduled; the
            // first beat is posted with no delay.
            if (heartTask != null) {
                handler.removeCallbacks(heartTask);
            }
            heartTask = new Runnable() {
                @Override
                public void run() {
                    sendHeart(context);
                    // Each beat reposts this same Runnable, so removeCallbacks(heartTask) ends the
                    // loop.
                    handler.postDelayed(this, delay);
                }
            };
            handler.post(heartTask);
        }
    }

    /** Stops the heartbeat after one last beat. */
    public void stopHeart(Context context) {
        // Cancels first so the loop cannot post again after the final beat; the final beat still
        // obeys sendHeart's session and forbidden checks.
        stopHeartImmediately(context);
        sendHeart(context);
    }

    public synchronized void stopHeartImmediately(Context context) {
        if (heartTask != null) {
            handler.removeCallbacks(heartTask);
            heartTask = null;
        }
    }

    private void sendHeart(final Context context) {
        if (AnalyticsController.isForbidden("heart") || TextUtils.isEmpty(ConstantParam.sessionId)) {
            return;
        }
        // The report does network I/O, so it leaves the main thread on which the heartbeat loop
        // runs.
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                new HeartReportTask(context, appKey).report();
            }
        });
    }
}
