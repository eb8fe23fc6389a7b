package com.welmerex.im.imgroup;

import android.content.Context;
import android.os.Handler;

import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.im.iminfo.YuntxGroupPersionInfo;
import com.welmerex.im.iminfo.YuntxNoticeMsg;
import com.welmerex.util.YuntxImUtil;

import java.util.Arrays;
import java.util.List;

/**
 * Writes group changes to the IM store. Like the store, each method sends the handler (when not
 * null) an empty message with the given what once done.
 */
public class YuntxGroupChange {

	private static void done(int whattodo, Handler handler) {
		if (handler != null) {
			handler.sendEmptyMessage(whattodo);
		}
	}

	/** Writes or replaces a group. */
	public static void saveOrChangeGroupdb(Context context, YuntxGroupInfo group, int whattodo, Handler handler) {
		YuntxMsgManger.getInstance(context).saveOrChangeGroup(group);
		if (group.getName() != null) {
			YuntxImUtil.groupNameHashmap.put(group.getGroupid(), group.getName());
		}
		done(whattodo, handler);
	}

	/** Adds one member to a group. */
	public static void saveOrChangeGroupPersiondb(Context context, String account, String groupid, int whattodo,
			Handler handler) {
		YuntxGroupPersionInfo p = new YuntxGroupPersionInfo();
		p.setGroupid(groupid);
		p.setImaccount(account);
		YuntxMsgManger.getInstance(context).saveGroupPersion(p, 0, null);
		done(whattodo, handler);
	}

	/** Adds the members (IM numbers) to a group. */
	public static void saveOrChangeGroupPersiondb(Context context, int[] members, String groupid, int whattodo,
			Handler handler) {
		YuntxMsgManger store = YuntxMsgManger.getInstance(context);
		if (members != null) {
			for (int member : members) {
				YuntxGroupPersionInfo p = new YuntxGroupPersionInfo();
				p.setGroupid(groupid);
				p.setImaccount(member + "");
				store.saveGroupPersion(p, 0, null);
			}
		}
		done(whattodo, handler);
	}

	/** Removes a member from a group. */
	public static void delGroupPersiondb(Context context, String groupid, String account, int whattodo,
			Handler handler) {
		YuntxMsgManger.getInstance(context).deleteGroupPersion(groupid, account, 0, null);
		done(whattodo, handler);
	}

	/** Removes a member's head picture from the group's combined picture. */
	public static void delGroupPersiondbPuzzle(Context context, String groupid, String account, int whattodo,
			Handler handler) {
		YuntxMsgManger.getInstance(context).deleteGroupPersionPuzzle(groupid, account, 0, null);
		done(whattodo, handler);
	}

	/** The own account left the group (or it is gone): the group and its chat are removed. */
	public static void exitImGroup(Context context, String groupName, String groupid, int whattodo,
			Handler handler) {
		YuntxMsgManger.getInstance(context).deleteGroup(groupid);
		YuntxImUtil.groupNameHashmap.remove(groupid);
		YuntxImUtil.noticeDisturbMap.remove(groupid);
		done(whattodo, handler);
	}

	/**
	 * The server's group list: recent-list entries of groups not in groupids are removed.
	 */
	public static void deleteNoticegroupFhim(Context context, String[] groupids, int whattodo, Handler handler) {
		List<String> ids = Arrays.asList(groupids == null ? new String[0] : groupids);
		YuntxMsgManger store = YuntxMsgManger.getInstance(context);
		for (YuntxNoticeMsg notice : store.getSessionNoticeList()) {
			if (notice.getIsgroup() == 1 && notice.getSessionid() != null && notice.getSessionid().startsWith("g")
					&& !ids.contains(notice.getSessionid())) {
				store.delNoticeMsgBySessionid(notice.getSessionid(), true, 0, null, notice.getPrivatemsg());
			}
		}
		done(whattodo, handler);
	}

	/** The recent-list entries of groups take the names of the stored groups. */
	public static void updateNoticeGroupName(int whattodo, Handler handler) {
		YuntxMsgManger store = YuntxMsgManger.getInstance(YuntxImUtil.mContext);
		for (YuntxNoticeMsg notice : store.getSessionNoticeList()) {
			if (notice.getIsgroup() != 1) {
				continue;
			}
			YuntxGroupInfo group = store.getGroupByGroupId(notice.getSessionid());
			if (group != null && group.getName() != null && !group.getName().equals(notice.getSessionname())) {
				notice.setSessionname(group.getName());
				store.updateNoticeMessage(notice, true, 0, null, notice.getPrivatemsg());
			}
		}
		done(whattodo, handler);
	}
}
