/*
 * Keeps pushed messages in one SQLite table through a single process-wide helper. insert adds a
 * row marked unread with the current time, and getAllMsg reads the rows back into Notify objects
 * along with their row id. The delete and read-flag methods change rows either by that id or in
 * bulk. Every database call catches its own exception and logs it. Where a method returns a value,
 * a failure gives a neutral result instead (-1, an empty list or 0). The unread count and
 * hasUnRead both query the isread column, which setAllRead sets to 1.
 */
package com.welmerex.push.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welmerex.push.util.Notify;

import java.util.ArrayList;
import java.util.List;

/**
 * The pushed system messages (table push_msg: push id, heading, text, time, read flag), kept so
 * that the more tab can show how many are unread.
 */
public class PushMsgManager extends SQLiteOpenHelper {

	private static final String DB_NAME = "mobark_push.db";
	private static final String TABLE = "push_msg";

	private static PushMsgManager instance;

	private PushMsgManager(Context context) {
		// The application context is held when available, so the long-lived singleton does not
		// keep an activity alive.
		super(context.getApplicationContext() != null ? context.getApplicationContext() : context, DB_NAME, null, 1);
	}

	public static synchronized PushMsgManager getInstance(Context context) {
		if (instance == null) {
			// Only the first caller's context is used; contexts passed by later callers are
			// ignored.
			instance = new PushMsgManager(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets onUpgrade reuse this statement without failing on an existing table.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, pushid TEXT,"
				+ " titlehead TEXT, title TEXT, time INTEGER, isread INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading only creates the table when it is missing; existing rows and columns are left
		// as they are.
		onCreate(db);
	}

	/**
	 * Stores a received system message as unread.
	 */
	public long insert(Notify notify) {
		ContentValues values = new ContentValues();
		values.put("pushid", notify.getPushid());
		values.put("titlehead", notify.getTitleHead());
		values.put("title", notify.getTitle());
		// The stored time is the arrival time on this device, not a time taken from the push, and
		// it orders getAllMsg.
		values.put("time", System.currentTimeMillis());
		values.put("isread", 0);
		try {
			// Returns the new row id, or -1 when SQLite reports a failed insert.
			return getWritableDatabase().insert(TABLE, null, values);
		} catch (Exception e) {
			android.util.Log.e("PushMsgManager", "insert(): " + e.getMessage());
			return -1;
		}
	}

	/**
	 * All stored system messages, newest first.
	 */
	public List<Notify> getAllMsg() {
		List<Notify> result = new ArrayList<Notify>();
		Cursor c = null;
		try {
			// Rows with equal time fall back to id order, so the later insert comes first.
			c = getReadableDatabase().query(TABLE, null, null, null, null, null, "time DESC, id DESC");
			while (c.moveToNext()) {
				Notify notify = new Notify();
				// The row id is what deleteMsg later matches on; time and isread are not copied
				// back into the Notify.
				notify.setMsgId(c.getLong(c.getColumnIndexOrThrow("id")));
				notify.setPushid(c.getString(c.getColumnIndexOrThrow("pushid")));
				notify.setTitleHead(c.getString(c.getColumnIndexOrThrow("titlehead")));
				notify.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
				result.add(notify);
			}
		} catch (Exception e) {
			android.util.Log.e("PushMsgManager", "getAllMsg(): " + e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	public void deleteMsg(Notify notify) {
		try {
			// A Notify that was not read from the table has msgId 0, which matches no
			// AUTOINCREMENT row, so nothing is deleted.
			getWritableDatabase().delete(TABLE, "id=?", new String[] { String.valueOf(notify.getMsgId()) });
		} catch (Exception e) {
			android.util.Log.e("PushMsgManager", "deleteMsg(): " + e.getMessage());
		}
	}

	public void deleteAllMsg() {
		try {
			getWritableDatabase().delete(TABLE, null, null);
		} catch (Exception e) {
			android.util.Log.e("PushMsgManager", "deleteAllMsg(): " + e.getMessage());
		}
	}

	public void setAllRead() {
		ContentValues values = new ContentValues();
		values.put("isread", 1);
		try {
			// Only rows still at 0 are updated, so rows that are already read are left untouched.
			getWritableDatabase().update(TABLE, values, "isread=?", new String[] { "0" });
		} catch (Exception e) {
			android.util.Log.e("PushMsgManager", "setAllRead(): " + e.getMessage());
		}
	}

	public int getUnReadMsgCount() {
		Cursor c = null;
		try {
			c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE isread=?", new String[] { "0" });
			// COUNT(*) yields a row even for an empty table; the 0 fallback only covers a cursor
			// without rows.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} catch (Exception e) {
			android.util.Log.e("PushMsgManager", "getUnReadMsgCount(): " + e.getMessage());
			return 0;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public boolean hasUnRead() {
		return getUnReadMsgCount() > 0;
	}
}
