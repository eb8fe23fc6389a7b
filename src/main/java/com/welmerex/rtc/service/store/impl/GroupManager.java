/*
 * Keeps an in-memory map of groups mirrored in table grp. loadGroups fills the map from the
 * database, and save and remove change both the map and the table. Server sync compares each
 * listed group's last-update stamp with the local one and fetches only the groups that differ. It
 * drops groups the server no longer lists. Members are stored as one comma-joined text column.
 */
package com.welmerex.rtc.service.store.impl;

import android.database.Cursor;
import android.text.TextUtils;

import com.welmerex.imsdk.network.IMCommCallbacks;
import com.welmerex.rtc.service.store.dataobj.GroupEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The groups of the IM store (table grp), fetched from the server; the store's listeners hear of
 * each changed group.
 */
class GroupManager {

	private final IMStoreServiceImpl mImpl;
	/**
	 * A LinkedHashMap keeps groups in load and insertion order, and getGroups returns them in that
	 * order.
	 */
	private final Map<Long, GroupEntity> mGroups = new LinkedHashMap<Long, GroupEntity>();

	GroupManager(IMStoreServiceImpl impl) {
		mImpl = impl;
	}

	synchronized void loadGroups() {
		// The map is cleared first, so a reload keeps no earlier groups. A failing query leaves
		// the map empty or only partly filled.
		mGroups.clear();
		Cursor c = null;
		try {
			c = mImpl.mImDb.rawQuery("SELECT groupid, name, type, creator, members, blockstatus, lastupdate FROM "
					+ IMDatabaseDDL.TABLE_GROUP, null);
			while (c.moveToNext()) {
				GroupEntity g = new GroupEntity();
				g.groupId = c.getLong(0);
				g.name = c.getString(1);
				g.type = c.getString(2);
				g.creator = c.getInt(3);
				g.members = parseMembers(c.getString(4));
				g.blockStatus = c.getInt(5);
				g.lastUpdate = c.getLong(6);
				mGroups.put(g.groupId, g);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	private static int[] parseMembers(String text) {
		if (TextUtils.isEmpty(text)) {
			return new int[0];
		}
		String[] parts = text.split(",");
		int[] members = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			try {
				// An entry that is not a number becomes 0. For example, "12, x,7" gives [12, 0,
				// 7].
				members[i] = Integer.parseInt(parts[i].trim());
			} catch (NumberFormatException e) {
				members[i] = 0;
			}
		}
		return members;
	}

	private static String joinMembers(int[] members) {
		StringBuilder sb = new StringBuilder();
		// A null array gives the empty string, which parseMembers reads back as no members.
		for (int i = 0; members != null && i < members.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(members[i]);
		}
		return sb.toString();
	}

	synchronized List<GroupEntity> getGroups() {
		// Returns a copy, so callers can iterate it while save or remove changes the map.
		return new ArrayList<GroupEntity>(mGroups.values());
	}

	synchronized GroupEntity getGroupInfo(long groupId) {
		return mGroups.get(groupId);
	}

	private synchronized void save(GroupEntity g) {
		mGroups.put(g.groupId, g);
		// With no database open, only the map changes.
		if (mImpl.mImDb != null) {
			mImpl.mImDb.execSQL("INSERT OR REPLACE INTO " + IMDatabaseDDL.TABLE_GROUP
					+ " (groupid, name, type, creator, members, blockstatus, lastupdate) VALUES (?,?,?,?,?,?,?)",
					new Object[] { g.groupId, g.name, g.type, g.creator, joinMembers(g.members), g.blockStatus,
							g.lastUpdate });
		}
	}

	private synchronized void remove(long groupId) {
		mGroups.remove(groupId);
		if (mImpl.mImDb != null) {
			mImpl.mImDb.execSQL("DELETE FROM " + IMDatabaseDDL.TABLE_GROUP + " WHERE groupid = ?", new Object[] { groupId });
		}
	}

	/** Fetches the group list and every changed group; groups no longer listed are removed. */
	void startSyncFromServer() {
		mImpl.mCommService.getGroups(new IMCommCallbacks.GetGroupsCallback() {
			@Override
			public void onResult(int errorCode, String reason, long[] groups, long[] lastupdates) {
				if (errorCode != 200 || groups == null) {
					return;
				}
				Set<Long> listed = new HashSet<Long>();
				for (int i = 0; i < groups.length; i++) {
					listed.add(groups[i]);
					GroupEntity local = getGroupInfo(groups[i]);
					// When lastupdates is null or shorter than groups, the stamp is -1. Such a
					// group is fetched unless its stored stamp is also -1.
					long update = lastupdates != null && i < lastupdates.length ? lastupdates[i] : -1;
					if (local == null || local.lastUpdate != update) {
						// The fetch is asynchronous; the group is saved and announced in its own
						// callback.
						getGroupInfoFromServerAnve(groups[i]);
					}
				}
				// This loop runs over a copy from getGroups, so remove can change the map while it
				// runs.
				for (GroupEntity g : getGroups()) {
					if (!listed.contains(g.groupId)) {
						remove(g.groupId);
						mImpl.mNotifier.notifyGroupChanged(g.groupId);
					}
				}
			}
		});
	}

	/** Fetches one group and keeps it (a group that is gone is removed). */
	void getGroupInfoFromServerAnve(final long groupId) {
		mImpl.mCommService.getGroupInfo(groupId, new IMCommCallbacks.GetGroupInfoCallback() {
			@Override
			public void onResult(int errorCode, String reason, IMCommCallbacks.GroupInfo info) {
				if (errorCode == 200 && info != null) {
					GroupEntity g = new GroupEntity();
					g.groupId = groupId;
					g.name = info.name;
					g.type = info.type;
					g.creator = info.creator;
					g.members = info.members == null ? new int[0] : info.members;
					g.lastUpdate = info.lastupdate;
					g.blockStatus = 0;
					// The own block status is found by position: block_status[i] belongs to
					// members[i], and only the index holding this account's number is taken.
					// Otherwise it stays 0.
					if (info.members != null && info.block_status != null) {
						for (int i = 0; i < info.members.length && i < info.block_status.length; i++) {
							if (info.members[i] == mImpl.mImNo) {
								g.blockStatus = info.block_status[i];
							}
						}
					}
					save(g);
					mImpl.mNotifier.notifyGroupChanged(groupId);
				} else if (errorCode == 5007) {
					remove(groupId);
					mImpl.mNotifier.notifyGroupChanged(groupId);
				}
			}
		});
	}

	void setGroupBlockStatus(long groupId, int blockStatus) {
		GroupEntity g = getGroupInfo(groupId);
		if (g != null) {
			// Changes the cached entity in place and writes it. An unknown group is ignored, not
			// created.
			g.blockStatus = blockStatus;
			save(g);
		}
	}

	/** The own no-disturb status of the group, 0 when the group is unknown. */
	int getGroupBlockStatus(long groupId) {
		GroupEntity g = getGroupInfo(groupId);
		return g == null ? 0 : g.blockStatus;
	}
}
