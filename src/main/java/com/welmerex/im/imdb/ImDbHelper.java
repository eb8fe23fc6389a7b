/*
 * Opens and creates one account's encrypted IM database. Both path methods place the file under
 * "/im/" + folder through the base class's dbFile. onCreate builds two message tables sharing one
 * column list, the recent-session table, the group table and two member tables. Every statement
 * uses IF NOT EXISTS, so onUpgrade just reruns onCreate, adding what is absent and leaving
 * existing tables and rows alone.
 */
package com.welmerex.im.imdb;

import com.welmerex.db.SDCardSQLiteOpenHelper;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The encrypted IM store of one account: messages of one-to-one chats and of groups, the
 * recent-session list, the groups, their members and the members' head pictures. The file lives
 * under "data/db/im/" + folder, folder naming the account.
 */
public class ImDbHelper extends SDCardSQLiteOpenHelper {

	public static final String DATABASE_NAME = "yuntx_im_ecrypto.db";
	/**
	 * Raising this makes existing stores run onUpgrade, which only creates what is absent; a
	 * column added to MSG_COLUMNS does not reach a table that already exists.
	 */
	public static final int DATABASE_VERSION = 1;

	public static final String TABLE_PERSION_MSG = "im_persion_msg";
	public static final String TABLE_GROUP_MSG = "im_group_msg";
	public static final String TABLE_NOTICE = "im_notice";
	public static final String TABLE_GROUP = "im_group";
	public static final String TABLE_GROUP_PERSION = "im_group_persion";
	public static final String TABLE_GROUP_PUZZLE = "im_group_puzzle";

	/** Columns of both message tables. */
	static final String MSG_COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, messageid TEXT, fhimlocreqid TEXT, "
			+ "sessionid TEXT, sessionname TEXT, fromaccount TEXT, toaccount TEXT, sendername TEXT, text TEXT, "
			+ "timestamp INTEGER, messagebodytype INTEGER, messagestate INTEGER, isread INTEGER, isplay INTEGER, "
			+ "isserverread INTEGER, otherisread INTEGER, localpath TEXT, remotepath TEXT, thumbnaillocalpath TEXT, "
			+ "filename TEXT, filelength TEXT, duration TEXT, userdata TEXT, privatemsg INTEGER, isencrypt INTEGER, "
			+ "progress REAL, loadedsize INTEGER, mediadownloadstatus INTEGER, issavecloud INTEGER, terminaltype INTEGER, "
			+ "decrypterr INTEGER, encryptcontent TEXT, readtime INTEGER)";

	/**
	 * YuntxMsgManger passes account + "_" + ecid here, so each account of each enterprise gets its
	 * own database file.
	 */
	private final String folder;

	public ImDbHelper(String folder) {
		super(DATABASE_NAME, null, DATABASE_VERSION);
		this.folder = folder;
	}

	@Override
	public File getDatabasePath(String dbfilname) {
		return dbFile(false, "/im/" + folder, dbfilname);
	}

	@Override
	public File getprivateDatabasePath(String dbfilname) {
		return dbFile(true, "/im/" + folder, dbfilname);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PERSION_MSG + " " + MSG_COLUMNS + ";");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_GROUP_MSG + " " + MSG_COLUMNS + ";");
		// Indexes on sessionid serve the per-chat page, count and delete queries, which all filter
		// by session.
		db.execSQL("CREATE INDEX IF NOT EXISTS idx_persion_msg_session ON " + TABLE_PERSION_MSG + " (sessionid);");
		db.execSQL("CREATE INDEX IF NOT EXISTS idx_group_msg_session ON " + TABLE_GROUP_MSG + " (sessionid);");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NOTICE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "sessionid TEXT, messageid TEXT, sessionname TEXT, fromaccount TEXT, sendername TEXT, isgroup INTEGER, "
				+ "isnodisturb INTEGER, messagebodytype INTEGER, messagestate INTEGER, text TEXT, draft TEXT, "
				+ "ordertime INTEGER, timestamp INTEGER, unreadcount INTEGER, privatemsg INTEGER, sticktype INTEGER, "
				+ "sticktime INTEGER);");
		// Only this table has a primary key; the member tables have none, so a member stays one
		// row only because the store deletes before it inserts.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_GROUP + " (groupid TEXT PRIMARY KEY, name TEXT, declared TEXT, "
				+ "grouptodo TEXT, owner TEXT, count INTEGER, isnodisturb INTEGER, isdiscuss TEXT, rename INTEGER, "
				+ "updatetime TEXT);");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_GROUP_PERSION + " (groupid TEXT, imaccount TEXT);");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_GROUP_PUZZLE + " (groupid TEXT, imaccount TEXT, bitmap BLOB);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}
