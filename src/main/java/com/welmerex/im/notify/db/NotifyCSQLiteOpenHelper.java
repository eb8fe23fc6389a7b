/*
 * Opens the notification SQLCipher database under the app's file root and defines three
 * text-column tables: notices, their attachments linked by noticeuuid, and deleted notice uuids.
 * onCreate and onUpgrade share one schema script.
 */
package com.welmerex.im.notify.db;

import com.welmerex.db.SDCardSQLiteOpenHelper;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.util.FileUtils;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

public class NotifyCSQLiteOpenHelper extends SDCardSQLiteOpenHelper{
	private static String TAG = NotifyCSQLiteOpenHelper.class.getSimpleName();
	/**
	 * Computed once at class load from the current account and ecid; for example, account a1 and
	 * ecid e1 give /notice/a1_e1.
	 */
	public static String DATABASE_FOLDER = "/notice/" + Global.getInstance().getPersonInfo().getAccount() +"_"+ Global.getInstance().getSettinfo().getEcid();
	public NotifyCSQLiteOpenHelper(String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(name, factory, version);

	}

	@Override
	public File getDatabasePath(String dbfilname) {
		File file = new File(AppConstant.getFileRootPath(Global.getInstance().getContext())+"data/db/"+dbfilname);
		File dbDir = file.getParentFile();
		// Only the directory that contains data/db/<name> is created here. The returned file sits
		// further down, under DATABASE_FOLDER, for example root + data/db/notice/a1_e1/x.db.
		if(!dbDir.exists()){
			FileUtils.createDir(file.getParent(), Global.getInstance().getContext());
		}
		return new File(AppConstant.getFileRootPath(Global.getInstance().getContext())+"data/db" + NotifyCSQLiteOpenHelper.DATABASE_FOLDER + "/" + dbfilname);
	}

	@Override
	public File getprivateDatabasePath(String dbfilname) {
		// The private variant takes its root from getFileRootPath called with true and adds no
		// per-account folder.
		String dbDirPath = AppConstant.getFileRootPath(Global.getInstance().getContext(),true)+"data/db";
		File file = new File(dbDirPath+"/"+dbfilname);
		File dbDir = new File(dbDirPath);
		if(!dbDir.exists()){
			FileUtils.createDir(dbDir.getAbsolutePath(), Global.getInstance().getContext());
		}
		return file;
	}

	@Override
	public void onOpen(SQLiteDatabase db) {

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS t_ark_notify (_id INTEGER PRIMARY KEY AUTOINCREMENT, noticeuuid TEXT, content TEXT, isunread TEXT, noticetime TEXT, source TEXT, summary TEXT, title TEXT, hasattach TEXT ) ;";
		db.execSQL(sql);
		String sqlAttachment = "CREATE TABLE IF NOT EXISTS t_notify_attachment (ispreview TEXT, name TEXT, size TEXT, uuid TEXT, noticeuuid TEXT) ;";
		db.execSQL(sqlAttachment);
		String sqlDelete = "CREATE TABLE IF NOT EXISTS t_notify_delete (uuid TEXT) ;";
		db.execSQL(sqlDelete);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Because every CREATE uses IF NOT EXISTS, an upgrade only adds missing tables and leaves
		// existing tables and their columns unchanged.
		onCreate(db);
	}

}
