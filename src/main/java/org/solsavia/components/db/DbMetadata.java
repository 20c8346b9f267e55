/*
 * Holds the SQLite schema constants for a single device-information table: the database name and
 * version, its create and drop statements, and the column names with a lookup clause that matches
 * on name and MAC address.
 */
package org.solsavia.components.db;

import android.provider.BaseColumns;

public class DbMetadata {
	public static final String DATABASE_NAME = "etublesdk.db";
	static final int DATABASE_BASE_VERSION = 0;
	/**
	 * Evaluates to 1.
	 */
	static final int DATABASE_VERSION = DATABASE_BASE_VERSION + 1;
	// this need plus 1 for each database upgrade
	
	static final int CONTENT = 1;
	static final int CONTENT_ITEM = 2;
	
	static final String SEED = "etuchinasdk00000";
	
	/**
	 * Matched and connected default to 0 when an insert leaves them out; _ID comes from
	 * BaseColumns.
	 */
	public static final String CREATE_APP_INFO_TABLE = "CREATE TABLE " + DeviceInfoColumns.TABLE_NAME + "(" +
			DeviceInfoColumns._ID + " INTEGER PRIMARY KEY, " +
			DeviceInfoColumns.DEVICE_NAME + " TEXT, " +
			DeviceInfoColumns.DEVICE_MODEL + " TEXT, " +
			DeviceInfoColumns.MAC_ADDRESS + " TEXT, " +
			DeviceInfoColumns.MATCHED + " INTEGER DEFAULT 0, " +
			DeviceInfoColumns.CONNECTED + " INTEGER DEFAULT 0)";
	
	public static final String DROP_APP_INFO_TABLE = "DROP TABLE IF EXISTS " + DeviceInfoColumns.TABLE_NAME;
	
	public static final class DeviceInfoColumns implements BaseColumns {
		
		public static final String TABLE_NAME = "deviceinfo";
		
		public static final String DEVICE_NAME = "device_name";
		public static final String DEVICE_MODEL = "device_model";
		public static final String MAC_ADDRESS = "mac_address";
		public static final String MATCHED = "matched";
		public static final String CONNECTED = "connected";
		
		/**
		 * Placeholders bind in order: device name first, then MAC address.
		 */
		public static final String WHERE_CLAUSE = DEVICE_NAME + "=? AND " + MAC_ADDRESS +"=?";
	}
}
