package net.zetetic.database.sqlcipher;

/**
 * Stand-in for SQLCipher's SQLiteDatabaseHook: called around keying a connection. Here no key is
 * applied (Android's own SQLite, no encryption), the hook still runs when a connection opens.
 */
public interface SQLiteDatabaseHook {
    void preKey(SQLiteConnection connection);

    void postKey(SQLiteConnection connection);
}
