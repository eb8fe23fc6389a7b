package com.welmerex.db;

import android.database.Cursor;
import android.os.Environment;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Opens, creates and upgrades an encrypted (SQLCipher) database the way SQLiteOpenHelper does,
 * but at a path the subclass chooses: getDatabasePath while the SD card is mounted, otherwise
 * getprivateDatabasePath (the app's own storage). The folder of that path is created when
 * missing. The database is kept open until close().
 */
public abstract class SDCardSQLiteOpenHelper {
	private final String mName;
	private final SQLiteDatabase.CursorFactory mFactory;
	private final int mNewVersion;

	private SQLiteDatabase mDatabase;
	private boolean mIsInitializing;

	public SDCardSQLiteOpenHelper(String name, SQLiteDatabase.CursorFactory factory, int version) {
		if (version < 1) {
			throw new IllegalArgumentException("Version must be >= 1, was " + version);
		}
		mName = name;
		mFactory = factory;
		mNewVersion = version;
	}

	/**
	 * The database file on the SD card.
	 */
	public abstract File getDatabasePath(String name);

	/**
	 * The database file in the app's private storage, used when there is no SD card.
	 */
	public abstract File getprivateDatabasePath(String name);

	/**
	 * Creates the tables of a new database.
	 */
	public abstract void onCreate(SQLiteDatabase db);

	/**
	 * Brings a database of an older version up to the current one.
	 */
	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	/**
	 * Called each time the database has been opened.
	 */
	public abstract void onOpen(SQLiteDatabase db);

	/**
	 * Opens the database for reading and writing with the given key, creating or upgrading it
	 * first when its version is not the current one (in one transaction).
	 */
	public synchronized SQLiteDatabase getWritableDatabase(String password) {
		if (mDatabase != null && mDatabase.isOpen() && !mDatabase.isReadOnly()) {
			return mDatabase;
		}
		if (mIsInitializing) {
			throw new IllegalStateException("getWritableDatabase called recursively");
		}
		boolean success = false;
		SQLiteDatabase db = null;
		try {
			mIsInitializing = true;
			db = SQLiteDatabase.openOrCreateDatabase(databaseFile(), password, mFactory);
			int version = db.getVersion();
			if (version != mNewVersion) {
				db.beginTransaction();
				try {
					if (version == 0) {
						onCreate(db);
					} else {
						onUpgrade(db, version, mNewVersion);
					}
					db.setVersion(mNewVersion);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
			onOpen(db);
			success = true;
			return db;
		} finally {
			mIsInitializing = false;
			if (success) {
				if (mDatabase != null) {
					try {
						mDatabase.close();
					} catch (Exception e) {
					}
				}
				mDatabase = db;
			} else if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * The database already open, else the one getWritableDatabase opens.
	 */
	public synchronized SQLiteDatabase getReadableDatabase(String password) {
		if (mDatabase != null && mDatabase.isOpen()) {
			return mDatabase;
		}
		return getWritableDatabase(password);
	}

	/**
	 * Whether the database (opened with the given key) holds a table of that name.
	 */
	public boolean tabIsExist(String tabName, String password) {
		if (tabName == null) {
			return false;
		}
		SQLiteDatabase db = getReadableDatabase(password);
		Cursor cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { tabName.trim() });
		try {
			return cursor.moveToNext() && cursor.getInt(0) > 0;
		} finally {
			cursor.close();
		}
	}

	public synchronized void close() {
		if (mIsInitializing) {
			throw new IllegalStateException("Closed during initialization");
		}
		if (mDatabase != null && mDatabase.isOpen()) {
			mDatabase.close();
			mDatabase = null;
		}
	}

	private File databaseFile() {
		File file = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? getDatabasePath(mName) : getprivateDatabasePath(mName);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		return file;
	}
}
