package com.welmerex.common.components.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;

/**
 * One SQLite database file of the app, kept in a folder of its own under the app's database
 * directory (for example databases/1024/im.db for folder "1024"), so that each account has its
 * own file. open() must succeed before the database is used.
 */
public class DbAccess {
	private static final String TAG = "DbAccess";

	private final File mFile;
	private SQLiteDatabase mDb;

	public DbAccess(String folderName, String dbName, Context context) {
		File dir = new File(context.getDatabasePath(dbName).getParentFile(), folderName);
		mFile = new File(dir, dbName);
	}

	/**
	 * Opens the file, creating it and its folder when missing. Returns false when it cannot be
	 * opened.
	 */
	public synchronized boolean open() {
		if (mDb != null && mDb.isOpen()) {
			return true;
		}
		try {
			File dir = mFile.getParentFile();
			if (!dir.exists()) {
				dir.mkdirs();
			}
			mDb = SQLiteDatabase.openOrCreateDatabase(mFile, null);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "open " + mFile + " failed", e);
			mDb = null;
			return false;
		}
	}

	public synchronized void close() {
		if (mDb != null) {
			mDb.close();
			mDb = null;
		}
	}

	/**
	 * The open database, null before open() or after close().
	 */
	public synchronized SQLiteDatabase getDatabase() {
		return mDb;
	}

	/**
	 * Runs one statement that returns no rows; values for its '?' come from bindArgs.
	 */
	public void execSQL(String sql, Object[] bindArgs) {
		getDatabase().execSQL(sql, bindArgs);
	}

	/**
	 * Runs one query; values for its '?' come from selectionArgs. The caller closes the cursor.
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return getDatabase().rawQuery(sql, selectionArgs);
	}
}
