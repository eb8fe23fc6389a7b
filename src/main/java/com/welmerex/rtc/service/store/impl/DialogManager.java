package com.welmerex.rtc.service.store.impl;

import android.database.Cursor;

import com.welmerex.rtc.service.store.dataobj.RecentDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The recent dialogs of the IM store (table dialog), newest first. Changes of the unread counts
 * are kept in memory and written on the next tick.
 */
class DialogManager {

	private final IMStoreServiceImpl mImpl;
	private final List<RecentDialog> mDialogs = new ArrayList<RecentDialog>();
	private final Set<String> mDirty = new HashSet<String>();

	DialogManager(IMStoreServiceImpl impl) {
		mImpl = impl;
	}

	synchronized void loadRecentDialogs() {
		mDialogs.clear();
		mDirty.clear();
		Cursor c = null;
		try {
			c = mImpl.mImDb.rawQuery("SELECT dlgkey, isgroup, peer, groupid, lastmsgid, lasttime, unread FROM "
					+ IMDatabaseDDL.TABLE_DIALOG + " ORDER BY lasttime DESC", null);
			while (c.moveToNext()) {
				RecentDialog d = new RecentDialog();
				d.key = c.getString(0);
				d.isGroup = c.getInt(1) == 1;
				d.peerId = c.getInt(2);
				d.groupId = c.getLong(3);
				d.lastMsgId = c.getLong(4);
				d.lastTime = c.getLong(5);
				d.unreadCount = c.getInt(6);
				mDialogs.add(d);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	synchronized List<RecentDialog> getRecentDialogs() {
		return new ArrayList<RecentDialog>(mDialogs);
	}

	synchronized void removeDialog(String key) {
		for (int i = mDialogs.size() - 1; i >= 0; i--) {
			if (mDialogs.get(i).key.equals(key)) {
				mDialogs.remove(i);
			}
		}
		mDirty.remove(key);
		mImpl.mImDb.execSQL("DELETE FROM " + IMDatabaseDDL.TABLE_DIALOG + " WHERE dlgkey = ?", new Object[] { key });
	}

	/** Removes the dialogs that have no message left. */
	synchronized void removeUnUnsedDialog() {
		mImpl.mImDb.execSQL("DELETE FROM " + IMDatabaseDDL.TABLE_DIALOG + " WHERE dlgkey NOT IN (SELECT DISTINCT dlgkey FROM "
				+ IMDatabaseDDL.TABLE_MSG + ")", new Object[0]);
		loadRecentDialogs();
	}

	synchronized void setDialogReaded(String key) {
		for (RecentDialog d : mDialogs) {
			if (d.key.equals(key) && d.unreadCount != 0) {
				d.unreadCount = 0;
				mDirty.add(key);
			}
		}
	}

	/** Writes the changed unread counts. */
	synchronized void onTimer() {
		if (mDirty.isEmpty() || mImpl.mImDb == null) {
			return;
		}
		for (RecentDialog d : mDialogs) {
			if (mDirty.contains(d.key)) {
				mImpl.mImDb.execSQL("UPDATE " + IMDatabaseDDL.TABLE_DIALOG + " SET unread = ? WHERE dlgkey = ?",
						new Object[] { d.unreadCount, d.key });
			}
		}
		mDirty.clear();
	}
}
