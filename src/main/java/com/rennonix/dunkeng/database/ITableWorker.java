package com.rennonix.dunkeng.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

/**
 * One table of the app's SQLite database. where strings are SQL as the subclasses build them,
 * and may carry ORDER BY and LIMIT after the condition.
 */
public class ITableWorker {
	private static final String DB_NAME = "dunkeng.db";
	private static final int DB_VERSION = 1;
	private final String idColumn;
	private final String tableName;
	private final SQLiteOpenHelper helper;

	public ITableWorker(Context context, String idColumn, String tableName) {
		this.idColumn = idColumn;
		this.tableName = tableName;
		helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL(ContentWorker.tableSql);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * The new row's id, or -1 when the insert failed.
	 */
	public long onInsert(ContentValues values) {
		return helper.getWritableDatabase().insert(tableName, idColumn, values);
	}

	/**
	 * The number of rows removed.
	 */
	public int delete(String where) {
		return helper.getWritableDatabase().delete(tableName, where, null);
	}

	public Cursor onSelect(String[] columns, String where) {
		return helper.getReadableDatabase().rawQuery("SELECT " + TextUtils.join(",", columns)
				+ " FROM " + tableName + " WHERE " + where, null);
	}

	public void onClose() {
		helper.close();
	}
}
