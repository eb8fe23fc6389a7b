/*
 * Opens one shared SQLite database through a singleton and keeps three tables in it: the download
 * queue, finished transfers and the upload queue. The download queue's unfinished states can be
 * reset in bulk. A finished download is recorded as a type "1" row with its absolute file path,
 * and getFinishItems reads such rows back newest first for DocBiz. McmDbUpUtil reaches the upload
 * table through getInstance, so all three tables share this one helper and its database file.
 */
package com.welmerex.mcm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welmerex.mobileark.net.obj.DocumentList;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The cloud document transfer records: mobark_doc_download holds the download queue,
 * mobark_doc_finish the finished transfers (type "1" download, "2" upload), mobark_doc_upload the
 * upload queue (see McmDbUpUtil).
 */
public class McmDbUtil extends SQLiteOpenHelper {

	static final String DB_NAME = "mobark_mcm.db";
	/**
	 * onUpgrade only reruns the CREATE TABLE IF NOT EXISTS statements, so a version change adds
	 * missing tables but does not alter the columns of existing ones.
	 */
	static final int DB_VERSION = 1;

	public static final String TABLE_DOWNLOAD = "mobark_doc_download";
	public static final String TABLE_FINISH = "mobark_doc_finish";
	public static final String TABLE_UPLOAD = "mobark_doc_upload";

	private static McmDbUtil instance;

	protected McmDbUtil(Context context) {
		// Uses the application context when there is one, so the singleton does not keep the
		// passed Context, such as an Activity, alive.
		super(context.getApplicationContext() != null ? context.getApplicationContext() : context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Whichever caller is first decides the context; later calls return the same helper and ignore
	 * their argument.
	 */
	public static synchronized McmDbUtil getInstance(Context context) {
		if (instance == null) {
			instance = new McmDbUtil(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets onUpgrade call this again on a database that already has some of the
		// tables.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DOWNLOAD + " (documentid TEXT PRIMARY KEY, documentname TEXT,"
				+ " type TEXT, foldername TEXT, localpath TEXT, url TEXT, size INTEGER, state INTEGER, createtime TEXT)");
		// With the autoincrement id, each insert gets a larger id, so getFinishItems can order by
		// "id DESC" to list the newest rows first.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FINISH + " (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT,"
				+ " documentid TEXT, documentname TEXT, ftype TEXT, foldername TEXT, localpath TEXT, size INTEGER, finishtime TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_UPLOAD + " (filepath TEXT PRIMARY KEY, filename TEXT, md5 TEXT,"
				+ " folderid TEXT, foldertype TEXT, foldername TEXT, state INTEGER, progress INTEGER, createtime TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// This leaves existing tables and their rows as they are.
		onCreate(db);
	}

	/**
	 * Deletes the rows of table that match where (with ? parameters); the number deleted, -1 on
	 * failure.
	 */
	public int deleteItem(String table, String where, String[] args) {
		try {
			return getWritableDatabase().delete(table, where, args);
		} catch (Exception e) {
			android.util.Log.e("McmDbUtil", "deleteItem(): " + e.getMessage());
			// Returning -1 keeps a failure apart from a successful delete that matched no rows,
			// which returns 0.
			return -1;
		}
	}

	/**
	 * Downloads left unfinished (waiting or running) when the app stopped get state.
	 */
	public void resetDocDownloadQueen(int state) {
		ContentValues values = new ContentValues();
		values.put("state", state);
		try {
			// Example: rows in state 0 (wait) or 1 (downloading) take the given state, for
			// instance STATE_PAUSED 5; rows already in 2, 3 or 5 are not touched.
			getWritableDatabase().update(TABLE_DOWNLOAD, values, "state=? OR state=?",
					new String[] { String.valueOf(DocDownloadItem.STATE_WAIT), String.valueOf(DocDownloadItem.STATE_DOWNLOADING) });
		} catch (Exception e) {
			android.util.Log.e("McmDbUtil", "resetDocDownloadQueen(): " + e.getMessage());
		}
	}

	/**
	 * Records the finished download of doc, saved as file.
	 */
	public void addFinishedDownload(DocumentList doc, File file) {
		ContentValues values = new ContentValues();
		// Type "1" marks a download; DocBiz queries with the same "1" to find downloaded files.
		values.put("type", "1");
		values.put("documentid", doc.getDocumentid());
		values.put("documentname", doc.getDocumentname());
		values.put("ftype", doc.getType());
		values.put("foldername", doc.getFoldername());
		// The absolute path is stored so that readers can rebuild the File directly and check
		// whether it still exists.
		values.put("localpath", file.getAbsolutePath());
		values.put("size", file.length());
		values.put("finishtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		// Unlike the other methods, nothing here is caught, so an exception from opening the
		// database reaches the caller.
		getWritableDatabase().insert(TABLE_FINISH, null, values);
	}

	/**
	 * The finished downloads of documentid, newest first; empty when there is none.
	 */
	public ArrayList<DocFinishItem> getFinishItems(String type, String documentid) {
		ArrayList<DocFinishItem> result = new ArrayList<DocFinishItem>();
		Cursor c = null;
		try {
			// type chooses the transfer kind ("1" download, "2" upload), and both arguments are
			// bound as ? parameters.
			c = getReadableDatabase().query(TABLE_FINISH, null, "type=? AND documentid=?", new String[] { type, documentid },
					null, null, "id DESC");
			// getColumnIndexOrThrow throws on a missing column; the catch below then returns the
			// rows read so far instead of failing.
			while (c.moveToNext()) {
				DocFinishItem item = new DocFinishItem();
				item.setType(c.getString(c.getColumnIndexOrThrow("type")));
				item.setDocumentid(c.getString(c.getColumnIndexOrThrow("documentid")));
				item.setDocumentname(c.getString(c.getColumnIndexOrThrow("documentname")));
				item.setfType(c.getString(c.getColumnIndexOrThrow("ftype")));
				item.setFolderName(c.getString(c.getColumnIndexOrThrow("foldername")));
				item.setLocalPath(c.getString(c.getColumnIndexOrThrow("localpath")));
				item.setSize(c.getLong(c.getColumnIndexOrThrow("size")));
				item.setFinishtime(c.getString(c.getColumnIndexOrThrow("finishtime")));
				result.add(item);
			}
		} catch (Exception e) {
			android.util.Log.e("McmDbUtil", "getFinishItems(): " + e.getMessage());
		} finally {
			// The cursor is closed on both the normal path and the error path.
			if (c != null) {
				c.close();
			}
		}
		return result;
	}
}
