package com.welmerex.im.imdb;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import com.welmerex.im.fhim.FhImDataEncryptListener;
import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.iminfo.YuntxNoticeMsg;
import com.welmerex.mobileark.model.Global;
import com.welmerex.util.YuntxImUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Deletions and batch changes of the IM store (YuntxMsgManger) done for the chat screens and the
 * offline sync. Handler arguments follow the store's rule: the handler, when not null, gets an
 * empty message with the given what once the change is written.
 */
public class ImMsgModify {

	private static YuntxMsgManger store() {
		return YuntxMsgManger.getInstance(Global.getInstance().getContext());
	}

	private static void done(int whattodo, Handler handler) {
		if (handler != null) {
			handler.sendEmptyMessage(whattodo);
		}
	}

	private static boolean isGroupSession(String sessionid) {
		return sessionid != null && sessionid.startsWith("g");
	}

	/**
	 * After messages of a session were removed, its recent-list entry shows the newest message
	 * left, or goes when none is left.
	 */
	private static void refreshNotice(String sessionid, int privatemsg) {
		boolean isGroup = isGroupSession(sessionid);
		YuntxNoticeMsg notice = store().getSessionNoticeById(sessionid, privatemsg);
		if (notice == null) {
			return;
		}
		List<YuntxBaseMsg> last = store().findMsgs(isGroup, "sessionid = ?"
				+ (isGroup ? "" : YuntxMsgManger.privateClause(privatemsg)), new String[] { sessionid },
				"ORDER BY _id DESC LIMIT 1");
		ContentValues v = new ContentValues();
		if (last.isEmpty()) {
			v.put("text", "");
			v.put("unreadcount", 0);
		} else {
			YuntxBaseMsg m = last.get(0);
			v.put("messageid", m.getMessageid());
			v.put("text", m.getText());
			v.put("messagebodytype", m.getMessagebodytype());
			v.put("fromaccount", m.getFrom());
			v.put("sendername", m.getSendername());
			v.put("timestamp", m.getTimestamp());
			v.put("unreadcount", store().unreadCount(sessionid, isGroup, privatemsg));
		}
		store().updateNotices(v, "sessionid = ? AND privatemsg = ?", new String[] { sessionid, "" + privatemsg });
	}

	private static long delMsg(boolean isGroup, String sessionid, String msgId, int privatemsg) {
		long n = store().deleteMsgs(isGroup, "sessionid = ? AND (messageid = ? OR fhimlocreqid = ?)",
				new String[] { sessionid, msgId, msgId });
		if (n > 0) {
			refreshNotice(sessionid, privatemsg);
		}
		return n;
	}

	/** Removes one message of a group chat; returns how many rows went. */
	public static long delGroupHisMsg(Context context, String sessionid, String msgId, int whattodo,
			Handler handler, int privatemsg) {
		long n = delMsg(true, sessionid, msgId, privatemsg);
		done(whattodo, handler);
		return n;
	}

	/** Removes one message of a one-to-one chat; returns how many rows went. */
	public static long delPersionHisMsg(Context context, String sessionid, String msgId, int whattodo,
			Handler handler, int privatemsg) {
		long n = delMsg(false, sessionid, msgId, privatemsg);
		done(whattodo, handler);
		return n;
	}

	/** Removes one message of the session, group or one-to-one as the session id tells. */
	public static long delHisMsgById(Context context, String sessionid, String msgId, int whattodo,
			Handler handler, int privatemsg) {
		long n = delMsg(isGroupSession(sessionid), sessionid, msgId, privatemsg);
		done(whattodo, handler);
		return n;
	}

	/** Removes the chosen messages of one session. */
	public static void delMoreHisMsg(Context context, String sessionid, List<YuntxBaseMsg> msgs, int privatemsg) {
		boolean isGroup = isGroupSession(sessionid);
		for (YuntxBaseMsg m : msgs) {
			store().deleteMsgs(isGroup, "sessionid = ? AND messageid = ?", new String[] { sessionid, m.getMessageid() });
		}
		refreshNotice(sessionid, privatemsg);
		YuntxImUtil.sendBroadCastRefresh(context);
	}

	/** Removes a session's entry from the recent list (its messages stay). */
	public static void delNoticeMsg(Context context, YuntxNoticeMsg notice, int whattodo, Handler handler) {
		store().deleteNotices("sessionid = ? AND privatemsg = ?",
				new String[] { notice.getSessionid(), "" + notice.getPrivatemsg() });
		done(whattodo, handler);
	}

	/** Removes a one-to-one session's entry from the recent list. */
	public static void deletePersionNoticeBySessionid(Context context, String sessionid, int whattodo,
			Handler handler, int privatemsg) {
		store().deleteNotices("sessionid = ? AND privatemsg = ?", new String[] { sessionid, "" + privatemsg });
		done(whattodo, handler);
	}

	/** Clears all chat history: every message and every recent-list entry. */
	public static void deleteAllImMessage(int whattodo, Handler handler) {
		store().deleteMsgs(false, null, null);
		store().deleteMsgs(true, null, null);
		store().deleteNotices(null, null);
		done(whattodo, handler);
	}

	/**
	 * Burn after reading: private messages (privatemsg 1) that were read, received ones read here
	 * and own ones read by the peer, are destroyed.
	 */
	public static void deletePrivateHisMessage(int privatemsg) {
		String mine = store().mineAccount();
		store().deleteMsgs(false, "privatemsg = ? AND ((fromaccount != ? AND isread = 1) OR (fromaccount = ? AND otherisread = 2))",
				new String[] { "" + privatemsg, mine, mine });
		for (YuntxNoticeMsg notice : store().findNotices("privatemsg = ?", new String[] { "" + privatemsg })) {
			refreshNotice(notice.getSessionid(), privatemsg);
		}
	}

	public static YuntxBaseMsg getImMessageByMessageid(Context context, boolean isGroup, String msgid) {
		List<YuntxBaseMsg> list = store().findMsgs(isGroup, "messageid = ? OR fhimlocreqid = ?",
				new String[] { msgid, msgid }, "LIMIT 1");
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Tries again to decrypt an encrypted text message that could not be decrypted; on success
	 * the plain text is stored and the chat refreshed.
	 */
	public static void reDecodeMsg(final YuntxBaseMsg baseMsg) {
		FhimUtils.reDeCodeText(baseMsg, new FhImDataEncryptListener() {
			@Override
			public void onFinish(String data) {
				ContentValues v = new ContentValues();
				v.put("text", data);
				v.put("decrypterr", 0);
				store().updateMsgs(isGroupSession(baseMsg.getSessionid()), v, "messageid = ?",
						new String[] { baseMsg.getMessageid() });
				YuntxImUtil.sendBroadCastRefresh(Global.getInstance().getContext());
			}

			@Override
			public void onFailed(String msg) {
				ContentValues v = new ContentValues();
				v.put("decrypterr", 1);
				store().updateMsgs(isGroupSession(baseMsg.getSessionid()), v, "messageid = ?",
						new String[] { baseMsg.getMessageid() });
			}
		});
	}

	/** The file of the message is now on the cloud disk too. */
	public static void saveFiletoCloud(YuntxBaseMsg msg, int whattodo, Handler handler) {
		ContentValues v = new ContentValues();
		v.put("issavecloud", msg.getIsSaveCloud());
		store().updateMsgs(isGroupSession(msg.getSessionid()), v, "messageid = ?", new String[] { msg.getMessageid() });
		done(whattodo, handler);
	}

	/** Stores a batch of offline messages. */
	public static void saveHistoryMessage(List<YuntxBaseMsg> msgs) {
		for (YuntxBaseMsg m : msgs) {
			if (m.isGroup() || isGroupSession(m.getSessionid())) {
				store().saveYuntxGroupMsg(m, 0, null);
			} else {
				store().saveYuntxPersionMsg(m, 0, null);
			}
		}
	}

	/** Brings the recent list up to date with the newest offline message of each session. */
	public static void updateOffNoticeMessage(HashMap<String, YuntxBaseMsg> newestBySession) {
		for (YuntxBaseMsg m : newestBySession.values()) {
			boolean isGroup = m.isGroup() || isGroupSession(m.getSessionid());
			store().updateNoticeMessage(YuntxImUtil.msgChangtoNotice(m, isGroup), isGroup, 0, null, m.getPrivatemsg());
		}
	}

	/**
	 * Sticks a group's entry on the recent list on top, or releases it; a group without an entry
	 * gets one, named name, so it can be stuck.
	 */
	public static void setNoticeStick(String groupid, String name, boolean isStick) {
		YuntxNoticeMsg notice = store().getSessionNoticeById(groupid, 0);
		if (notice == null) {
			if (!isStick) {
				return;
			}
			ContentValues v = new ContentValues();
			v.put("sessionid", groupid);
			v.put("sessionname", name);
			v.put("isgroup", 1);
			v.put("privatemsg", 0);
			v.put("text", "");
			v.put("unreadcount", 0);
			v.put("ordertime", System.currentTimeMillis());
			v.put("timestamp", System.currentTimeMillis());
			v.put("sticktype", YuntxNoticeMsg.STICK_TOP);
			v.put("sticktime", System.currentTimeMillis());
			store().insertNotice(v);
		} else {
			store().setStickNotice(notice, System.currentTimeMillis(), isStick ? YuntxNoticeMsg.STICK_TOP : 0, 0, null);
		}
		YuntxImUtil.sendBroadCastRefresh(Global.getInstance().getContext());
	}
}
