/*
 * SQLite store for channel content, partitioned by the current account taken from Global. The
 * stamp table holds one sync timestamp per username. The content table holds one row per username,
 * content id and channel, with a latest flag. insertContents writes a batch in one transaction,
 * and queryContents returns rows in reverse insertion order. Every method is synchronized on the
 * singleton, and errors are printed and swallowed, so the read methods then return their defaults.
 */
package com.welmerex.mobileark.channel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welmerex.mobileark.channel.object.ContentInfo;
import com.welmerex.mobileark.model.Global;

import java.util.ArrayList;

/**
 * 频道内容的本地库：每个账号的同步时间戳和取到的内容。latest 为 1 的内容是该频道在消息列表中
 * 显示的最新一条。
 */
public class ChannelDB extends SQLiteOpenHelper {

	private static final String DB_NAME = "ark_channel.db";
	/**
	 * onUpgrade drops both tables, so raising this version discards all stored stamps and content.
	 */
	private static final int DB_VERSION = 1;
	private static final String TABLE_STAMP = "t_channel_timestamp";
	private static final String TABLE_CONTENT = "t_channel_content";

	private static ChannelDB instance;

	private ChannelDB(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Needs Global's context to be set before the first call.
	 */
	public static synchronized ChannelDB getInstance() {
		if (instance == null) {
			instance = new ChannelDB(Global.getInstance().getContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// username is the primary key, so the replace in updateStampTime overwrites that account's
		// row.
		db.execSQL("CREATE TABLE " + TABLE_STAMP + " (username TEXT PRIMARY KEY, timestamp TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_CONTENT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT,"
				+ " contentid TEXT, channelcode TEXT, title TEXT, author TEXT, summary TEXT, thumb TEXT, url TEXT,"
				+ " publishtime TEXT, commcount TEXT, commentflg TEXT, type TEXT, t TEXT, latest INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_STAMP);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTENT);
		onCreate(db);
	}

	private static String account() {
		String account = Global.getInstance().getPersonInfo().getAccount();
		// Without an account, rows are stored and read under the empty username.
		return account == null ? "" : account;
	}

	/**
	 * 当前账号的同步时间戳，没有时为 "0"
	 */
	public synchronized String queryStampTime() {
		Cursor c = null;
		try {
			c = getReadableDatabase().rawQuery("SELECT timestamp FROM " + TABLE_STAMP + " WHERE username = ?",
					new String[] { account() });
			// A stored null or empty timestamp also falls through to the "0" default.
			if (c.moveToFirst() && c.getString(0) != null && c.getString(0).length() > 0) {
				return c.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return "0";
	}

	public synchronized void updateStampTime(String timestamp) {
		try {
			ContentValues v = new ContentValues();
			v.put("username", account());
			v.put("timestamp", timestamp);
			getWritableDatabase().replace(TABLE_STAMP, null, v);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存取到的内容（同一内容编号只留一条）；每个频道最新的一条标为 latest
	 */
	public synchronized void insertContents(ArrayList<ContentInfo> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		SQLiteDatabase db = getWritableDatabase();
		String account = account();
		db.beginTransaction();
		try {
			for (ContentInfo info : list) {
				// Deleting before inserting gives re-fetched content a new _id, which moves it to
				// the front of queryContents.
				db.delete(TABLE_CONTENT, "username = ? AND contentid = ? AND channelcode = ?",
						new String[] { account, nn(info.mId), nn(info.channelCode) });
				ContentValues latest = new ContentValues();
				// The channel's flags are cleared for every item before the item is inserted with
				// latest 1, so only the last item of each channel in the list stays flagged. For
				// [A in c1, B in c1, C in c2], only B and C end up latest.
				latest.put("latest", 0);
				db.update(TABLE_CONTENT, latest, "username = ? AND channelcode = ?",
						new String[] { account, nn(info.channelCode) });
				ContentValues v = new ContentValues();
				v.put("username", account);
				v.put("contentid", nn(info.mId));
				v.put("channelcode", nn(info.channelCode));
				v.put("title", info.mTitle);
				v.put("author", info.mAuthor);
				v.put("summary", info.mSummary);
				v.put("thumb", info.mThumbImageId);
				v.put("url", info.mUrl);
				v.put("publishtime", info.mPublishTime);
				v.put("commcount", info.mCommCount);
				v.put("commentflg", info.mCommentFlg);
				v.put("type", info.type);
				v.put("t", info.mT);
				v.put("latest", 1);
				db.insert(TABLE_CONTENT, null, v);
			}
			// If any statement throws, the transaction is never marked successful, and
			// endTransaction rolls back the whole batch.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 某频道保存的内容，新的在前
	 */
	public synchronized ArrayList<ContentInfo> queryContents(String channelCode) {
		ArrayList<ContentInfo> result = new ArrayList<ContentInfo>();
		Cursor c = null;
		try {
			// Rows are ordered by insertion (_id), not by publishtime.
			c = getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_CONTENT
					+ " WHERE username = ? AND channelcode = ? ORDER BY _id DESC",
					new String[] { account(), nn(channelCode) });
			while (c.moveToNext()) {
				ContentInfo info = new ContentInfo();
				info.mId = c.getString(c.getColumnIndex("contentid"));
				info.channelCode = c.getString(c.getColumnIndex("channelcode"));
				info.mTitle = c.getString(c.getColumnIndex("title"));
				info.mAuthor = c.getString(c.getColumnIndex("author"));
				info.mSummary = c.getString(c.getColumnIndex("summary"));
				info.mThumbImageId = c.getString(c.getColumnIndex("thumb"));
				info.mUrl = c.getString(c.getColumnIndex("url"));
				info.mPublishTime = c.getString(c.getColumnIndex("publishtime"));
				info.mCommCount = c.getString(c.getColumnIndex("commcount"));
				info.mCommentFlg = c.getString(c.getColumnIndex("commentflg"));
				info.type = c.getString(c.getColumnIndex("type"));
				info.mT = c.getString(c.getColumnIndex("t"));
				result.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	/**
	 * 该频道不再有"最新内容"（消息列表中的频道项被删除时调用）
	 */
	public synchronized void resetLatestContentByCode(String channelCode) {
		try {
			ContentValues v = new ContentValues();
			v.put("latest", 0);
			getWritableDatabase().update(TABLE_CONTENT, v, "username = ? AND channelcode = ?",
					new String[] { account(), nn(channelCode) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns null into "" because Android's SQLite bind arguments do not accept null. Content saved
	 * without a code is stored and queried under "".
	 */
	private static String nn(String s) {
		return s == null ? "" : s;
	}
}
