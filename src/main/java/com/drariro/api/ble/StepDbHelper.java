/*
 * Opens the local SQLite database and, on first creation, makes its single table sp, with an
 * autoincrement id plus day string, step, distance, cal and mac columns.
 */
package com.drariro.api.ble;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class StepDbHelper extends SQLiteOpenHelper {

    public StepDbHelper(Context context) {
        // Database "drariro", schema version 1; raising the version calls onUpgrade.
        super(context, "drariro", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS sp (id integer primary key autoincrement, day varchar(20),step integer, distance integer,cal integer,mac varchar(20))");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
