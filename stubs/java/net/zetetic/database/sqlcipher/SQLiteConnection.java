package net.zetetic.database.sqlcipher;

import android.database.Cursor;
import android.os.CancellationSignal;

/**
 * Stand-in for SQLCipher's SQLiteConnection: one open database of Android's own SQLite. Cipher
 * pragmas (cipher_migrate ...) are unknown to plain SQLite, which ignores unknown pragmas.
 */
public class SQLiteConnection {
    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteConnection(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public void executeRaw(String sql, Object[] bindArgs, CancellationSignal cancellationSignal) {
        String[] args = new String[bindArgs == null ? 0 : bindArgs.length];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(bindArgs[i]);
        }
        Cursor cursor = db.rawQuery(sql, args, cancellationSignal);
        cursor.moveToFirst();
        cursor.close();
    }
}
