package com.nd.analytics.database;

import net.zetetic.database.sqlcipher.SQLiteConnection;
import net.zetetic.database.sqlcipher.SQLiteDatabaseHook;

class CipherMigrationHook implements SQLiteDatabaseHook {

	@Override
	public void postKey(SQLiteConnection connect) {
		// This has to run after keying: cipher_migrate upgrades a database file written in an
		// older SQLCipher format.
		connect.executeRaw("PRAGMA cipher_migrate;", null, null);
	}

	@Override
	public void preKey(SQLiteConnection db) {
	}

}
