/*
 * Keeps analytics events in one table of an SQLCipher-encrypted database and moves them between
 * entity objects and rows. A single shared helper is built by getInstance, which tries the stored
 * database name, then the same name with a migration hook, then a new name saved to preferences.
 * Writes are queued as PendingEvent items in pendingQueue and drained by one FlushTask at a time.
 * insertEntity turns each entity into a row with its type-specific fields as JSON and checks the
 * row count of its event group against EventCountController's threshold. queryEvents reads rows
 * back as entities in batches of 200, and deleteEntities removes them by record id. Database work
 * runs while holding this helper's monitor.
 */
package com.nd.analytics.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.nd.analytics.common.utils.AnalyticsLog;
import com.nd.analytics.common.utils.SPSecuredUtils;
import com.nd.union.util.ThreadUtils;
import com.nd.analytics.constant.ConstantParam;
import com.nd.analytics.model.entity.AnalyticsEntity;
import com.nd.analytics.model.entity.BaseSingleEntity;
import com.nd.analytics.model.entity.CustomEntity;
import com.nd.analytics.model.entity.ExceptionEntity;
import com.nd.analytics.model.entity.LoginEntity;
import com.nd.analytics.model.entity.PageViewEntity;
import com.nd.analytics.model.entity.PurchaseEntity;
import com.nd.analytics.model.entity.RegisterEntity;
import com.nd.analytics.sdk.engine.EventCountController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import net.zetetic.database.sqlcipher.SQLiteDatabaseHook;
import net.zetetic.database.sqlcipher.SQLiteOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton SQLiteOpenHelper at schema version 4; every constructor is private, so getInstance is
 * the only way to get one.
 */
public class AnalyticsCipherDataHelper extends SQLiteOpenHelper {
    /**
     * Assigned once inside getInstance while holding the class lock; the fast path reads it
     * without the lock.
     */
    private static AnalyticsCipherDataHelper instance;
    Context context;
    /**
     * Built on first use by getCipherKey and reused after that.
     */
    private static String cipherKey;
    /**
     * Characters the database passphrase is made from; getCipherKey turns them into a String once.
     */
    private static final char[] cipherKeyChars = {
            'Y', 'O', 'U', 'R', '_', 'D', 'B', '_', 'K', 'E', 'Y'
    };

    /**
     * Ensures the native sqlcipher library is loaded once per process; loadNativeLibs and
     * getInstance both read and set it while holding the class lock.
     */
    private static boolean libLoaded = false;

    /**
     * Synchronized so two threads can't build the key at the same time; after the first call the
     * cached String is returned.
     */
    private synchronized static String getCipherKey() {
        if (!TextUtils.isEmpty(cipherKey)) {
            return cipherKey;
        }

        cipherKey = new String(cipherKeyChars);
        return cipherKey;
    }

    /**
     * Column order matters: createTable, insertEntity and queryEntities all look columns up by
     * index, so reordering this list changes which value goes to which column. The id column is
     * not in the list.
     */
    private static final List<String> columnNames = new ArrayList();

    static {
        columnNames.add("session_id");
        columnNames.add("event_id");
        columnNames.add("identity_code");
        columnNames.add("target");
        columnNames.add("extra");
        columnNames.add("begin_time");
        columnNames.add("end_time");
        columnNames.add("category");
        columnNames.add("extra_new");
    }

    /**
     * Opens at version 4 with no hook; a file with an older version goes through onUpgrade.
     */
    private AnalyticsCipherDataHelper(Context context, String name, String password) {
        this(context, name, password, null, 4, null);
    }

    private AnalyticsCipherDataHelper(Context context, String name, String password, SQLiteDatabase.CursorFactory factory, int version, SQLiteDatabaseHook hook) {
        // No file is opened here; SQLiteOpenHelper opens it on the first getReadableDatabase or
        // getWritableDatabase call, which is also when onCreate or onUpgrade run.
        super(context, name, password, factory, version, 0, null, hook, false);
        this.context = context;
    }

    /**
     * Same as the two-argument form but with a hook; getInstance uses it for its second open
     * attempt.
     */
    private AnalyticsCipherDataHelper(Context context, String name, String password, SQLiteDatabaseHook hook) {
        this(context, name, password, null, 4, hook);
    }

    /**
     * Shares libLoaded and the class lock with getInstance, so whichever runs first loads the
     * library and the other skips it.
     */
    public void loadNativeLibs() {
        synchronized (AnalyticsCipherDataHelper.class) {
            if (!libLoaded) {
                System.loadLibrary("sqlcipher");
                AnalyticsLog.info(context, "NdAnalytics", "SQLiteDatabase.loadLibs init");
                libLoaded = true;
            }
        }
    }

    /**
     * Double-checked creation with a fallback chain. With the default name "AnalyticsCipherDB": if
     * the first open throws, the same file is opened again with a CipherMigrationHook; if that
     * also fails, a helper for "AnalyticsCipherDB_V2" is used instead and that name is saved, so
     * later launches open V2 straight away.
     */
    public static AnalyticsCipherDataHelper getInstance(Context context){
        if (instance == null){
            synchronized (AnalyticsCipherDataHelper.class){
                AnalyticsCipherDataHelper helperV1 = null;
                // The native library has to be loaded before any helper tries to open the
                // encrypted file.
                if (!libLoaded) {
                    System.loadLibrary("sqlcipher");
                    AnalyticsLog.info(context, "NdAnalytics", "AnalyticsCipherDataHelper.getInstance SQLiteDatabase.loadLibs");
                    libLoaded = true;
                }

                if (instance == null){
                    SQLiteDatabase db = null;
                    // Falls back to "AnalyticsCipherDB" when no name is stored; after a fallback
                    // it returns "AnalyticsCipherDB_V2".
                    String dbName = SPSecuredUtils.getString(context, "nd_analytics_shared", "db_name", "AnalyticsCipherDB", false);
                    Log.d("NdAnalytics", "AnalyticsCipherDataHelper dbName:" + dbName);
                    helperV1 = new AnalyticsCipherDataHelper(context, dbName, getCipherKey());
                    try {
                        // Forces the real open, and with it onCreate or onUpgrade, so a key or
                        // format problem shows up here and not on a later write.
                        db = helperV1.getReadableDatabase();
                    } catch (Exception e) {
                        AnalyticsLog.warn(context, "NdAnalytics", "AnalyticsCipherDataHelper create fail:" + e.getMessage());
                        // retry opening the same database through the migration hook
                        CipherMigrationHook hook = new CipherMigrationHook();
                        try {
                            AnalyticsCipherDataHelper helperV2 = new AnalyticsCipherDataHelper(context, dbName, getCipherKey(), hook);
                            // helperV1 now points at the hook helper; if that open also fails, it
                            // is replaced again below.
                            helperV1 = helperV2;
                            db = helperV2.getReadableDatabase();
                        } catch (Exception e2) {
                            AnalyticsLog.warn(context, "NdAnalytics", "AnalyticsCipherDataHelper hook create fail:" + e2.getMessage());
                            db = null;
                        }
                    }
                    // db is null only when both open attempts threw.
                    if (db == null) {
                        // This helper isn't opened here; its file is created on first use, which
                        // runs onCreate.
                        helperV1 = new AnalyticsCipherDataHelper(context, "AnalyticsCipherDB_V2", getCipherKey());
                        Log.d("NdAnalytics", "AnalyticsCipherDataHelper dbName:AnalyticsCipherDB_V2");
                        SPSecuredUtils.putString(context, "nd_analytics_shared", "db_name", "AnalyticsCipherDB_V2");
                    }
                    // Published only after the helper has been chosen.
                    instance = helperV1;
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
        scheduleFlush();
    }

    /**
     * Builds the table: an autoincrement id, then the nine columns in columnNames order.
     * begin_time and end_time are integers, and extra_new holds the JSON from insertEntity.
     * extra_new uses the same definition that onUpgrade adds, so new and upgraded files end up
     * with the same columns.
     */
    private void createTable(SQLiteDatabase db) {
        StringBuffer sb = new StringBuffer();
        sb.append("create table").append(" ").append("table_analytics").append("(").append("id")
                .append(" ").append("integer primary key autoincrement,").append(columnNames.get(0))
                .append(" ").append("varchar(50) not null default '',").append(columnNames.get(1))
                .append(" ").append("varchar(36) not null default '',").append(columnNames.get(2))
                .append(" ").append("varchar(50) not null default '',").append(columnNames.get(3))
                .append(" ").append("varchar(255) not null default '',").append(columnNames.get(4))
                .append(" ").append("varchar(255) not null default '',").append(columnNames.get(5))
                .append(" ").append("integer not null default '0',").append(columnNames.get(6))
                .append(" ").append("integer not null default '0',").append(columnNames.get(7))
                .append(" ").append("varchar(32) not null default '',").append(columnNames.get(8))
                .append(" ").append("text not null default '');");
        db.execSQL(sb.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AnalyticsLog.info(context, "NdAnalytics", "数据库版本更新:" + oldVersion + "->" + newVersion);
        if (oldVersion < 4) {
            try {
                db.execSQL("ALTER TABLE table_analytics ADD COLUMN extra_new text not null default ''");
                AnalyticsLog.info(context, "NdAnalytics", "新增extra_new字段成功");
            } catch (Exception e) {
                AnalyticsLog.error(context, "NdAnalytics", e.getMessage());
            }
        }
    }

    /**
     * Wraps one entity in a list so it takes the same queued path as insertAll; nothing is written
     * before this returns.
     */
    public void insert2(AnalyticsEntity entity) {
        List<AnalyticsEntity> entities = new ArrayList<>();
        entities.add(entity);
        insertAll(entities);
    }

    public void insertAll(List<AnalyticsEntity> entities) {
        insertRows("table_analytics", entities);
    }

    /**
     * Rows are matched by the record ids set in insertEntity or queryEntities.
     */
    public void deleteEntities(List<BaseSingleEntity> insertList) {
        deleteByRowIds("table_analytics", insertList);
    }

    /**
     * Writes one entity at once and returns 0 on success or 1 when the write or count throws.
     */
    int insertEntity(String tableName, BaseSingleEntity entity) {
        int result = 0;
        String evt = entity.getEventId();
        String target = "";
        long perUseTime = 0;

        Map<String, Object> eventExtra = new HashMap<>();
        eventExtra.put("extra", entity.getExtra());
        // A null event id becomes "", which matches no case, so only extra and extSid go into the
        // JSON.
        if (evt == null) {
            evt = "";
        }

        // Each case casts to the subclass that belongs to the event id; this runs outside the try
        // below, so a mismatched entity throws to the caller instead of returning 1.
        switch (evt) {
            case "log_event":
            case "standard_event":
            case "advanced_event":
                CustomEntity coustomEntity = (CustomEntity) entity;
                target = coustomEntity.getTarget();
                eventExtra.put("eventName", coustomEntity.getEventName());
                break;
            case "page_view":
                PageViewEntity pageViewEntity = (PageViewEntity) entity;
                target = pageViewEntity.getTarget();
                // Only page_view fills end_time; every other event stores 0 there.
                perUseTime = pageViewEntity.getEndTime();
                eventExtra.put("duration", pageViewEntity.getDuration());
                break;
            case "login_user":
                LoginEntity loginEntity = (LoginEntity) entity;
                target = loginEntity.getTarget();
                break;
            case "reg_user":
                RegisterEntity registerEntity = (RegisterEntity) entity;
                target = registerEntity.getTarget();
                eventExtra.put("source", registerEntity.getSource());
                break;
            case "error":
                ExceptionEntity exceptionEntity = (ExceptionEntity) entity;
                target = exceptionEntity.getTarget();
                eventExtra.put("errorType", exceptionEntity.getErrorType());
                eventExtra.put("extSdk", exceptionEntity.getExtSdk());
                eventExtra.put("logLevel", exceptionEntity.getLogLevel());
                break;
            case "in_app_purchase":
                PurchaseEntity purchaseEntity = (PurchaseEntity) entity;
                target = purchaseEntity.getTarget();
                eventExtra.put("userId", purchaseEntity.getUserId());
                eventExtra.put("purchaseType", purchaseEntity.getPurchaseType());
                eventExtra.put("amount", purchaseEntity.getAmount());
                break;
        }
        eventExtra.put("extSid", entity.getExtSid());
        // For example, reg_user with extra "{}" and source "ad" yields a JSON object holding extra
        // "{}", source "ad" and extSid. Key order follows the HashMap and is not fixed.
        String extraText = new JSONObject(eventExtra).toString();

        String sessionId = entity.getSessionId();
        String identityCode = entity.getIdentityCode();
        long beginTime = entity.getBeginTime();
        String category = entity.getCategory();
        // Stored as the text "null" because the column is not null; queryEntities turns "null"
        // back into null.
        if (category == null) {
            category = "null";
        }

        // Holding this helper's monitor keeps this insert and count from interleaving with deletes
        // and queries that use the same lock.
        synchronized (this) {
            Cursor cursor = null;
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put(columnNames.get(0), nullToEmpty(sessionId));
                contentValues.put(columnNames.get(1), nullToEmpty(evt));
                contentValues.put(columnNames.get(2), nullToEmpty(identityCode));
                contentValues.put(columnNames.get(3), nullToEmpty(target));
                // The old extra column is left empty and all details go into extra_new;
                // queryEntities reads extra_new whenever extra is empty.
                contentValues.put(columnNames.get(4), "");
                contentValues.put(columnNames.get(5), beginTime);
                contentValues.put(columnNames.get(6), perUseTime);
                contentValues.put(columnNames.get(7), nullToEmpty(category));
                contentValues.put(columnNames.get(8), nullToEmpty(extraText));

                SQLiteDatabase db = getWritableDatabase();
                long rowId = db.insert(tableName, null, contentValues);
                // insert reports failure as -1 instead of throwing; turning it into an exception
                // sends it to the catch, which gives result 1 and callback code 1.
                if (rowId == -1) {
                    throw new IllegalStateException("insert returned -1, table=" + tableName);
                }
                // Saving the rowid on the entity lets deleteEntities remove exactly this row
                // later.
                entity.setRecordId(rowId);
                AnalyticsLog.info(context, "NdAnalytics", "table=" + tableName + ",recordId=" + entity.getRecordId());

                // Entities that want a callback get onResult(0) and skip the threshold check.
                if (null != entity && entity.needsCallback() && null != entity.getCallback()) {
                    entity.getCallback().onResult(0, null);
                } else {
                    StringBuffer sbSQL = new StringBuffer();
                    sbSQL.append("select count(id)").append(" ").append("from").append(" ").append(tableName);
                    // Rows are counted in three groups: log_event, error, and every other id as
                    // "common_event". For example, a page_view insert counts all rows except
                    // log_event and error and reports "common_event". With a threshold of 50, the
                    // controller is told once the count reaches 50, and again on each later insert
                    // while the count stays at 50 or more.
                    if ("log_event".equals(evt) || "error".equals(evt)) {
                        sbSQL.append(" where event_id = '").append(evt).append("'");
                    } else {
                        sbSQL.append(" where event_id != '").append("log_event").append("' and event_id != '");
                        sbSQL.append("error").append("'");
                        evt = "common_event";
                    }
                    String sql = sbSQL.toString();
                    cursor = getReadableDatabase().rawQuery(sql, null);
                    // count(id) with no GROUP BY always returns exactly one row, so moveToFirst
                    // needs no check.
                    cursor.moveToFirst();
                    int count = cursor.getInt(0);
                    AnalyticsLog.info(context, "NdAnalytics", "sql=" + sql + ", count=" + count);
                    if (count >= EventCountController.getInstance().getThreshold()) {
                        EventCountController.getInstance().onThresholdReached(context, evt);
                    }
                }
            } catch (Exception e) {
                // Any failure, including the -1 insert, returns 1 and sends callback code 1 when a
                // callback is wanted.
                result = 1;
                e.printStackTrace();
                if (null != entity && entity.needsCallback() && null != entity.getCallback()) {
                    entity.getCallback().onResult(1, null);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return result;
        }
    }

    /**
     * Every entity joins pendingQueue, but a FlushTask is started only when flushScheduled is
     * false; while it stays true, new entities just wait in the queue.
     */
    private void insertRows(String tableName, List<AnalyticsEntity> entities) {
        for (AnalyticsEntity entity : entities) {
            PendingEvent pending = new PendingEvent(tableName, entity);
            pendingQueue.offer(pending);
        }
        if (flushScheduled) {
            return;
        }
        flushScheduled = true;
        ThreadUtils.runOnSubThread(new FlushTask(this));
    }

    /**
     * Checks hasRecords first so the query on AnalyticsDbHelper runs only when there is something
     * to read.
     */
    public void scheduleFlush() {
        if (AnalyticsDbHelper.getInstance(context).hasRecords()) {
            AnalyticsDbHelper.getInstance(context).queryAll(new EntityQueryCallback(this));
        }
    }

    /**
     * Treats null and "" alike and returns "" for both, so the not-null columns never receive
     * null.
     */
    private String nullToEmpty(String value) {
        if (TextUtils.isEmpty(value)) {
            value = "";
        }
        return value;
    }

    /**
     * Ids are joined with commas; for example, record ids 3, 7 and 12 give "delete from
     * table_analytics where rowid in(3,7,12)". Because id is an integer primary key, rowid equals
     * id. A null or empty list does nothing.
     */
    private void deleteByRowIds(String tableName, List<BaseSingleEntity> entities) {
        if (null != entities && entities.size() > 0) {
            String rowIds = "";
            for (BaseSingleEntity entity : entities) {
                if (rowIds.length() > 0) {
                    rowIds += ",";
                }
                rowIds += entity.getRecordId();
            }
            String sqlDel = "delete from " + tableName + " where rowid in(" + rowIds + ")";
            AnalyticsLog.info(context, "NdAnalytics", "sqlDel=" + sqlDel);
            synchronized (this) {
                try {
                    SQLiteDatabase db = getWritableDatabase();
                    db.execSQL(sqlDel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Groups with no entry count as enabled, so the first query for a group always reaches the
     * database.
     */
    private boolean isTableEnabled(String table) {
        boolean flag = true;
        if (tableEnabled.containsKey(table)) {
            flag = tableEnabled.get(table);
        }
        return flag;
    }

    /**
     * Entities waiting for FlushTask; a concurrent queue lets any thread offer without taking a
     * lock.
     */
    ConcurrentLinkedQueue<PendingEvent> pendingQueue 	= new ConcurrentLinkedQueue();

    /**
     * Set in insertRows to keep a second FlushTask from starting while one is scheduled.
     */
    boolean flushScheduled									= false;
    /**
     * Keyed by group name: "log_event", "error" or "common_event", as chosen in setTableEnabled.
     */
    private Map<String, Boolean> tableEnabled							= new ConcurrentHashMap();

    /**
     * Returns null both when the group is disabled and when the query finds nothing or fails, so
     * callers must check for null. For example, after an empty "error" query, queryEvents("error")
     * returns null without touching the database until setTableEnabled("error", true) is called.
     */
    public List<BaseSingleEntity> queryEvents(String table) {
        if (isTableEnabled(table)) {
            return queryEntities("table_analytics", table);
        }
        AnalyticsLog.warn(context, "NdAnalytics", "table_analytics表中没有数据不做" + table + "查询");
        return null;
    }

    private List<BaseSingleEntity> queryEntities(String table, String evt) {
        List<BaseSingleEntity> list = null;
        synchronized (this) {
            StringBuffer sbSQL = new StringBuffer();
            // Only the single-event filter uses a bound argument; the common_event filter is built
            // from fixed literals.
            String[] selectionArgs = new String[0];
            sbSQL.append("select").append(" ").append("rowid, *").append(" ").append("from").append(" ").append(table);
            if ("common_event".equals(evt)) {
                sbSQL.append(" where event_id != '").append("error").append("' and event_id != '");
                sbSQL.append("log_event").append("'");
            } else if (!TextUtils.isEmpty(evt)) {
                sbSQL.append(" where event_id = ?");
                selectionArgs = new String[]{evt};
            }
            // Oldest rows first, at most 200 per call; the next call returns the following rows
            // only after earlier ones have been deleted.
            sbSQL.append(" ").append("order by").append(" ").append("id").append(" ").append("asc").append(" ");
            // An empty evt adds no filter, so rows of every event type are returned.
            sbSQL.append("limit").append(" ").append(0).append(",").append(200).append(";");

            String sql = sbSQL.toString();

            Cursor cursor = null;
            try {
                SQLiteDatabase db = getReadableDatabase();
                cursor = db.rawQuery(sql, selectionArgs);
                if (null != cursor && cursor.moveToFirst()) {
                    AnalyticsLog.info(context, "NdAnalytics", "#EXIST#sql=" + sql);
                    list = new ArrayList();
                    // Column 0 is the rowid selected by "rowid, *".
                    int recordIdIndex = 0;
                    int sessionIdIndex = cursor.getColumnIndex(columnNames.get(0));
                    int eventIdIndex = cursor.getColumnIndex(columnNames.get(1));
                    int identityCodeIndex = cursor.getColumnIndex(columnNames.get(2));
                    int targetIndex = cursor.getColumnIndex(columnNames.get(3));
                    int extraIndex = cursor.getColumnIndex(columnNames.get(4));
                    int beginTimeIndex = cursor.getColumnIndex(columnNames.get(5));
                    int perUseTimeIndex = cursor.getColumnIndex(columnNames.get(6));
                    int categoryIndex = cursor.getColumnIndex(columnNames.get(7));
                    int extraNewIndex = cursor.getColumnIndex(columnNames.get(8));
                    do {
                        long recordId = 0;
                        String sessionId = null;
                        String evtId = null;
                        String identityCode = null;
                        String target = null;
                        String extra = "";
                        long beginTime = 0;
                        String category = null;
                        long perUseTime = 0;
                        String extendField = null;
                        JSONObject extraObj = null;
                        try {
                            recordId = cursor.getLong(recordIdIndex);
                            sessionId = cursor.getString(sessionIdIndex);
                            evtId = cursor.getString(eventIdIndex);
                            identityCode = cursor.getString(identityCodeIndex);
                            target = cursor.getString(targetIndex);
                            extra = cursor.getString(extraIndex);
                            beginTime = cursor.getLong(beginTimeIndex);
                            category = cursor.getString(categoryIndex);
                            extendField = cursor.getString(extraNewIndex);
                            // Rows from insertEntity leave extra empty, so their JSON comes from
                            // extra_new; a non-empty extra is used as it stands.
                            if (TextUtils.isEmpty(extra)) {
                                extra = extendField;
                            }
                            // Builds a log line with every column, reading the first one as an
                            // int.
                            String record = "";
                            for (int i = 0; i < cursor.getColumnCount(); i++) {
                                if (i == 0) {
                                    record += cursor.getColumnName(i) + "=" + cursor.getInt(i) + ",";
                                } else {
                                    record += cursor.getColumnName(i) + "=" + cursor.getString(i) + ",";
                                }
                            }
                            AnalyticsLog.info(context, "NdAnalytics", "record:" + record);
                            // Undoes the "null" placeholder written by insertEntity.
                            if (TextUtils.equals("null", category)) {
                                category = null;
                            }
                            // Blank session and identity values are replaced with the current
                            // ConstantParam values.
                            sessionId = TextUtils.isEmpty(sessionId) ? ConstantParam.sessionId : sessionId;
                            identityCode = TextUtils.isEmpty(identityCode)?ConstantParam.identityCode:identityCode;
                            try {
                                // Unparseable JSON becomes an empty object, so every opt call
                                // below falls back to its default; for example, an error row then
                                // gets errorType 2 and logLevel 0.
                                extraObj = new JSONObject(extra);
                            } catch (JSONException je) {
                                je.printStackTrace();
                                extraObj = new JSONObject();
                            }
                            BaseSingleEntity entity = null;
                            // session_start, session_end and first_open have no case in
                            // insertEntity; here they get a fixed target, name and category.
                            // Unknown ids leave entity null, and the row is only logged.
                            switch (evtId) {
                                case "log_event":
                                case "standard_event":
                                case "advanced_event":
                                    CustomEntity customEntity = new CustomEntity();
                                    entity = customEntity;
                                    customEntity.setTarget(target);
                                    customEntity.setEventName(extraObj.optString("eventName", ""));
                                    break;
                                case "page_view":
                                    PageViewEntity pageViewEntity = new PageViewEntity();
                                    entity = pageViewEntity;
                                    // Only page_view reads end_time back.
                                    perUseTime = cursor.getLong(perUseTimeIndex);
                                    pageViewEntity.setTarget(target);
                                    pageViewEntity.setEndTime(perUseTime);
                                    pageViewEntity.setDuration(extraObj.optLong("duration", 0));
                                    break;
                                case "login_user":
                                    LoginEntity loginEntity = new LoginEntity();
                                    entity = loginEntity;
                                    loginEntity.setTarget(target);
                                    break;
                                case "reg_user":
                                    RegisterEntity registerEntity = new RegisterEntity();
                                    entity = registerEntity;
                                    registerEntity.setTarget(target);
                                    registerEntity.setSource(extraObj.optString("source", ""));
                                    break;
                                case "error":
                                    ExceptionEntity exceptionEntity = new ExceptionEntity();
                                    entity = exceptionEntity;
                                    exceptionEntity.setTarget(target);
                                    exceptionEntity.setErrorType(extraObj.optInt("errorType", 2));
                                    exceptionEntity.setExtSdk(extraObj.optString("extSdk"));
                                    exceptionEntity.setLogLevel(extraObj.optInt("logLevel", 0));
                                    break;
                                case "session_start":
                                    CustomEntity startEntity = new CustomEntity();
                                    entity = startEntity;
                                    startEntity.setTarget("sdk_start_session");
                                    startEntity.setEventName("开始会话");
                                    startEntity.setCategory("会话");
                                    break;
                                case "session_end":
                                    CustomEntity endEntity = new CustomEntity();
                                    entity = endEntity;
                                    endEntity.setTarget("sdk_end_session");
                                    endEntity.setEventName("结束会话");
                                    endEntity.setCategory("会话");
                                    break;
                                case "first_open":
                                    CustomEntity firstOpenEntity = new CustomEntity();
                                    entity = firstOpenEntity;
                                    firstOpenEntity.setTarget("sdk_first_open");
                                    firstOpenEntity.setEventName("首次打开");
                                    firstOpenEntity.setCategory("启动");
                                    break;
                                case "in_app_purchase":
                                    PurchaseEntity porchaseEntity = new PurchaseEntity();
                                    entity = porchaseEntity;
                                    porchaseEntity.setTarget(target);
                                    porchaseEntity.setUserId(extraObj.optString("userId", ""));
                                    porchaseEntity.setPurchaseType(extraObj.optString("purchaseType", ""));
                                    // Amount stays a string and defaults to "0".
                                    porchaseEntity.setAmount(extraObj.optString("amount", "0"));
                                    break;
                                default:
                                    break;
                            }
                            if (null != entity) {
                                entity.setRecordId(recordId);
                                entity.setEventId(evtId);
                                entity.setSessionId(sessionId);
                                entity.setIdentityCode(identityCode);
                                entity.setBeginTime(beginTime);
                                // The app id is not stored per row; every entity gets the current
                                // ConstantParam.app_id.
                                String evtLabel = ConstantParam.app_id;
                                entity.setAppId(evtLabel);
                                // these events carry their own fixed category
                                if (!"first_open".equals(evtId)
                                        && !"session_start".equals(evtId)
                                        && !"session_end".equals(evtId)) {
                                    entity.setCategory(category);
                                }

                                // Restores the original extra that insertEntity saved under the
                                // "extra" key, defaulting to "{}".
                                String eventExtra = extraObj.optString("extra", "{}");
                                entity.setExtra(eventExtra);
                                entity.setExtSid(extraObj.optString("extSid", ""));
                                list.add(entity);
                            } else {
                                AnalyticsLog.info(context, "NdAnalytics", "entity is null, eventId=" +
                                        evtId);
                            }
                        } catch (Exception e) {
                            // A row that throws is logged and left out of the list, and the loop
                            // moves on to the next row.
                            AnalyticsLog.error(context, "NdAnalytics", e.getMessage());
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                } else {
                    AnalyticsLog.info(context, "NdAnalytics", "#EMPTY#sql=" + sql);
                    // An empty result disables the whole group through setTableEnabled; for
                    // example, evt "page_view" disables "common_event".
                    setTableEnabled(evt, false);
                }

            } catch (Exception e) {
                // A failed query returns null, just like an empty one.
                list = null;
                AnalyticsLog.error(context, "NdAnalytics", e.getMessage());
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }

    /**
     * Maps any event id other than log_event or error to "common_event"; for example,
     * setTableEnabled("reg_user", false) disables "common_event".
     */
    void setTableEnabled(String evtId, boolean flag) {
        String table = "common_event";
        if ("log_event".equals(evtId) || "error".equals(evtId)) {
            table = evtId;
        }
        tableEnabled.put(table, flag);
    }
}
