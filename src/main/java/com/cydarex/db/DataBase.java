/*
 * Stores pending-post JSON strings in a single SQLite table. Each public method creates a new
 * helper, opens a writable database, does one operation and closes the helper again, so no
 * connection is held between calls; finalize closes any helper still referenced. insertROW adds a
 * row and returns its id. fetchPendingPost returns every row keyed by id, deleteROW removes one
 * row, and clean empties the table.
 */
package com.cydarex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

public class DataBase {
	public static final String Table_PENDING_POST = "table_pending_post";
	private DatabaseHelper dbHelper;
	private SQLiteDatabase sqLiteDb;
	private Context con = null;

	public DataBase(Context ctx) {
		con = ctx;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (dbHelper != null) {
			try {
				dbHelper.close();
			} catch (Exception e) {
			}
		}
	}

	private static final String DATABASE_NAME = "db";
	private static final int DATABASE_VERSION = 1;
	/**
	 * The json column has no declared type; fetchPendingPost relies on the column order _id, json
	 * when it reads indexes 0 and 1.
	 */
	private static final String TABLE_1_CREATE = "CREATE TABLE "
			+ Table_PENDING_POST + "(" + "_id"
			+ " INTEGER PRIMARY KEY AUTOINCREMENT," + "json " + ")";

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context ctx) {
			super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(TABLE_1_CREATE);
		}

		/**
		 * Because onUpgrade is empty, raising DATABASE_VERSION would not change the existing
		 * schema.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// No code
		}
	}

	/**
	 * Each call replaces the previous helper reference, and close only closes the latest one.
	 */
	private DataBase open() throws SQLException {
		dbHelper = new DatabaseHelper(con);
		sqLiteDb = dbHelper.getWritableDatabase();
		return this;
	}

	public void clean() {
		open();
		sqLiteDb.delete(Table_PENDING_POST, null, null);
		close();
	}

	private void close() {
		dbHelper.close();
	}

	public synchronized long insertROW(String jsonstring) {
		open();
		// Stays 0 if insert throws; SQLiteDatabase.insert itself returns -1 on failure instead of
		// throwing.
		long res = 0;
		try {
			ContentValues cv = new ContentValues();
			cv.put("json", jsonstring);
			res = sqLiteDb.insert(Table_PENDING_POST, null, cv);
		} catch (Exception e) {
		}
		close();
		return res;
	}

	public void deleteROW(long row_id) {
		open();
		// The id is a long, so only digits reach the SQL; for example, 5 gives "_id=5".
		String where = "_id=" + row_id;
		try {
			sqLiteDb.delete(Table_PENDING_POST, where, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		close();

	}

	public synchronized HashMap<Long, String> fetchPendingPost() {
		// Returned empty when the table has no rows or the query throws.
		HashMap<Long, String> items = new HashMap<Long, String>();
		open();
		try {
			Cursor ret = sqLiteDb.query(Table_PENDING_POST, null, null, null, null, null, null);
			if (ret != null) {
				if (ret.getCount() > 0) {
					while (ret.moveToNext()) {
						// A HashMap keeps no order, so rows do not come back in insertion order.
						items.put(ret.getLong(0), ret.getString(1));
					}
				}
				ret.close();
			}
		} catch (Exception e) {
		}
		close();

		return items;
	}

}
