package com.welmerex.im.imdb;

import com.welmerex.db.SDCardSQLiteOpenHelper;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The store of the start-screen pictures (table loading_img), shared by all accounts since the
 * start screen shows before login. imageType 1 is a festival picture shown between startTime and
 * endTime, 0 a default picture; imagePath is the downloaded file.
 */
public class LoadingImageDbHelper extends SDCardSQLiteOpenHelper {

	public LoadingImageDbHelper(String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(name, factory, version);
	}

	@Override
	public File getDatabasePath(String dbfilname) {
		return dbFile(false, "", dbfilname);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS loading_img (_id INTEGER PRIMARY KEY AUTOINCREMENT, imageId TEXT, "
				+ "imageType INTEGER, flat TEXT, startTime TEXT, endTime TEXT, imagePath TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}
