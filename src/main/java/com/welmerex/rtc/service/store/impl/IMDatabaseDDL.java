/*
 * Creates the three tables and the msg index only when they are missing and leaves existing ones
 * untouched, so calling initIMDB on every open does no harm. It never alters the columns of a
 * table created earlier.
 */
package com.welmerex.rtc.service.store.impl;

import com.welmerex.common.components.db.DbAccess;

/**
 * The tables of the IM store's own database (im.db of each IM account): recent dialogs,
 * messages and groups.
 */
public class IMDatabaseDDL {

	public static final String TABLE_DIALOG = "dialog";
	public static final String TABLE_MSG = "msg";
	public static final String TABLE_GROUP = "grp";

	public static void initIMDB(DbAccess db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DIALOG + " (dlgkey TEXT PRIMARY KEY, isgroup INTEGER, "
				+ "peer INTEGER, groupid INTEGER, lastmsgid INTEGER, lasttime INTEGER, unread INTEGER)", new Object[0]);
		// msgid is the primary key, so storing a message again replaces it. dlgkey holds
		// DialogKey.toString(), and the index on it serves the per-dialog queries and deletes.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_MSG + " (msgid INTEGER PRIMARY KEY, localseq INTEGER, "
				+ "dlgkey TEXT, sender INTEGER, receiver INTEGER, grp INTEGER, time INTEGER, mime TEXT, content TEXT, "
				+ "userdata TEXT, readed INTEGER, privatemsg INTEGER)", new Object[0]);
		db.execSQL("CREATE INDEX IF NOT EXISTS idx_msg_dlgkey ON " + TABLE_MSG + " (dlgkey)", new Object[0]);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_GROUP + " (groupid INTEGER PRIMARY KEY, name TEXT, "
				+ "type TEXT, creator INTEGER, members TEXT, blockstatus INTEGER, lastupdate INTEGER)", new Object[0]);
	}
}
