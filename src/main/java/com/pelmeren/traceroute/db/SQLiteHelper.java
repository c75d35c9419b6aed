/*
 * Defines the single traceroute table and its column names, and creates the table the first time
 * nd_traceroute.db is opened. RecordDataSource builds its inserts, deletes and queries from these
 * constants.
 */
package com.pelmeren.traceroute.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {

    public static final String TABLE_PURCHASES = "traceroute";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_CREATE_TIME = "createTime";
    public static final String COLUMN_EXTRA = "extra";

    private static final String DATABASE_NAME = "nd_traceroute.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the database file to decide
     * whether to call onCreate or onUpgrade.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * The order matches the created columns, and this is the projection RecordDataSource queries
     * with.
     */
    public static final String[] allColumns = {COLUMN_ID,
            COLUMN_URL, COLUMN_CREATE_TIME,
            COLUMN_EXTRA};

    public SQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Produces the statement: create table traceroute(_id integer primary key
        // autoincrement,url text,createTime integer,extra text).
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("create table ").append(TABLE_PURCHASES);
        stringBuffer.append("(")
                .append(COLUMN_ID).append(" integer primary key autoincrement,");
        stringBuffer.append(COLUMN_URL).append(" text,");
        stringBuffer.append(COLUMN_CREATE_TIME).append(" integer,");
        stringBuffer.append(COLUMN_EXTRA).append(" text)");

        database.execSQL(stringBuffer.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
