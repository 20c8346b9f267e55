package org.solsavia.components.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Open helper of the SDK database: the device info table of DbMetadata.
 */
public class DbHelper extends SQLiteOpenHelper {

	/**
	 * Only Builder creates helpers.
	 */
	private DbHelper(Context context, String name) {
		super(context, name, null, DbMetadata.DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DbMetadata.CREATE_APP_INFO_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and makes it again, so stored device info does not
		// survive an upgrade.
		db.execSQL(DbMetadata.DROP_APP_INFO_TABLE);
		onCreate(db);
	}

	/**
	 * Holds the helper of one database file; the file is opened on first use.
	 */
	public static class Builder {

		private final DbHelper helper;

		public Builder(Context context, String name) {
			helper = new DbHelper(context, name);
		}
	}
}
