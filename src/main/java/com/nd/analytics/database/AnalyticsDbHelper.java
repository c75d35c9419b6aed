package com.nd.analytics.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nd.analytics.model.entity.BaseSingleEntity;
import com.nd.union.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The older, unencrypted event database ("AnalyticsDB", table table_analytics). It is only read:
 * AnalyticsCipherDataHelper imports its rows once, then it is released and its file removed.
 */
public class AnalyticsDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "AnalyticsDB";
    private static AnalyticsDbHelper instance;

    static final List<String> columnNames = new ArrayList<>();

    static {
        columnNames.add("session_id");
        columnNames.add("event_id");
        columnNames.add("identity_code");
        columnNames.add("event_data");
        columnNames.add("extra");
        columnNames.add("create_ts");
        columnNames.add("vt");
        columnNames.add("user_id");
    }

    final Context context;

    public interface QueryListener<T> {
        void onSuccess(T result);

        void onFailure(int code, String message);
    }

    private AnalyticsDbHelper(Context context) {
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    public static synchronized AnalyticsDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists table_analytics(id integer primary key autoincrement, session_id varchar(50),"
                + " event_id varchar(36), identity_code varchar(50), event_data varchar(255), extra text,"
                + " create_ts integer, vt integer, user_id varchar(32))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** A file from any older SDK version is read as it is. */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** True when the old database file exists and holds at least one event. */
    public synchronized boolean hasRecords() {
        if (!context.getDatabasePath(DB_NAME).exists()) {
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery("select count(id) from table_analytics", null);
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Reads every event on a sub thread; the listener hears the result on the UI thread. */
    public void queryAll(QueryListener<List<BaseSingleEntity>> listener) {
        ThreadUtils.runOnSubThread(new EntityLoader(this, listener, "table_analytics"));
    }

    /** Closes the old database and deletes its file, once its rows have been taken over. */
    public synchronized void release() {
        close();
        context.deleteDatabase(DB_NAME);
        instance = null;
    }
}
