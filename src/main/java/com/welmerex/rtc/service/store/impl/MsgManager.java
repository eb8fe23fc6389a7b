/*
 * Writes incoming messages into table msg and keeps each dialog's last message, time and unread
 * count in table dialog in step, all keyed by DialogKey strings. syncOfflineMsg starts from the
 * message id saved under LOCMAX_MESSAGEID. Its callback stores the batch, then hands it to the
 * store. A failure raises a flag that onTimer checks, and it retries only while online. History
 * reads page newest-first in SQL and are reversed to oldest-first.
 */
package com.welmerex.rtc.service.store.impl;

import android.database.Cursor;

import com.welmerex.imsdk.network.IMCommCallbacks;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.rtc.SystemConfig;
import com.welmerex.rtc.service.store.dataobj.DialogKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The messages of the IM store (table msg) and the fetch of the messages that arrived while the
 * account was offline. A failed fetch is tried again 10 seconds later while connected.
 */
class MsgManager {

	private static final long RETRY_SYNC = 10 * 1000;
	private static final int PAGE = 20;

	private final IMStoreServiceImpl mImpl;
	/**
	 * Set by a failed fetch and cleared when the next fetch starts.
	 */
	private boolean mSyncFailed;
	private long mSyncFailedAt;

	MsgManager(IMStoreServiceImpl impl) {
		mImpl = impl;
	}

	/** The dialog key of a message as DialogKey.toString() gives it. */
	private String keyOf(IMCommNormalMessage msg) {
		DialogKey key = msg.group != 0 ? new DialogKey(msg.group) : new DialogKey(msg.sender, msg.receiver);
		return key.toString();
	}

	/**
	 * Asks the server for the messages after the newest one received; they are kept and handed
	 * to the store's listeners.
	 */
	void syncOfflineMsg() {
		long maxId = 0;
		try {
			// A setting that does not parse falls back to 0, so the fetch asks for messages after
			// id 0.
			maxId = Long.parseLong(SystemConfig.instance().getStrConfig(SystemConfig.SysCfgItems.LOCMAX_MESSAGEID));
		} catch (Exception e) {
			maxId = 0;
		}
		// Cleared before the request so onTimer does not start another fetch while this one is
		// pending. The callback sets it again on failure.
		mSyncFailed = false;
		mImpl.mCommService.getOfflineMsgs(maxId, new IMCommCallbacks.GetOfflineMsgsCallback() {
			@Override
			public void onResult(int errorcode, String reason, List<IMCommNormalMessage> msgs) {
				if (errorcode == 200 && msgs != null) {
					saveMsgs(msgs);
					mImpl.processOfflineMsgs(msgs);
				} else {
					mSyncFailed = true;
					mSyncFailedAt = System.currentTimeMillis();
				}
			}
		});
	}

	private synchronized void saveMsgs(List<IMCommNormalMessage> msgs) {
		if (mImpl.mImDb == null) {
			return;
		}
		for (IMCommNormalMessage m : msgs) {
			String key = keyOf(m);
			mImpl.mImDb.execSQL("INSERT OR REPLACE INTO " + IMDatabaseDDL.TABLE_MSG
					+ " (msgid, localseq, dlgkey, sender, receiver, grp, time, mime, content, userdata, readed, privatemsg)"
					+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] { m.msgid, m.localseq, key, m.sender, m.receiver,
					m.group, m.time, m.mime, m.content, m.userdata, m.readed ? 1 : 0, m.privatemsg });
			// Creates the dialog row on its first message with unread 0. The UPDATE below then
			// counts that message, so a new dialog with one unread message ends at unread 1.
			mImpl.mImDb.execSQL("INSERT OR IGNORE INTO " + IMDatabaseDDL.TABLE_DIALOG
					+ " (dlgkey, isgroup, peer, groupid, lastmsgid, lasttime, unread) VALUES (?,?,?,?,?,?,0)",
					new Object[] { key, m.group != 0 ? 1 : 0, m.getPeerId(mImpl.mImNo), m.group, m.msgid, m.time });
			// Only a message at least as new as the dialog's last one moves lastmsgid and lasttime
			// and adds to unread. For example, with lastmsgid 50, message 48 changes nothing,
			// while an unread message 52 sets lastmsgid to 52 and adds 1 to unread.
			mImpl.mImDb.execSQL("UPDATE " + IMDatabaseDDL.TABLE_DIALOG + " SET lastmsgid = ?, lasttime = ?,"
					+ " unread = unread + ? WHERE dlgkey = ? AND lastmsgid <= ?", new Object[] { m.msgid, m.time,
					m.readed ? 0 : 1, key, m.msgid });
		}
	}

	private List<IMCommNormalMessage> query(String where, Object[] args, String orderLimit) {
		List<IMCommNormalMessage> list = new ArrayList<IMCommNormalMessage>();
		if (mImpl.mImDb == null) {
			return list;
		}
		// Arguments are bound as text, because rawQuery takes string arguments. SQLite converts
		// them by the integer affinity of columns such as msgid when comparing.
		String[] sargs = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			sargs[i] = String.valueOf(args[i]);
		}
		Cursor c = null;
		try {
			c = mImpl.mImDb.rawQuery("SELECT msgid, localseq, sender, receiver, grp, time, mime, content, userdata,"
					+ " readed, privatemsg FROM " + IMDatabaseDDL.TABLE_MSG + " WHERE " + where + " " + orderLimit, sargs);
			while (c.moveToNext()) {
				IMCommNormalMessage m = new IMCommNormalMessage();
				m.msgid = c.getLong(0);
				m.localseq = c.getLong(1);
				m.sender = c.getInt(2);
				m.receiver = c.getInt(3);
				m.group = c.getLong(4);
				m.time = c.getLong(5);
				m.mime = c.getString(6);
				m.content = c.getString(7);
				m.userdata = c.getString(8);
				// Only the stored value 1 counts as read.
				m.readed = c.getInt(9) == 1;
				m.privatemsg = c.getInt(10);
				list.add(m);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/** Up to 20 messages of the dialog older than minId (all ages for minId 0), oldest first. */
	List<IMCommNormalMessage> getHistoryMessagesOfDialog(String key, long minId) {
		// Takes the newest 20 below minId by sorting in descending order, then reverses them. For
		// example, with minId 100, ids 99 down to 80 come back as 80 to 99 if all are in this
		// dialog.
		List<IMCommNormalMessage> list = minId > 0
				? query("dlgkey = ? AND msgid < ?", new Object[] { key, minId }, "ORDER BY msgid DESC LIMIT " + PAGE)
				: query("dlgkey = ?", new Object[] { key }, "ORDER BY msgid DESC LIMIT " + PAGE);
		Collections.reverse(list);
		return list;
	}

	/** The newest count messages of the dialog, oldest first. */
	List<IMCommNormalMessage> getNewestMessagesOfDialog(String key, long count) {
		List<IMCommNormalMessage> list = query("dlgkey = ?", new Object[] { key }, "ORDER BY msgid DESC LIMIT " + count);
		Collections.reverse(list);
		return list;
	}

	void removeMsgsInDialog(String key) {
		if (mImpl.mImDb != null) {
			// Deletes only the messages; the dialog's row in table dialog stays.
			mImpl.mImDb.execSQL("DELETE FROM " + IMDatabaseDDL.TABLE_MSG + " WHERE dlgkey = ?", new Object[] { key });
		}
	}

	void setMsgReaded(long msgid) {
		if (mImpl.mImDb != null) {
			mImpl.mImDb.execSQL("UPDATE " + IMDatabaseDDL.TABLE_MSG + " SET readed = 1 WHERE msgid = ?",
					new Object[] { msgid });
		}
	}

	/** Fetches the offline messages again when the last fetch failed. */
	void onTimer() {
		// All three conditions must hold: the last fetch failed, the store is online, and more
		// than 10 seconds have passed since the failure. The retry therefore comes at the first
		// call after that.
		if (mSyncFailed && mImpl.isOnline() && System.currentTimeMillis() - mSyncFailedAt > RETRY_SYNC) {
			syncOfflineMsg();
		}
	}
}
