package com.welmerex.im.remind.db;

import com.welmerex.db.SDCardSQLiteOpenHelper;
import com.welmerex.mobileark.model.Global;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Opens the encrypted remind store (see RemindDb) under a folder for each account and ecid.
 */
public class CSQLiteOpenHelper extends SDCardSQLiteOpenHelper {

	/**
	 * Built once, when the class is first loaded, from the account and ecid current then.
	 */
	public static String DATABASE_FOLDER = "/remind/" + Global.getInstance().getPersonInfo().getAccount() + "_"
			+ Global.getInstance().getSettinfo().getEcid();

	public CSQLiteOpenHelper(String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(name, factory, version);
	}

	@Override
	public File getDatabasePath(String dbfilname) {
		return dbFile(false, DATABASE_FOLDER, dbfilname);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + RemindDb.REMIND_TABLE + " (" + RemindDb.REMIND_TABLE_COL_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + RemindDb.REMIND_TABLE_COL_EVENTID + " TEXT, "
				+ RemindDb.REMIND_TABLE_COL_APPID + " TEXT, " + RemindDb.REMIND_TABLE_COL_APPNAME + " TEXT, "
				+ RemindDb.REMIND_TABLE_COL_EVENTTYPE + " TEXT, " + RemindDb.REMIND_TABLE_COL_TIMESTAMP + " TEXT, "
				+ RemindDb.REMIND_TABLE_COL_SUMMARY + " TEXT, " + RemindDb.REMIND_TABLE_COL_TITLE + " TEXT, "
				+ RemindDb.REMIND_TABLE_COL_COL8 + " TEXT, " + RemindDb.REMIND_TABLE_COL_COL9 + " TEXT, "
				+ RemindDb.REMIND_TABLE_COL_COL10 + " TEXT, " + RemindDb.REMIND_TABLE_COL_TIMESECONDS + " INTEGER);");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + RemindDb.REMIND_TIMESTAMP_TABLE + " ("
				+ RemindDb.REMIND_TIMESTAMP_TABLE_COL_TIMESTAMP + " TEXT, "
				+ RemindDb.REMIND_TIMESTAMP_TABLE_COL_USERNAME + " TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading only creates missing tables.
		onCreate(db);
	}
}
