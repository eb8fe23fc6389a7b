package com.welmerex.mos.contact.database;

import android.content.Context;

import com.welmerex.pushsdk.utils.Log;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The local contacts database, one shared instance per database key (an empty key is a plain,
 * unencrypted database). open() (re)opens mDataBase on a file; the helpers run SQL on it.
 * Query results are lists of rows whose row 0 holds the column names.
 */
public class BasicDataBase {

	private static final HashMap<String, BasicDataBase> INSTANCES = new HashMap<String, BasicDataBase>();

	private final Context mContext;
	private final String mKey;
	private String mPath;

	/** The open database, null until open() succeeds. */
	public SQLiteDatabase mDataBase;

	private BasicDataBase(Context context, String key) {
		this.mContext = context;
		this.mKey = key == null ? "" : key;
	}

	public static synchronized BasicDataBase getInstance(Context context, String key) {
		String k = key == null ? "" : key;
		BasicDataBase instance = INSTANCES.get(k);
		if (instance == null) {
			instance = new BasicDataBase(context, k);
			INSTANCES.put(k, instance);
		}
		return instance;
	}

	/**
	 * Opens dbPath + fileName, keeping the database already open on that file. With create the
	 * folder and file are made when missing; without it a missing file gives false.
	 */
	public synchronized boolean open(String fileName, boolean create, String dbPath) {
		String path = (dbPath == null ? "" : dbPath) + fileName;
		if (mDataBase != null && mDataBase.isOpen() && path.equals(mPath)) {
			return true;
		}
		File file = new File(path);
		if (!file.exists()) {
			if (!create) {
				return false;
			}
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
		}
		try {
			close();
			SQLiteDatabase.loadLibs(mContext);
			mDataBase = SQLiteDatabase.openOrCreateDatabase(file, mKey, null);
			mPath = path;
			return true;
		} catch (Exception e) {
			Log.e("BasicDataBase.open(): " + e.getMessage());
			mDataBase = null;
			mPath = null;
			return false;
		}
	}

	public synchronized void close() {
		if (mDataBase != null && mDataBase.isOpen()) {
			mDataBase.close();
		}
		mDataBase = null;
		mPath = null;
	}

	/**
	 * Runs one statement; false when no database is open or the statement fails.
	 */
	public boolean executeUpdate(String sql) {
		return executeUpdate(sql, null);
	}

	/**
	 * Runs one statement with ? parameters; false when no database is open or the statement
	 * fails.
	 */
	public boolean executeUpdate(String sql, String[] args) {
		if (mDataBase == null) {
			return false;
		}
		try {
			if (args == null) {
				mDataBase.execSQL(sql);
			} else {
				mDataBase.execSQL(sql, args);
			}
			return true;
		} catch (Exception e) {
			Log.e("BasicDataBase.executeUpdate(): " + e.getMessage());
			return false;
		}
	}

	public ArrayList<String[]> executeQuery(String sql) {
		return executeQuery(sql, null);
	}

	/**
	 * The rows of a query as text, row 0 being the column names; null when no database is open or
	 * the query fails.
	 */
	public ArrayList<String[]> executeQuery(String sql, String[] args) {
		if (mDataBase == null) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = mDataBase.rawQuery(sql, args);
			ArrayList<String[]> rows = new ArrayList<String[]>();
			rows.add(cursor.getColumnNames());
			int count = cursor.getColumnCount();
			while (cursor.moveToNext()) {
				String[] row = new String[count];
				for (int i = 0; i < count; i++) {
					row[i] = cursor.getString(i);
				}
				rows.add(row);
			}
			return rows;
		} catch (Exception e) {
			Log.e("BasicDataBase.executeQuery(): " + e.getMessage());
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
