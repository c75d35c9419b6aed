/*
 * Persists LocalOrder rows in one SQLite table keyed by order serial, through a single static
 * SQLiteOpenHelper that init creates. Every public method is static synchronized on the class, so
 * reads and writes from different threads run one at a time. init must run first; before it,
 * writes return silently, getAll returns an empty list and findByOrderSerial returns null. save
 * inserts or replaces a whole row, updateOrder rewrites only the purchase fields of an existing
 * row, and query turns cursor rows back into LocalOrder objects.
 */
package com.nd.paysdk.googlepay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地订单表 nd_pay_local_order（应用的 SQLite 库 nd_paysdk.db），按订单流水号存取
 */
public class LocalOrderDao {
    private static final String TABLE = "nd_pay_local_order";
    /**
     * Shared by every call and set only once; it stays null until init runs.
     */
    private static SQLiteOpenHelper helper;

    /**
     * 支付sdk初始化时调用；之前的存取不做任何事
     */
    public static synchronized void init(Context context) {
        // Repeated calls keep the first helper, so any context passed later is ignored.
        if (helper != null) {
            return;
        }
        // Holding the application context keeps a passed Activity from being retained by this
        // static field. The database file is created lazily on the first getWritableDatabase or
        // getReadableDatabase call, and that first open runs onCreate.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "nd_paysdk.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // order_serial is the primary key, which is what makes save's CONFLICT_REPLACE
                // overwrite an existing order with the same serial.
                db.execSQL("CREATE TABLE " + TABLE + " (order_serial TEXT PRIMARY KEY, gp_order_id TEXT,"
                        + " account_id TEXT, product_id TEXT, check_url TEXT, status INTEGER,"
                        + " extra_info TEXT, signature TEXT, sign_data TEXT)");
            }

            // Nothing runs on upgrade; at version 1 there is no earlier schema to migrate.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Writes all nine columns. Under CONFLICT_REPLACE an existing row with the same serial is
     * replaced whole, so null fields in order also overwrite the stored values.
     */
    public static synchronized void save(LocalOrder order) {
        if (helper == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("order_serial", order.getOrderSerial());
        values.put("gp_order_id", order.getGpOrderId());
        values.put("account_id", order.getAccountId());
        values.put("product_id", order.getProductId());
        values.put("check_url", order.getCheckUrl());
        values.put("status", order.getStatus());
        values.put("extra_info", order.getExtraInfo());
        values.put("signature", order.getSignature());
        values.put("sign_data", order.getSignData());
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Changes gp_order_id, signature, sign_data and status of the matching row only. Account,
     * product, check URL and extra info keep their saved values, and when no row has that serial
     * nothing is written.
     */
    public static synchronized void updateOrder(String gpOrderId, String orderSerial, String signature, String signData, int status) {
        if (helper == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("gp_order_id", gpOrderId);
        values.put("signature", signature);
        values.put("sign_data", signData);
        values.put("status", status);
        helper.getWritableDatabase().update(TABLE, values, "order_serial = ?", new String[]{orderSerial});
    }

    /**
     * Because the serial is the primary key, at most one row can match.
     */
    public static synchronized LocalOrder findByOrderSerial(String orderSerial) {
        List<LocalOrder> list = query("order_serial = ?", new String[]{orderSerial});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Rows come back in whatever order SQLite returns them, since no sort order is given.
     */
    public static synchronized List<LocalOrder> getAll() {
        return query(null, null);
    }

    /**
     * Deleting a serial that is not stored does nothing.
     */
    public static synchronized void deleteByOrderSerial(String orderSerial) {
        if (helper != null) {
            helper.getWritableDatabase().delete(TABLE, "order_serial = ?", new String[]{orderSerial});
        }
    }

    /**
     * A null selection with null args selects the whole table. The try-with-resources closes the
     * cursor even if a column lookup throws.
     */
    private static List<LocalOrder> query(String selection, String[] args) {
        List<LocalOrder> list = new ArrayList<>();
        if (helper == null) {
            return list;
        }
        try (Cursor c = helper.getReadableDatabase().query(TABLE, null, selection, args, null, null, null)) {
            while (c.moveToNext()) {
                LocalOrder order = new LocalOrder();
                // getColumnIndexOrThrow throws for an unknown column, so these names must match
                // the CREATE TABLE statement.
                order.setOrderSerial(c.getString(c.getColumnIndexOrThrow("order_serial")));
                order.setGpOrderId(c.getString(c.getColumnIndexOrThrow("gp_order_id")));
                order.setAccountId(c.getString(c.getColumnIndexOrThrow("account_id")));
                order.setProductId(c.getString(c.getColumnIndexOrThrow("product_id")));
                order.setCheckUrl(c.getString(c.getColumnIndexOrThrow("check_url")));
                order.setStatus(c.getInt(c.getColumnIndexOrThrow("status")));
                order.setExtraInfo(c.getString(c.getColumnIndexOrThrow("extra_info")));
                order.setSignature(c.getString(c.getColumnIndexOrThrow("signature")));
                order.setSignData(c.getString(c.getColumnIndexOrThrow("sign_data")));
                list.add(order);
            }
        }
        return list;
    }
}
