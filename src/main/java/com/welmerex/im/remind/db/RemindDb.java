/*
 * Stores remind events and a per-account sync timestamp in a SQLCipher database, through one
 * shared RemindDb instance. The constructor opens the encrypted database. If a legacy database
 * file is present, it copies that file's rows in and then deletes the file. Reads return grouped
 * per-app statistics, and event lists where the '0' rows (the ones getUnreadNum counts) come
 * before the '1' rows. Writes replace events by eventid or set them to '1', keep one timestamp row
 * per account, and prune old '1' rows. Every method rebuilds dbHelper if it is null, so calls keep
 * working after the helper field is lost.
 */
package com.welmerex.im.remind.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.welmerex.Logger.Log;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.obj.RemindEventInfo;
import com.welmerex.mobileark.net.obj.RemindEventStatisticInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Singleton wrapper around a CSQLiteOpenHelper. Every public method catches its own exceptions and
 * prints them, so callers get empty or default results instead of errors.
 */
public class RemindDb {
	
	// 代办数据库名称
	public static final String ECRYPTODATABASE_NAME = "ark_remind_ecrypto.db";
	/**
	 * Only used to locate the legacy database file under the app's root path; all live access goes
	 * through ECRYPTODATABASE_NAME.
	 */
	public static final String DATABASE_NAME = "ark_remind.db";
	/**
	 * Passed unchanged to every CSQLiteOpenHelper construction in this class, so all code paths
	 * open the same schema version.
	 */
	private static final int DATABASE_VERSION = 4;
	
	public static final String REMIND_TABLE = "t_ark_remind";
	public static final String REMIND_TABLE_COL_ID = "_id";
	public static final String REMIND_TABLE_COL_EVENTID = "eventid";
	public static final String REMIND_TABLE_COL_APPID = "appid";
	public static final String REMIND_TABLE_COL_APPNAME = "appname";
	public static final String REMIND_TABLE_COL_EVENTTYPE = "eventtype";
	public static final String REMIND_TABLE_COL_TIMESTAMP = "timestamp";
	public static final String REMIND_TABLE_COL_SUMMARY = "summary";
	public static final String REMIND_TABLE_COL_TITLE = "title";
	/**
	 * col8 carries RemindEventInfo.apptype in insert and in every query mapping.
	 */
	public static final String REMIND_TABLE_COL_COL8 = "col8";
	/**
	 * col9 carries RemindEventInfo.params.
	 */
	public static final String REMIND_TABLE_COL_COL9 = "col9";
	/**
	 * col10 is selected by the list queries and copied during migration, but no item field is read
	 * from it or written to it here.
	 */
	public static final String REMIND_TABLE_COL_COL10 = "col10";
	/**
	 * Not a stored column: the alias given to count(*) in queryRemindStatistic, read back by name
	 * from its cursor.
	 */
	public static final String REMIND_TABLE_COL_TOTAL_NUM = "totalnum";
	/**
	 * Compared by clearOutdated against a cutoff computed in epoch milliseconds, so rows are
	 * expected to hold millisecond values.
	 */
	public static final String REMIND_TABLE_COL_TIMESECONDS = "timeseconds";

	/**
	 * Holds the last sync timestamp per username; updateStampTime keeps at most one row per
	 * account by deleting before inserting.
	 */
	public static final String REMIND_TIMESTAMP_TABLE = "t_remind_timestamp";
	public static final String REMIND_TIMESTAMP_TABLE_COL_TIMESTAMP = "timestamp";
	public static final String REMIND_TIMESTAMP_TABLE_COL_USERNAME = "username";

	/**
	 * Shared by all methods; each one recreates it with the same name and version when null before
	 * opening the database with GlobalSet.ENKEY.
	 */
	private CSQLiteOpenHelper dbHelper = null;
	private static RemindDb instance = null;
	
	/**
	 * Private so that getInstance is the only entry point; the boolean returned by avaible is
	 * ignored, and an exception thrown during migration propagates out of construction.
	 */
	private RemindDb() {		
		avaible();
	}

	/**
	 * The null check is repeated inside the class lock so that two racing first callers build only
	 * one instance. Because closedb resets the field, the next call builds a fresh object and runs
	 * the migration check again.
	 */
	public static RemindDb getInstance() {
		if (instance == null) {
			synchronized (RemindDb.class) {
				if (instance == null) {
					instance = new RemindDb();
				}
			}
		}

		return instance;
	}

	/**
	 * Opens the encrypted database and runs the legacy migration when needed. It returns false
	 * only when getWritableDatabase yields null; otherwise it returns true whether or not a
	 * migration happened.
	 */
	private boolean avaible() {
		Context context = Global.getInstance().getContext();
		String root = AppConstant.getFileRootPath(context);
		// The legacy path is formed by plain concatenation, so whether a separator is present
		// depends on the value returned by AppConstant.getFileRootPath.
		File filename = new File(root + "data/db/" + DATABASE_NAME);
		// 创建数据库对象
		if (dbHelper == null)
			dbHelper = new CSQLiteOpenHelper(ECRYPTODATABASE_NAME, null, DATABASE_VERSION);
		SQLiteDatabase database = dbHelper.getWritableDatabase(GlobalSet.ENKEY);
		if (database == null) {
			return false;
		}
		// These locals spell the same column names as the REMIND_TABLE_COL_* constants and are
		// used only to build the migration SQL.
		String eventid = "eventid";
		String appid = "appid";
		String appname = "appname";
		String eventtype = "eventtype";
		String timestamp = "timestamp";
		String summary = "summary";
		String title = "title";
		String col8 = "col8";
		String col9 = "col9";
		String col10 = "col10";
		String timeseconds = "timeseconds";

		// migrate the old unencrypted database into the encrypted one
		if (filename.exists()) {
			// Attaching makes the legacy tables reachable as sourceLibRemind.<table> on the same
			// connection, so a single INSERT ... SELECT can copy rows across the two files.
			database.execSQL("attach '" + filename.getAbsolutePath()
					+ "' as sourceLibRemind key '';");
			// Builds an INSERT ... SELECT over eleven matching columns. _id is left out, so the
			// copied rows get their _id values from the target table rather than from the source.
			StringBuilder sb = new StringBuilder();
			sb.append("insert into ");
			sb.append(REMIND_TABLE);
			sb.append("(");
			sb.append(eventid);
			sb.append(",");
			sb.append(appid);
			sb.append(",");
			sb.append(appname);
			sb.append(",");
			sb.append(eventtype);
			sb.append(",");
			sb.append(timestamp);
			sb.append(",");
			sb.append(summary);
			sb.append(",");
			sb.append(title);
			sb.append(",");
			sb.append(col8);
			sb.append(",");
			sb.append(col9);
			sb.append(",");
			sb.append(col10);
			sb.append(",");
			sb.append(timeseconds);
			sb.append(")");

			sb.append(" select ");
			sb.append(eventid);
			sb.append(",");
			sb.append(appid);
			sb.append(",");
			sb.append(appname);
			sb.append(",");
			sb.append(eventtype);
			sb.append(",");
			sb.append(timestamp);
			sb.append(",");
			sb.append(summary);
			sb.append(",");
			sb.append(title);
			sb.append(",");
			sb.append(col8);
			sb.append(",");
			sb.append(col9);
			sb.append(",");
			sb.append(col10);
			sb.append(",");
			sb.append(timeseconds);
			sb.append(" from ");
			sb.append("sourceLibRemind.");
			sb.append(REMIND_TABLE);

			// The event copy runs only when the legacy table's CREATE text contains a column named
			// timeseconds. For "_id integer, eventid text, timeseconds text" the pieces start with
			// _id, eventid and timeseconds, so the third piece matches. A definition with only one
			// column (one piece) is never copied.
			String showSqlTemp = gettableinfo(database, "sourceLibRemind", REMIND_TABLE);
			if (!TextUtils.isEmpty(showSqlTemp)) {
				String[] array = showSqlTemp.split(",");
				if (array != null && array.length > 1) {
					boolean isOldDb = false;
					for (String string : array) {
						// Takes the first space-separated word of each trimmed piece as the column
						// name; a constraint clause such as "primary key(...)" yields "primary",
						// which never matches.
						String temp = string.trim().split(" ")[0];
						if (!TextUtils.isEmpty(temp) && temp.equalsIgnoreCase("timeseconds")) {
							isOldDb = true;
						}
					}
					if (isOldDb) {
						database.execSQL(sb.toString());
					}
				}
			}
			
			// The timestamp table is copied without any schema check, and execSQL failures here
			// propagate to the constructor before the file is deleted.
			sb = new StringBuilder();
			sb.append("insert into ");
			sb.append(REMIND_TIMESTAMP_TABLE);
			sb.append("(");
			sb.append(timestamp);
			sb.append(",");
			sb.append(REMIND_TIMESTAMP_TABLE_COL_USERNAME);
			sb.append(")");

			sb.append(" select ");
			sb.append(timestamp);
			sb.append(",");
			sb.append(REMIND_TIMESTAMP_TABLE_COL_USERNAME);
			sb.append(" from ");
			sb.append("sourceLibRemind.");
			sb.append(REMIND_TIMESTAMP_TABLE);

			database.execSQL(sb.toString());
			// Removing the legacy file after both copies means later constructions see
			// filename.exists() as false and skip migration.
			filename.delete();
		}
		return true;
	}

	/**
	 * Clearing instance makes the next getInstance build a new RemindDb, which opens a new helper
	 * and reruns the migration check.
	 */
	public void closedb() {
		if (dbHelper != null)
			dbHelper.close();
		instance = null;
	}
	
	/**
	 * Opens the database only to learn its file path, then closes the helper before removing the
	 * file. The singleton and its dbHelper are left in place.
	 */
	public void deleteDb() {
		if (dbHelper != null) {
			SQLiteDatabase db = dbHelper.getWritableDatabase(GlobalSet.ENKEY);
			String path = db.getPath();
			dbHelper.close();
			if (new File(path).exists())
				new File(path).delete();
		}
	}
	
	/**
	 * Runs one grouped count query, then keeps only the first row for each appid. Rows are ordered
	 * by appid first, so a change of appid from the previous row marks a new app. For rows
	 * (A,'0',3), (A,'1',5), (B,'1',2), the result is A with number "3" and B with "2". eventtype
	 * sorts ascending within an app, so A's '0' group wins when A has one name and type.
	 */
	public ArrayList<RemindEventStatisticInfo> queryRemindStatistic() {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append(REMIND_TABLE_COL_APPID);
		sql.append(",");
		sql.append(REMIND_TABLE_COL_APPNAME);
		sql.append(",");
		sql.append(REMIND_TABLE_COL_COL8);
		sql.append(",");
		sql.append(REMIND_TABLE_COL_EVENTTYPE);
		sql.append(",");
		sql.append("count(*) as ");
		sql.append(REMIND_TABLE_COL_TOTAL_NUM);
		sql.append(" FROM ");
		sql.append(REMIND_TABLE);
		sql.append(" group by ");
		sql.append(REMIND_TABLE_COL_APPID);
		sql.append(",");
		sql.append(REMIND_TABLE_COL_APPNAME);
		sql.append(",");
		sql.append(REMIND_TABLE_COL_COL8);
		sql.append(",");
		sql.append(REMIND_TABLE_COL_EVENTTYPE);
		sql.append(" ORDER BY ");
		sql.append(REMIND_TABLE_COL_APPID);
		sql.append(" ASC,");
		sql.append(REMIND_TABLE_COL_APPNAME);
		sql.append(" ASC,");
		sql.append(REMIND_TABLE_COL_COL8);
		sql.append(" ASC,");
		sql.append(REMIND_TABLE_COL_EVENTTYPE);
		sql.append(" ASC");
		ArrayList<RemindEventStatisticInfo> statistics = new ArrayList<RemindEventStatisticInfo>();
		try {
			if (dbHelper == null) {
				dbHelper = new CSQLiteOpenHelper(ECRYPTODATABASE_NAME, null, DATABASE_VERSION);
			}
			SQLiteDatabase db = dbHelper.getWritableDatabase(GlobalSet.ENKEY);
			Cursor cursor = db.rawQuery(sql.toString(), null);
			// On an empty result, moveToFirst leaves the cursor after the last row, so the loop
			// body never runs and an empty list is returned.
			cursor.moveToFirst();
			RemindEventStatisticInfo preEvent = null;
			while(!cursor.isAfterLast()) {
				RemindEventStatisticInfo item = new RemindEventStatisticInfo();
				item.appid = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_APPID));
				item.appname = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_APPNAME));
				item.apptype = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_COL8));
				item.eventtype = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_EVENTTYPE));
				item.number = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_TOTAL_NUM));
				// A null appid on a row after the first makes equals throw. The catch below then
				// returns the items gathered so far, and the cursor is left unclosed.
				if (preEvent == null || !preEvent.appid.equals(item.appid)) {
					statistics.add(item);
				}
				preEvent = item;
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statistics;
	}
	
	/**
	 * Runs two queries and appends their results: every '0' row newest-first, then every '1' row
	 * newest-first. Rows with any other eventtype value are never returned.
	 */
	public ArrayList<RemindEventInfo> queryAllRemind() {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append(REMIND_TABLE_COL_TIMESTAMP);
		sql.append(",");
		sql.append(REMIND_TABLE_COL_TITLE);
		sql.append(",");
		sql.append(REMIND_TABLE_COL_APPID);
		sql.append(",");
		sql.append(REMIND_TABLE_COL_APPNAME);
		sql.append(",");
		sql.append(REMIND_TABLE_COL_EVENTTYPE);
		sql.append(",");
		sql.append(REMIND_TABLE_COL_SUMMARY);
		sql.append(",");
		sql.append(REMIND_TABLE_COL_COL8);
		sql.append(",");
		sql.append(REMIND_TABLE_COL_COL9);
		sql.append(",");
		sql.append(REMIND_TABLE_COL_COL10);
		sql.append(",");
		sql.append(REMIND_TABLE_COL_TIMESECONDS);
		sql.append(",");
		sql.append(REMIND_TABLE_COL_EVENTID);
		sql.append(" FROM ");
		sql.append(REMIND_TABLE);
		sql.append(" WHERE ");
		sql.append(REMIND_TABLE_COL_EVENTTYPE);
		sql.append(" = '0' order by timestamp desc");

		StringBuilder sql2 = new StringBuilder();
		sql2.append("SELECT ");
		sql2.append(REMIND_TABLE_COL_TIMESTAMP);
		sql2.append(",");
		sql2.append(REMIND_TABLE_COL_TITLE);
		sql2.append(",");
		sql2.append(REMIND_TABLE_COL_APPID);
		sql2.append(",");
		sql2.append(REMIND_TABLE_COL_APPNAME);
		sql2.append(",");
		sql2.append(REMIND_TABLE_COL_EVENTTYPE);
		sql2.append(",");
		sql2.append(REMIND_TABLE_COL_SUMMARY);
		sql2.append(",");
		sql2.append(REMIND_TABLE_COL_COL8);
		sql2.append(",");
		sql2.append(REMIND_TABLE_COL_COL9);
		sql2.append(",");
		sql2.append(REMIND_TABLE_COL_COL10);
		sql2.append(",");
		sql2.append(REMIND_TABLE_COL_TIMESECONDS);
		sql2.append(",");
		sql2.append(REMIND_TABLE_COL_EVENTID);
		sql2.append(" FROM ");
		sql2.append(REMIND_TABLE);
		sql2.append(" WHERE ");
		sql2.append(REMIND_TABLE_COL_EVENTTYPE);
		sql2.append(" = '1'");
		sql2.append(" order by timestamp desc");
		
		ArrayList<RemindEventInfo> statistics = new ArrayList<RemindEventInfo>();
		try {
			if (dbHelper == null) {
				dbHelper = new CSQLiteOpenHelper(ECRYPTODATABASE_NAME, null, DATABASE_VERSION);
			}
			SQLiteDatabase db = dbHelper.getWritableDatabase(GlobalSet.ENKEY);
			Cursor cursor = db.rawQuery(sql.toString(), null);
			cursor.moveToFirst();
			while(!cursor.isAfterLast()) {
				RemindEventInfo item = new RemindEventInfo();
				// Each field is read by column name; col10 is selected but not mapped to the item.
				item.eventid = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_EVENTID));
				item.timestamp = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_TIMESTAMP));
				item.title = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_TITLE));
				item.summary = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_SUMMARY));
				item.appid = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_APPID));
				item.appname = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_APPNAME));
				item.eventtype = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_EVENTTYPE));
				item.apptype = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_COL8));
				item.params = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_COL9));
				item.timeseconds = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_TIMESECONDS));
				statistics.add(item);
				cursor.moveToNext();
			}
			cursor.close();
			// The first cursor is closed before the variable is reused for the second query, so
			// only one cursor is open at a time.
			cursor = db.rawQuery(sql2.toString(), null);
			cursor.moveToFirst();
			while(!cursor.isAfterLast()) {
				RemindEventInfo item = new RemindEventInfo();
				item.eventid = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_EVENTID));
				item.timestamp = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_TIMESTAMP));
				item.title = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_TITLE));
				item.summary = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_SUMMARY));
				item.appid = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_APPID));
				item.appname = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_APPNAME));
				item.eventtype = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_EVENTTYPE));
				item.apptype = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_COL8));
				item.params = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_COL9));
				item.timeseconds = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_TIMESECONDS));
				statistics.add(item);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statistics;
	}
	
	/**
	 * A single ContentValues object is reused for every item. All ten keys are put on each pass,
	 * so no value carries over from the previous item.
	 */
	public void insert(ArrayList<RemindEventInfo> items) {
		try {
			if (dbHelper == null) {
				dbHelper = new CSQLiteOpenHelper(ECRYPTODATABASE_NAME, null, DATABASE_VERSION);
			}
			SQLiteDatabase db = dbHelper.getWritableDatabase(GlobalSet.ENKEY);
			ContentValues remindValues = new ContentValues();
			for (RemindEventInfo item : items) {
				remindValues.put(RemindDb.REMIND_TABLE_COL_APPID, item.appid);
				remindValues.put(RemindDb.REMIND_TABLE_COL_APPNAME, item.appname);
				remindValues.put(RemindDb.REMIND_TABLE_COL_EVENTID, item.eventid);
				remindValues.put(RemindDb.REMIND_TABLE_COL_EVENTTYPE, item.eventtype);
				remindValues.put(RemindDb.REMIND_TABLE_COL_TIMESTAMP, item.timestamp);
				remindValues.put(RemindDb.REMIND_TABLE_COL_TITLE, item.title);
				remindValues.put(RemindDb.REMIND_TABLE_COL_SUMMARY, item.summary);
				remindValues.put(RemindDb.REMIND_TABLE_COL_COL8, item.apptype);
				remindValues.put(RemindDb.REMIND_TABLE_COL_COL9, item.params);
				remindValues.put(RemindDb.REMIND_TABLE_COL_TIMESECONDS, item.timeseconds);
				// An item with eventtype "1" only updates an existing row with the same eventid to
				// '1'; if no such row exists, nothing is stored. A null eventtype throws here, and
				// the catch skips the remaining items.
				if (item.eventtype.equals("1")) {
					updateEventType(item);
				} else {
					StringBuilder whereClause = new StringBuilder();
					whereClause.append(REMIND_TABLE_COL_EVENTID)
					.append("=?");
					// Deleting by eventid before inserting keeps at most one row per eventid for
					// events written through this branch.
					db.delete(RemindDb.REMIND_TABLE, whereClause.toString(), new String[] { String.valueOf(item.eventid) });
					db.insert(RemindDb.REMIND_TABLE, null, remindValues);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces the current account's timestamp row: delete by username, then insert. Calling it
	 * twice leaves one row holding the later value.
	 */
	public void updateStampTime(String timeStamp) {
		try {
			if (dbHelper == null) {
				dbHelper = new CSQLiteOpenHelper(ECRYPTODATABASE_NAME, null, DATABASE_VERSION);
			}
			SQLiteDatabase db = dbHelper.getWritableDatabase(GlobalSet.ENKEY);
			ContentValues remindValues = new ContentValues();
			remindValues.put(REMIND_TIMESTAMP_TABLE_COL_TIMESTAMP, timeStamp);
			remindValues.put(REMIND_TIMESTAMP_TABLE_COL_USERNAME, Global.getInstance().getPersonInfo().getAccount());
			StringBuilder whereClause = new StringBuilder();
			whereClause.append(REMIND_TIMESTAMP_TABLE_COL_USERNAME);
			whereClause.append("= ?");
			db.delete(REMIND_TIMESTAMP_TABLE, whereClause.toString(),
					new String[] { String.valueOf(Global.getInstance().getPersonInfo().getAccount()) });
			db.insert(REMIND_TIMESTAMP_TABLE, null, remindValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the stored timestamp for the current account, or "0" when there is no row or the
	 * query fails. If several rows matched, the loop would leave the last one read.
	 */
	public String queryStampTime() {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append(REMIND_TIMESTAMP_TABLE_COL_TIMESTAMP);
		sql.append(" FROM ");
		sql.append(REMIND_TIMESTAMP_TABLE);
		sql.append(" WHERE ");
		sql.append(REMIND_TIMESTAMP_TABLE_COL_USERNAME);
		sql.append(" = ?");
		String account = String.valueOf(Global.getInstance().getPersonInfo().getAccount());
		String timeStamp = "0";
		try {
			if (dbHelper == null) {
				dbHelper = new CSQLiteOpenHelper(ECRYPTODATABASE_NAME, null, DATABASE_VERSION);
			}
			SQLiteDatabase db = dbHelper.getWritableDatabase(GlobalSet.ENKEY);
			Cursor cursor = db.rawQuery(sql.toString(), new String[] { account });
			cursor.moveToFirst();
			while(!cursor.isAfterLast()) {
				timeStamp = cursor.getString(cursor.getColumnIndex(REMIND_TIMESTAMP_TABLE_COL_TIMESTAMP));
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			timeStamp = "0";
		}
		return timeStamp;
	}
	
	/**
	 * A null item sets every row's eventtype to '1'; otherwise only rows whose eventid equals the
	 * item's eventid change. bindArgs stays null exactly in the first case, which selects the
	 * execSQL overload without arguments.
	 */
	public void updateEventType(RemindEventInfo item) {
		try {
			String updateSql;
			Object[] bindArgs = null;
			if (item == null) {
				updateSql = "UPDATE " + REMIND_TABLE + " SET " + REMIND_TABLE_COL_EVENTTYPE + " = '1'";
			} else {
				updateSql = "UPDATE " + REMIND_TABLE + " SET " + REMIND_TABLE_COL_EVENTTYPE 
						  + " = '1' WHERE " + REMIND_TABLE_COL_EVENTID + " = ?";
				bindArgs = new Object[] { String.valueOf(item.eventid) };
			}
			if (dbHelper == null) {
				dbHelper = new CSQLiteOpenHelper(ECRYPTODATABASE_NAME, null, DATABASE_VERSION);
			}
			SQLiteDatabase db = dbHelper.getWritableDatabase(GlobalSet.ENKEY);
			if (bindArgs == null) {
				db.execSQL(updateSql);
			} else {
				db.execSQL(updateSql, bindArgs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A null item deletes every event row; otherwise it deletes only rows matching the item's
	 * eventid.
	 */
	public void deleteRemind(RemindEventInfo item) {
		try {
			if (dbHelper == null) {
				dbHelper = new CSQLiteOpenHelper(ECRYPTODATABASE_NAME, null, DATABASE_VERSION);
			}
			SQLiteDatabase db = dbHelper.getWritableDatabase(GlobalSet.ENKEY);
			if (item == null) {
				db.delete(REMIND_TABLE, null, null);
			} else {
				StringBuilder whereClause = new StringBuilder();
				whereClause.append(REMIND_TABLE_COL_EVENTID)
				.append(" = ?");
				db.delete(REMIND_TABLE, whereClause.toString(), new String[] { String.valueOf(item.eventid) });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void clearOutdated() {
		try {
			// A non-numeric or null policy value throws here, and the catch returns without
			// deleting anything.
			int moreDay = Integer.parseInt(GlobalSet.policy.eventcleandays.trim());
			// The 24L literal makes the product long before it grows: 30 days gives 2,592,000,000
			// ms, which is above the int maximum of 2,147,483,647. For 7 days the result is
			// 604,800,000 ms, subtracted from the current time to form the cutoff.
			long removeTime = moreDay * 24L * 60 * 60 * 1000; 
			Date date = new Date();
			long currentTime = date.getTime();
			long outdateTime = currentTime - removeTime;
			String deleteTime = String.valueOf(outdateTime);
			if (dbHelper == null) {
				dbHelper = new CSQLiteOpenHelper(ECRYPTODATABASE_NAME, null, DATABASE_VERSION);
			}
			SQLiteDatabase db = dbHelper.getWritableDatabase(GlobalSet.ENKEY);
			StringBuilder whereClause = new StringBuilder();
			// Only '1' rows are pruned; '0' rows stay regardless of age. The cutoff is appended as
			// a quoted literal, not a bound argument.
			whereClause.append(REMIND_TABLE_COL_EVENTTYPE).append(" = '1'")
			.append(" and ").append(REMIND_TABLE_COL_TIMESECONDS).append(" < ")
			.append("'").append(deleteTime).append("'");
			db.delete(REMIND_TABLE, whereClause.toString(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds an appid to appname map from distinct pairs. When one appid appears with two names,
	 * the pair read later from the cursor overwrites the earlier one in the map.
	 */
	public HashMap<String, String> getAppIdAndNames() {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT DISTINCT ");
		sql.append(REMIND_TABLE_COL_APPID);
		sql.append(", ");
		sql.append(REMIND_TABLE_COL_APPNAME);
		sql.append(" FROM ");
		sql.append(REMIND_TABLE);
		HashMap<String, String> appIdAndNames = new HashMap<String, String>();
		try {
			if (dbHelper == null) {
				dbHelper = new CSQLiteOpenHelper(ECRYPTODATABASE_NAME, null, DATABASE_VERSION);
			}
			SQLiteDatabase db = dbHelper.getWritableDatabase(GlobalSet.ENKEY);
			Cursor cursor = db.rawQuery(sql.toString(), null);
			cursor.moveToFirst();
			while(!cursor.isAfterLast()) {
				appIdAndNames.put(cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_APPID)), cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_APPNAME)));
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return appIdAndNames;
	}
	
	/**
	 * Same two-pass layout as queryAllRemind, limited to one appid. '0' rows come first, then '1'
	 * rows, each newest-first.
	 */
	public ArrayList<RemindEventInfo> queryRemindInfoByAppId(String appId) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append(REMIND_TABLE_COL_TIMESTAMP);
		sql.append(",");
		sql.append(REMIND_TABLE_COL_TITLE);
		sql.append(",");
		sql.append(REMIND_TABLE_COL_APPID);
		sql.append(",");
		sql.append(REMIND_TABLE_COL_APPNAME);
		sql.append(",");
		sql.append(REMIND_TABLE_COL_EVENTTYPE);
		sql.append(",");
		sql.append(REMIND_TABLE_COL_SUMMARY);
		sql.append(",");
		sql.append(REMIND_TABLE_COL_COL8);
		sql.append(",");
		sql.append(REMIND_TABLE_COL_COL9);
		sql.append(",");
		sql.append(REMIND_TABLE_COL_COL10);
		sql.append(",");
		sql.append(REMIND_TABLE_COL_TIMESECONDS);
		sql.append(",");
		sql.append(REMIND_TABLE_COL_EVENTID);
		sql.append(" FROM ");
		sql.append(REMIND_TABLE);
		sql.append(" WHERE ");
		sql.append(REMIND_TABLE_COL_EVENTTYPE);
		sql.append(" = '0' AND ");
		sql.append(REMIND_TABLE_COL_APPID);
		sql.append(" = ?");
		sql.append(" order by timestamp desc");

		StringBuilder sql2 = new StringBuilder();
		sql2.append("SELECT ");
		sql2.append(REMIND_TABLE_COL_TIMESTAMP);
		sql2.append(",");
		sql2.append(REMIND_TABLE_COL_TITLE);
		sql2.append(",");
		sql2.append(REMIND_TABLE_COL_APPID);
		sql2.append(",");
		sql2.append(REMIND_TABLE_COL_APPNAME);
		sql2.append(",");
		sql2.append(REMIND_TABLE_COL_EVENTTYPE);
		sql2.append(",");
		sql2.append(REMIND_TABLE_COL_SUMMARY);
		sql2.append(",");
		sql2.append(REMIND_TABLE_COL_COL8);
		sql2.append(",");
		sql2.append(REMIND_TABLE_COL_COL9);
		sql2.append(",");
		sql2.append(REMIND_TABLE_COL_COL10);
		sql2.append(",");
		sql2.append(REMIND_TABLE_COL_TIMESECONDS);
		sql2.append(",");
		sql2.append(REMIND_TABLE_COL_EVENTID);
		sql2.append(" FROM ");
		sql2.append(REMIND_TABLE);
		sql2.append(" WHERE ");
		sql2.append(REMIND_TABLE_COL_EVENTTYPE);
		sql2.append(" = '1' AND ");
		sql2.append(REMIND_TABLE_COL_APPID);
		sql2.append(" = ?");
		sql2.append(" order by timestamp desc");
		
		// One argument array serves both queries, since each has a single placeholder for appid. A
		// null appId becomes the text "null".
		String[] selectionArgs = new String[] { String.valueOf(appId) };
		ArrayList<RemindEventInfo> statistics = new ArrayList<RemindEventInfo>();
		try {
			if (dbHelper == null) {
				dbHelper = new CSQLiteOpenHelper(ECRYPTODATABASE_NAME, null, DATABASE_VERSION);
			}
			SQLiteDatabase db = dbHelper.getWritableDatabase(GlobalSet.ENKEY);
			Cursor cursor = db.rawQuery(sql.toString(), selectionArgs);
			cursor.moveToFirst();
			while(!cursor.isAfterLast()) {
				RemindEventInfo item = new RemindEventInfo();
				item.eventid = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_EVENTID));
				item.timestamp = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_TIMESTAMP));
				item.title = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_TITLE));
				item.summary = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_SUMMARY));
				item.appid = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_APPID));
				item.appname = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_APPNAME));
				item.eventtype = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_EVENTTYPE));
				item.apptype = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_COL8));
				item.params = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_COL9));
				item.timeseconds = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_TIMESECONDS));
				statistics.add(item);
				cursor.moveToNext();
			}
			cursor.close();
			cursor = db.rawQuery(sql2.toString(), selectionArgs);
			cursor.moveToFirst();
			while(!cursor.isAfterLast()) {
				RemindEventInfo item = new RemindEventInfo();
				item.eventid = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_EVENTID));
				item.timestamp = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_TIMESTAMP));
				item.title = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_TITLE));
				item.summary = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_SUMMARY));
				item.appid = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_APPID));
				item.appname = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_APPNAME));
				item.eventtype = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_EVENTTYPE));
				item.apptype = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_COL8));
				item.params = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_COL9));
				item.timeseconds = cursor.getString(cursor.getColumnIndex(REMIND_TABLE_COL_TIMESECONDS));
				statistics.add(item);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statistics;
	}
	
	/**
	 * Counts '0' rows. COUNT(*) always yields one row, so moveToFirst succeeds and the cursor is
	 * closed. Any exception is swallowed silently and the method returns 0.
	 */
	public int getUnreadNum() {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT COUNT(*) FROM ");
		sql.append(REMIND_TABLE);
		sql.append(" WHERE ");
		sql.append(REMIND_TABLE_COL_EVENTTYPE);
		sql.append(" = '0'");
		int count = 0;
		try {
			if (dbHelper == null) {
				dbHelper = new CSQLiteOpenHelper(ECRYPTODATABASE_NAME, null, DATABASE_VERSION);
			}
			SQLiteDatabase db = dbHelper.getWritableDatabase(GlobalSet.ENKEY);
			Cursor cursor = db.rawQuery(sql.toString(), null);
			if (cursor.moveToFirst()) {
				if (!cursor.isAfterLast())
					count = cursor.getInt(0);
				cursor.close();
			}
		} catch (Exception e) {
		}
		return count;
	}
	
	// returns the column definitions of the table's CREATE statement, after its first "("
	private static String gettableinfo(SQLiteDatabase database,String databasename,String tablename){
		String showSql = "";
		Cursor cursor = null;
		try {
			if(TextUtils.isEmpty(databasename)){
				cursor = database.rawQuery("select sql from sqlite_master where type='table' and name='"+ tablename + "'", new String[0]);
			}else{
				cursor = database.rawQuery("select sql from "+databasename+".sqlite_master where type='table' and name='"+ tablename + "'", new String[0]);
			}
			if (cursor != null) {
				if (cursor.moveToNext()) {
					showSql = cursor.getString(0);
				}
				cursor.close();
				cursor = null;
			}
		} catch (Exception e) {
			// Errors are logged under the tag "channeldb", and showSql stays empty, so the method
			// returns "".
			Log.e("channeldb","ContactsMemberHelper.getVisibleMemberCountsFromDB(): "+ e.getMessage());
		} catch (Throwable e) {
			// other errors are ignored as well; the cursor is closed below
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Returns "" when no table row was found or when no "(" after position 0 is followed by a
		// later ")". For "CREATE TABLE t (a text, b text)" the result is "a text, b text".
		if(TextUtils.isEmpty(showSql))return "";
		int openParen = showSql.indexOf("(");
		int closeParen = showSql.lastIndexOf(")");
		// lastIndexOf keeps nested parentheses inside the body, such as those in a "primary
		// key(...)" clause, with the rest of the column text.
		if(closeParen>openParen && openParen>0){
			showSql=showSql.substring(openParen+1,closeParen);
		}else{
			showSql="";
		}
		return showSql;
	}
	
	/**
	 * True exactly when getUnreadNum finds at least one '0' row; a failed count reads as 0 and
	 * gives false.
	 */
	public boolean hasUnread() {
		return getUnreadNum() > 0;
	}
}
