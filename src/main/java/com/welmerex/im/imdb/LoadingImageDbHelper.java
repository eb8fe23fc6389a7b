package com.welmerex.im.imdb;

import com.welmerex.db.SDCardSQLiteOpenHelper;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.util.FileUtils;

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
		File file = new File(AppConstant.getFileRootPath(Global.getInstance().getContext()) + "data/db/" + dbfilname);
		if (!file.getParentFile().exists()) {
			FileUtils.createDir(file.getParent(), Global.getInstance().getContext());
		}
		return file;
	}

	@Override
	public File getprivateDatabasePath(String dbfilname) {
		String dbDirPath = AppConstant.getFileRootPath(Global.getInstance().getContext(), true) + "data/db";
		File dbDir = new File(dbDirPath);
		if (!dbDir.exists()) {
			FileUtils.createDir(dbDir.getAbsolutePath(), Global.getInstance().getContext());
		}
		return new File(dbDirPath + "/" + dbfilname);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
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
