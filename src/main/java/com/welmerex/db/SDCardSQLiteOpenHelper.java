package com.welmerex.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.os.Environment;

import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.util.FileUtils;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * An encrypted (SQLCipher) database opened, created and upgraded by SQLiteOpenHelper, but at a
 * path the subclass chooses: getDatabasePath while the SD card is mounted, otherwise
 * getprivateDatabasePath (the app's own storage). The folder of that path is created when
 * missing. The database is kept open until close().
 */
public abstract class SDCardSQLiteOpenHelper extends SQLiteOpenHelper {

	public SDCardSQLiteOpenHelper(String name, SQLiteDatabase.CursorFactory factory, int version) {
		this(new Storage(), name, factory, version);
	}

	private SDCardSQLiteOpenHelper(Storage storage, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(storage, name, factory, version);
		storage.helper = this;
	}

	/** The context SQLiteOpenHelper finds the database file through: the file this helper chooses. */
	private static final class Storage extends ContextWrapper {
		SDCardSQLiteOpenHelper helper;

		Storage() {
			super(Global.getInstance().getContext());
		}

		@Override
		public File getDatabasePath(String name) {
			return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
					? helper.getDatabasePath(name) : helper.getprivateDatabasePath(name);
		}
	}

	/**
	 * The database file on the SD card.
	 */
	public abstract File getDatabasePath(String name);

	/**
	 * The database file in the app's private storage, used when there is no SD card; by default
	 * directly in its data/db folder.
	 */
	public File getprivateDatabasePath(String name) {
		return dbFile(true, "", name);
	}

	/**
	 * The file name in the folder under data/db of the app's files (on the SD card, or in the app's
	 * private storage), the folder made when missing; folder is "" or starts with "/".
	 */
	protected static File dbFile(boolean privateStorage, String folder, String name) {
		Context context = Global.getInstance().getContext();
		String root = privateStorage ? AppConstant.getFileRootPath(context, true) : AppConstant.getFileRootPath(context);
		File dir = new File(root + "data/db" + folder);
		if (!dir.exists()) {
			FileUtils.createDir(dir.getPath(), context);
		}
		return new File(dir, name);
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
}
