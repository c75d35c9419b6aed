/*
 * Keeps a log of URLs with their creation times in SQLite so callers can ask whether a URL was
 * recorded within a recent window. Each method opens the writable database through the shared
 * helper and closes the helper before returning, so no connection stays open between calls. Insert
 * and query errors are swallowed.
 */
package com.pelmeren.traceroute.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class RecordDataSource {

    private SQLiteDatabase database;
    private final SQLiteHelper dbHelper;

    public RecordDataSource(Context context) {
        dbHelper = new SQLiteHelper(context);
    }

    public void createRecord(String purchase) {
        ContentValues values = new ContentValues();
        values.put(SQLiteHelper.COLUMN_URL, purchase);
        values.put(SQLiteHelper.COLUMN_CREATE_TIME, System.currentTimeMillis());
        try {
            database = dbHelper.getWritableDatabase();
            database.insertOrThrow(SQLiteHelper.TABLE_PURCHASES, null, values);
        } catch (SQLException e) {

        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }

    /**
     * Prunes before looking up. With timeMillSecond 60000 and a current time of 1,000,000, rows
     * for every URL created before 940,000 are deleted, and then any remaining row with this exact
     * url makes the result true. Because the window is an int, it can be at most about 24.8 days.
     */
    public boolean isContainByInterval(String url, int timeMillSecond) {
        Cursor cursor = null;
        boolean isContain = false;
        try {
            database = dbHelper.getWritableDatabase();
            long currentTime = System.currentTimeMillis();
            long diffTime = currentTime - timeMillSecond;

            database.delete(SQLiteHelper.TABLE_PURCHASES, SQLiteHelper.COLUMN_CREATE_TIME + " < ?", new String[]{String.valueOf(diffTime)});

            cursor = database.query(SQLiteHelper.TABLE_PURCHASES, SQLiteHelper.allColumns,
                    SQLiteHelper.COLUMN_URL + " = ?", new String[]{url}, null, null, null);
            cursor.moveToFirst();
            // On an empty result moveToFirst leaves the cursor after the last row, so isContain
            // stays false.
            isContain = !cursor.isAfterLast();
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        return isContain;
    }
}
