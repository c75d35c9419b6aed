/*
 * Reads every row of one event table, turns each row into a typed entity, and hands the list to a
 * listener on the UI thread. run holds the helper's lock throughout. For table_analytics it first
 * deletes session_start rows, then walks the cursor, picking an entity subclass from each row's
 * event_id and filling the shared fields. A finished walk goes to SuccessNotifier. An empty table
 * goes to FailureNotifier with code 2, and a query error with code 1.
 */
package com.nd.analytics.database;

import android.database.Cursor;
import android.text.TextUtils;

import com.nd.analytics.common.utils.AnalyticsLog;
import com.nd.union.util.ThreadUtils;
import com.nd.analytics.constant.ConstantParam;
import com.nd.analytics.model.entity.BaseSingleEntity;
import com.nd.analytics.model.entity.CustomEntity;
import com.nd.analytics.model.entity.ExceptionEntity;
import com.nd.analytics.model.entity.LoginEntity;
import com.nd.analytics.model.entity.PageViewEntity;
import com.nd.analytics.model.entity.PurchaseEntity;
import com.nd.analytics.model.entity.RegisterEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class EntityLoader implements Runnable {
    /**
     * Concatenated directly into the delete and select SQL text, so it must be a real table name.
     */
    final String tableName;
    final AnalyticsDbHelper db;
     /**
      * May be null; both notifiers check it before calling back.
      */
     final AnalyticsDbHelper.QueryListener<List<BaseSingleEntity>> listener;

    EntityLoader(AnalyticsDbHelper database, AnalyticsDbHelper.QueryListener<List<BaseSingleEntity>> listener, String tableName) {
        this.db = database;
        this.listener = listener;
        this.tableName = tableName;
    }

    /**
     * Posts the failure through ThreadUtils so the listener is called on the UI thread rather than
     * on the loader's thread.
     */
    private void notifyFailure(int code, String message) {
        ThreadUtils.runOnUiThread(new FailureNotifier(this, code, message));
    }

    public void run() {
        // Locking the helper makes the delete and the select one step for any other code that
        // synchronizes on the same helper instance.
        synchronized (this.db) {
            if ("table_analytics".equals(this.tableName)) {
                //自定义事件中的session_start事件不进行上传
                try {
                    // A failed delete is only logged, and the read below still runs, so
                    // session_start rows could then be loaded.
                    String sql_delete = "delete from " + this.tableName + " where event_id='session_start';";
                    AnalyticsLog.info(this.db.context, "AnalyticsDB", "sql=" + sql_delete);
                    this.db.getWritableDatabase().execSQL(sql_delete);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String sql = "select * from " + this.tableName + ";";
            Cursor cursor = null;
            try {
                cursor = this.db.getReadableDatabase().rawQuery(sql, new String[0]);
                List<BaseSingleEntity> entities;
                // moveToFirst is false for zero rows, which is reported as failure code 2 "empty
                // data" rather than as success with an empty list.
                if (cursor != null && cursor.moveToFirst()) {
                    AnalyticsLog.info(this.db.context, "AnalyticsDB", "#EXIST#sql=" + sql);
                    entities = new ArrayList();

                    // Indices are looked up by position in AnalyticsDbHelper.columnNames, so that
                    // list's order must match these eight lookups.
                    int idIndex = cursor.getColumnIndex("id");
                    int session_id_index = cursor.getColumnIndex(AnalyticsDbHelper.columnNames.get(0));
                    int event_id_index = cursor.getColumnIndex(AnalyticsDbHelper.columnNames.get(1));
                    int identity_code_index = cursor.getColumnIndex(AnalyticsDbHelper.columnNames.get(2));
                    int event_data_index = cursor.getColumnIndex(AnalyticsDbHelper.columnNames.get(3));
                    int extra_index = cursor.getColumnIndex(AnalyticsDbHelper.columnNames.get(4));
                    int create_ts_index = cursor.getColumnIndex(AnalyticsDbHelper.columnNames.get(5));
                    int vt_index = cursor.getColumnIndex(AnalyticsDbHelper.columnNames.get(6));
                    int user_id_index = cursor.getColumnIndex(AnalyticsDbHelper.columnNames.get(7));

                    // One row per pass. When moveToNext fails, whatever entities were built are
                    // delivered, which can be an empty list if every row was skipped.
                    while (true) {
                        try {
                            int id = cursor.getInt(idIndex);
                            String session_id = cursor.getString(session_id_index);
                            String event_id = cursor.getString(event_id_index);
                            String event_data = cursor.getString(event_data_index);
                            String event_json = cursor.getString(extra_index);
                            String user_id = cursor.getString(user_id_index);
                            String identity_code = cursor.getString(identity_code_index);
                            long create_ts = cursor.getLong(create_ts_index);
                            String record = "";
                            int columnCount = 0;
                            // Builds a log line such as "id=5,event_id=error,...," with column 0
                            // read as an int and every other column read as a string.
                            while (columnCount < cursor.getColumnCount()) {
                                if (columnCount == 0) {
                                    record = record + cursor.getColumnName(columnCount) + "=" + cursor.getInt(columnCount) + ",";
                                } else {
                                    record = record + cursor.getColumnName(columnCount) + "=" + cursor.getString(columnCount) + ",";
                                }
                                columnCount++;
                            }
                            AnalyticsLog.info(this.db.context, "AnalyticsDB", "record:" + record);
                            // A user id stored as the text "null" is turned back into a real null.
                            if (TextUtils.equals("null", user_id)) {
                                user_id = null;
                            }
                            // Rows saved without a session or identity take the current values
                            // from ConstantParam at load time.
                            if (TextUtils.isEmpty(session_id)) {
                                session_id = ConstantParam.sessionId;
                            }
                            if(TextUtils.isEmpty(identity_code)) {
                                identity_code = ConstantParam.identityCode;
                            }
                            JSONObject jsonObject;
                            try {
                                // Extra JSON that can't be parsed falls back to an empty object,
                                // so every opt call below returns its default.
                                jsonObject = new JSONObject(event_json);
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                                jsonObject = new JSONObject();
                            }

                            BaseSingleEntity entity = null;
                            // A null event_id makes this string switch throw, and the per-row
                            // catch logs the error and skips the row.
                            switch (event_id) {
                                case "error":
                                    ExceptionEntity exceptionEntity = new ExceptionEntity();
                                    exceptionEntity.setEventData(event_data);
                                    // Missing keys give defaults: errorType 2 and logLevel 0. For
                                    // example, extra {"extSdk":"x"} yields errorType 2, extSdk
                                    // "x", logLevel 0.
                                    exceptionEntity.setErrorType(jsonObject.optInt("errorType", 2));
                                    exceptionEntity.setExtSdk(jsonObject.optString("extSdk"));
                                    exceptionEntity.setLogLevel(jsonObject.optInt("logLevel", 0));
                                    entity = exceptionEntity;
                                    break;
                                case "advanced_event":
                                    CustomEntity customEntity = new CustomEntity();
                                    customEntity.setEventData(event_data);
                                    customEntity.setEventName(jsonObject.optString("eventName", ""));
                                    entity = customEntity;
                                    break;
                                case "in_app_purchase":
                                    PurchaseEntity purchaseEntity = new PurchaseEntity();
                                    purchaseEntity.setEventData(event_data);
                                    purchaseEntity.setPurchaseUserId(jsonObject.optString("userId", ""));
                                    purchaseEntity.setPurchaseType(jsonObject.optString("purchaseType", ""));
                                    // The amount stays a string and defaults to "0" when the key
                                    // is absent.
                                    purchaseEntity.setAmount(jsonObject.optString("amount", "0"));
                                    entity = purchaseEntity;
                                    break;
                                case "page_view":
                                    PageViewEntity pageViewEntity = new PageViewEntity();
                                    // Only page_view rows read the vt column.
                                    long vt = cursor.getLong(vt_index);
                                    pageViewEntity.setEventData(event_data);
                                    pageViewEntity.setViewTime(vt);
                                    pageViewEntity.setDuration(jsonObject.optLong("duration", 0));
                                    entity = pageViewEntity;
                                    break;
                                case "reg_user":
                                    RegisterEntity registerEntity = new RegisterEntity();
                                    registerEntity.setEventData(event_data);
                                    registerEntity.setSource(jsonObject.optString("source", ""));
                                    entity = registerEntity;
                                    break;
                                case "login_user":
                                    LoginEntity loginEntity = new LoginEntity();
                                    loginEntity.setEventData(event_data);
                                    entity = loginEntity;
                                    break;
                                // Unknown event ids leave entity null, so the row is logged below
                                // and left out of the list.
                                default:
                                    break;
                            }
                            if (entity != null) {
                                entity.setId((long) id);
                                entity.setEventId(event_id);
                                entity.setSessionId(session_id);
                                entity.setIdentityCode(identity_code);
                                entity.setCreateTime(create_ts);
                                // The local is reused only after setSessionId has run, so the
                                // entity keeps its session and gets ConstantParam.app_id as its
                                // app id.
                                session_id = ConstantParam.app_id;
                                entity.setAppId(session_id);
                                entity.setUserId(user_id);
                                // A missing extra key becomes the text "{}", and a missing extSid
                                // becomes an empty string.
                                entity.setExtra(jsonObject.optString("extra", "{}"));
                                entity.setExtSid(jsonObject.optString("extSid", ""));

                                entities.add(entity);
                                AnalyticsLog.info(this.db.context, "AnalyticsDB", "add entity eventId=" + event_id);
                            } else {
                                AnalyticsLog.info(this.db.context, "AnalyticsDB", "entity is null, eventId=" + event_id);
                            }
                        } catch (Exception e3) {
                            AnalyticsLog.error(this.db.context, "AnalyticsDB", e3.getMessage());
                            e3.printStackTrace();
                        }
                        if (!cursor.moveToNext()) {
                            notifySuccess(entities);
                            break;
                        }
                    }

                } else {
                    AnalyticsLog.info(this.db.context, "AnalyticsDB", "#EMPTY#sql=" + sql);
                    notifyFailure(2, "empty data");
                }
            } catch (Exception e4) {
                AnalyticsLog.error(this.db.context, "AnalyticsDB", e4.getMessage());
                e4.printStackTrace();
                notifyFailure(1, e4.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    private void notifySuccess(List<BaseSingleEntity> list) {
        ThreadUtils.runOnUiThread(new SuccessNotifier(this, list));
    }
}
