package com.welmerex.im.imdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.im.iminfo.Notice;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.im.iminfo.YuntxGroupPersionInfo;
import com.welmerex.im.iminfo.YuntxNoticeMsg;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.contact.config.GlobalConfig;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The local IM store of the logged-in account (see ImDbHelper for the tables). Methods that
 * change data take a what code and a Handler: when the handler is not null, it gets an empty
 * message with that what once the change is written, so callers refresh their screens.
 *
 * A session id is the peer's account for one-to-one chats and "g" + number for groups; one-to-one
 * messages live in the person table, group messages (and the friend-event session) in the group
 * table. Lists of a chat come newest first.
 */
public class YuntxMsgManger {

	/** Id of the newest message written; screens reload their lists when it changes. */
	public static String lastMessageId = "";

	private static YuntxMsgManger instance;

	private final String account;
	private final ImDbHelper helper;

	private YuntxMsgManger(String account) {
		this.account = account;
		this.helper = new ImDbHelper(account + "_" + Global.getInstance().getSettinfo().getEcid());
	}

	/**
	 * The store of the account logged in now; a new one is opened when the account changed.
	 */
	public static synchronized YuntxMsgManger getInstance(Context context) {
		String current = GlobalConfig.im_account == null ? "" : GlobalConfig.im_account;
		if (instance == null || !current.equals(instance.account)) {
			if (instance != null) {
				instance.helper.close();
			}
			instance = new YuntxMsgManger(current);
		}
		return instance;
	}

	private SQLiteDatabase db() {
		return helper.getWritableDatabase(GlobalSet.ENKEY);
	}

	private static void done(int whattodo, Handler handler) {
		if (handler != null) {
			handler.sendEmptyMessage(whattodo);
		}
	}

	/** Screens reload their lists: the newest change is id's, now. */
	private static void touched(String id) {
		lastMessageId = id + "_" + System.currentTimeMillis();
	}

	private static ContentValues values(String column, int value) {
		ContentValues v = new ContentValues();
		v.put(column, value);
		return v;
	}

	/** UPDATE table SET v WHERE where; a failure is printed and counts no rows. */
	private int update(String table, ContentValues v, String where, String... args) {
		try {
			return db().update(table, v, where, args);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** DELETE FROM table WHERE where; a failure is printed. */
	private void delete(String table, String where, String... args) {
		try {
			db().delete(table, where, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String msgTable(boolean isGroup) {
		return isGroup ? ImDbHelper.TABLE_GROUP_MSG : ImDbHelper.TABLE_PERSION_MSG;
	}

	private static boolean isGroupSession(String sessionid) {
		return sessionid != null && sessionid.startsWith("g");
	}

	private String mine() {
		return account;
	}

	/* ------------------------------------------------------------------ */
	/* row mapping                                                        */
	/* ------------------------------------------------------------------ */

	static ContentValues msgValues(YuntxBaseMsg m) {
		ContentValues v = new ContentValues();
		v.put("messageid", m.getMessageid());
		v.put("fhimlocreqid", m.getFhimLocReqId());
		v.put("sessionid", m.getSessionid());
		v.put("sessionname", m.getSessionname());
		v.put("fromaccount", m.getFrom());
		v.put("toaccount", m.getTo());
		v.put("sendername", m.getSendername());
		v.put("text", m.getText());
		v.put("timestamp", m.getTimestamp());
		v.put("messagebodytype", m.getMessagebodytype());
		v.put("messagestate", m.getMessagestate());
		v.put("isread", m.getIsread());
		v.put("isplay", m.getIsplay());
		v.put("isserverread", m.getIsServerRead());
		v.put("otherisread", m.getOtherIsRead());
		v.put("localpath", m.getLocalpath());
		v.put("remotepath", m.getRemotepath());
		v.put("thumbnaillocalpath", m.getThumbnaillocalpath());
		v.put("filename", m.getFilename());
		v.put("filelength", m.getFilelength());
		v.put("duration", m.getDuration());
		v.put("userdata", m.getUserdata());
		v.put("privatemsg", m.getPrivatemsg());
		v.put("isencrypt", m.getIsencrypt());
		v.put("progress", m.getProgress());
		v.put("loadedsize", m.getLoadedsize());
		v.put("mediadownloadstatus", m.getMediadownloadstatus());
		v.put("issavecloud", m.getIsSaveCloud());
		v.put("terminaltype", m.getTerminaltype());
		v.put("decrypterr", m.decryptErr);
		v.put("encryptcontent", m.encryptContent);
		return v;
	}

	private static String str(Cursor c, String col) {
		return c.getString(c.getColumnIndex(col));
	}

	private static int num(Cursor c, String col) {
		return c.getInt(c.getColumnIndex(col));
	}

	private static long lng(Cursor c, String col) {
		return c.getLong(c.getColumnIndex(col));
	}

	static YuntxBaseMsg readMsg(Cursor c, boolean isGroup) {
		YuntxBaseMsg m = new YuntxBaseMsg();
		m.set_id(num(c, "_id"));
		m.setGroup(isGroup);
		m.setMessageid(str(c, "messageid"));
		m.setFhimLocReqId(str(c, "fhimlocreqid"));
		m.setSessionid(str(c, "sessionid"));
		m.setSessionname(str(c, "sessionname"));
		m.setFrom(str(c, "fromaccount"));
		m.setTo(str(c, "toaccount"));
		m.setSendername(str(c, "sendername"));
		m.setText(str(c, "text"));
		m.setTimestamp(lng(c, "timestamp"));
		m.setMessagebodytype(num(c, "messagebodytype"));
		m.setMessagestate(num(c, "messagestate"));
		m.setIsread(num(c, "isread"));
		m.setIsplay(num(c, "isplay"));
		m.setIsServerRead(num(c, "isserverread"));
		m.setOtherIsRead(num(c, "otherisread"));
		m.setLocalpath(str(c, "localpath"));
		m.setRemotepath(str(c, "remotepath"));
		m.setThumbnaillocalpath(str(c, "thumbnaillocalpath"));
		m.setFilename(str(c, "filename"));
		m.setFilelength(str(c, "filelength"));
		m.setDuration(str(c, "duration"));
		m.setUserdata(str(c, "userdata"));
		m.setPrivatemsg(num(c, "privatemsg"));
		m.setIsencrypt(num(c, "isencrypt"));
		m.setProgress(c.getFloat(c.getColumnIndex("progress")));
		m.setLoadedsize(lng(c, "loadedsize"));
		m.setMediadownloadstatus(num(c, "mediadownloadstatus"));
		m.setIsSaveCloud(num(c, "issavecloud"));
		m.setTerminaltype(num(c, "terminaltype"));
		m.decryptErr = num(c, "decrypterr");
		m.encryptContent = str(c, "encryptcontent");
		return m;
	}

	/** Reads one row of a query into its model. */
	private interface RowReader<T> {
		T read(Cursor c);
	}

	/** SELECT * FROM table [WHERE where] [tail], each row read by reader; an error gives the rows read so far. */
	private <T> List<T> query(String table, String where, String[] args, String tail, RowReader<T> reader) {
		List<T> list = new ArrayList<T>();
		Cursor c = null;
		try {
			c = db().rawQuery("SELECT * FROM " + table + (where == null ? "" : " WHERE " + where)
					+ (tail == null ? "" : " " + tail), args);
			while (c.moveToNext()) {
				list.add(reader.read(c));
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

	private List<YuntxBaseMsg> queryMsgs(final boolean isGroup, String where, String[] args, String orderLimit) {
		return query(msgTable(isGroup), where, args, orderLimit, c -> readMsg(c, isGroup));
	}

	private YuntxBaseMsg queryOneMsg(boolean isGroup, String where, String[] args, String order) {
		List<YuntxBaseMsg> list = queryMsgs(isGroup, where, args, (order == null ? "" : order) + " LIMIT 1");
		return list.isEmpty() ? null : list.get(0);
	}

	private int count(String sql, String[] args) {
		Cursor c = null;
		try {
			c = db().rawQuery(sql, args);
			if (c.moveToFirst()) {
				return c.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return 0;
	}

	static ContentValues noticeValues(YuntxNoticeMsg n) {
		ContentValues v = new ContentValues();
		v.put("sessionid", n.getSessionid());
		v.put("messageid", n.getMessageid());
		v.put("sessionname", n.getSessionname());
		v.put("fromaccount", n.getFrom());
		v.put("sendername", n.getSendername());
		v.put("isgroup", n.getIsgroup());
		v.put("messagebodytype", n.getMessagebodytype());
		v.put("messagestate", n.getMessagestate());
		v.put("text", n.getText());
		v.put("ordertime", n.getOrdertime());
		v.put("timestamp", n.getTimestamp());
		v.put("privatemsg", n.getPrivatemsg());
		return v;
	}

	static YuntxNoticeMsg readNotice(Cursor c) {
		YuntxNoticeMsg n = new YuntxNoticeMsg();
		n.set_id(num(c, "_id"));
		n.setSessionid(str(c, "sessionid"));
		n.setMessageid(str(c, "messageid"));
		n.setSessionname(str(c, "sessionname"));
		n.setFrom(str(c, "fromaccount"));
		n.setSendername(str(c, "sendername"));
		n.setIsgroup(num(c, "isgroup"));
		n.setIsnodisturb(num(c, "isnodisturb"));
		n.setMessagebodytype(num(c, "messagebodytype"));
		n.setMessagestate(num(c, "messagestate"));
		n.setText(str(c, "text"));
		n.setDraft(str(c, "draft"));
		n.setOrdertime(lng(c, "ordertime"));
		n.setTimestamp(lng(c, "timestamp"));
		n.setUnreadcount(num(c, "unreadcount"));
		n.setPrivatemsg(num(c, "privatemsg"));
		n.setStickType(num(c, "sticktype"));
		n.setSticktime(lng(c, "sticktime"));
		return n;
	}

	private List<YuntxNoticeMsg> queryNotices(String where, String[] args) {
		return query(ImDbHelper.TABLE_NOTICE, where, args, "ORDER BY sticktype DESC, sticktime DESC, ordertime DESC",
				YuntxMsgManger::readNotice);
	}

	static YuntxGroupInfo readGroup(Cursor c) {
		YuntxGroupInfo g = new YuntxGroupInfo();
		g.setGroupid(str(c, "groupid"));
		g.setName(str(c, "name"));
		g.setDeclared(str(c, "declared"));
		g.setGrouptodo(str(c, "grouptodo"));
		g.setOwner(str(c, "owner"));
		g.setCount(num(c, "count"));
		g.setIsnodisturb(num(c, "isnodisturb"));
		g.setIsdiscuss(str(c, "isdiscuss"));
		g.setRename(num(c, "rename"));
		g.setUpdatetime(str(c, "updatetime"));
		return g;
	}

	private List<YuntxGroupInfo> queryGroups(String where, String[] args) {
		return query(ImDbHelper.TABLE_GROUP, where, args, "ORDER BY name", YuntxMsgManger::readGroup);
	}

	/* ------------------------------------------------------------------ */
	/* messages: save and read                                            */
	/* ------------------------------------------------------------------ */

	/**
	 * Writes a message; a message already stored under the same id in the same session is
	 * replaced, so a message received twice stays one row.
	 */
	private synchronized void saveMsg(YuntxBaseMsg msg, boolean isGroup) {
		try {
			SQLiteDatabase db = db();
			ContentValues v = msgValues(msg);
			int n = 0;
			if (!TextUtils.isEmpty(msg.getMessageid())) {
				n = db.update(msgTable(isGroup), v, "messageid = ? AND sessionid = ?",
						new String[] { msg.getMessageid(), msg.getSessionid() });
			}
			if (n == 0) {
				db.insert(msgTable(isGroup), null, v);
			}
			touched(msg.getMessageid());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void saveYuntxPersionMsg(YuntxBaseMsg msg, int whattodo, Handler handler) {
		saveMsg(msg, false);
		done(whattodo, handler);
	}

	public void saveYuntxGroupMsg(YuntxBaseMsg msg, int whattodo, Handler handler) {
		saveMsg(msg, true);
		done(whattodo, handler);
	}

	private static String privateWhere(int isPrivate) {
		return isPrivate == 1 ? " AND privatemsg = 1" : " AND (privatemsg IS NULL OR privatemsg != 1)";
	}

	/** One page of a group chat, newest first: count messages after skipping offset. */
	public List<YuntxBaseMsg> getGroupMessageList(String groupId, int offset, int count, int isPrivate) {
		return queryMsgs(true, "sessionid = ?" + privateWhere(isPrivate),
				new String[] { groupId, "" + count, "" + offset }, "ORDER BY _id DESC LIMIT ? OFFSET ?");
	}

	/** One page of a one-to-one chat, newest first. */
	public List<YuntxBaseMsg> getPerSionMessageList(String account, int offset, int count, int isPrivate) {
		return queryMsgs(false, "sessionid = ?" + privateWhere(isPrivate),
				new String[] { account, "" + count, "" + offset }, "ORDER BY _id DESC LIMIT ? OFFSET ?");
	}

	/** Every message of a group chat from the row firstId on, newest first. */
	public List<YuntxBaseMsg> getGroupNoticeFromtimeList(String sessionid, int firstId) {
		return queryMsgs(true, "sessionid = ? AND _id >= ?", new String[] { sessionid, "" + firstId },
				"ORDER BY _id DESC");
	}

	/** Every message of a one-to-one chat from the row firstId on, newest first. */
	public List<YuntxBaseMsg> getIandfromtimeList(String sessionid, int firstId, int isPrivate) {
		return queryMsgs(false, "sessionid = ? AND _id >= ?" + privateWhere(isPrivate),
				new String[] { sessionid, "" + firstId }, "ORDER BY _id DESC");
	}

	/** How many messages of the chat lie from the row firstId on (that row counted). */
	public int getGroupNoticeFromtimeListNumber(String sessionid, int firstId, int isPrivate) {
		boolean isGroup = isGroupSession(sessionid);
		return count("SELECT COUNT(*) FROM " + msgTable(isGroup) + " WHERE sessionid = ? AND _id >= ?"
				+ (isGroup ? "" : privateWhere(isPrivate)), new String[] { sessionid, "" + firstId });
	}

	/** How many messages of the chat lie from the message messageid on (that message counted). */
	public int getNoticeFromMessageNumber(String sessionid, String messageid, int isPrivate) {
		boolean isGroup = isGroupSession(sessionid);
		YuntxBaseMsg msg = queryOneMsg(isGroup, "sessionid = ? AND messageid = ?",
				new String[] { sessionid, messageid }, null);
		if (msg == null) {
			return 0;
		}
		return getGroupNoticeFromtimeListNumber(sessionid, msg.get_id(), isPrivate);
	}

	/** The oldest unread message of the chat, or null. */
	public YuntxBaseMsg getFirstUnreadMsg(String sessionid) {
		return queryOneMsg(isGroupSession(sessionid), "sessionid = ? AND isread = 0", new String[] { sessionid },
				"ORDER BY _id ASC");
	}

	public YuntxBaseMsg getGroupMessagebyMsgId(String msgid) {
		return queryOneMsg(true, "messageid = ?", new String[] { msgid }, null);
	}

	public YuntxBaseMsg getPersionMessagebyMsgId(String msgid) {
		return queryOneMsg(false, "messageid = ?", new String[] { msgid }, null);
	}

	/** Every unread group message, oldest first. */
	public List<YuntxBaseMsg> getGroupMsgUnreadList() {
		return queryMsgs(true, "isread = 0", null, "ORDER BY _id ASC");
	}

	/** The unread messages of one group chat, oldest first. */
	public List<YuntxBaseMsg> getGroupMsgUnreadList(String sessionid, int isPrivate) {
		return queryMsgs(true, "sessionid = ? AND isread = 0", new String[] { sessionid }, "ORDER BY _id ASC");
	}

	/** Received group messages whose read receipt the server has not had yet. */
	public List<YuntxBaseMsg> getGroupMsgServiceUnreadList(String sessionid, int isPrivate) {
		return queryMsgs(true, "sessionid = ? AND isserverread = 0 AND fromaccount != ?",
				new String[] { sessionid, mine() }, "ORDER BY _id ASC");
	}

	/** Received one-to-one messages whose read receipt the server has not had yet. */
	public List<YuntxBaseMsg> persionMsgServiceUnreadList(String sessionid, int isPrivate) {
		return queryMsgs(false, "sessionid = ? AND isserverread = 0 AND fromaccount != ?" + privateWhere(isPrivate),
				new String[] { sessionid, mine() }, "ORDER BY _id ASC");
	}

	/** The newest message received from account, voice messages left out (they are read when played). */
	public YuntxBaseMsg getLastUnreadMsgexceptAudio(String account, int isPrivate) {
		return queryOneMsg(false, "sessionid = ? AND fromaccount = ? AND messagebodytype != 4" + privateWhere(isPrivate),
				new String[] { account, account }, "ORDER BY _id DESC");
	}

	/** Every unread message received from others, oldest first. */
	public List<YuntxBaseMsg> getOffLineMsgList() {
		List<YuntxBaseMsg> list = queryMsgs(false, "isread = 0 AND fromaccount != ?", new String[] { mine() },
				"ORDER BY _id ASC");
		list.addAll(queryMsgs(true, "isread = 0 AND fromaccount != ?", new String[] { mine() }, "ORDER BY _id ASC"));
		return list;
	}

	/** Own one-to-one messages written while not connected (state 3), to send again. */
	public List<YuntxBaseMsg> getResendMessageperson(int isPrivate) {
		return queryMsgs(false, "messagestate = 3 AND fromaccount = ?" + privateWhere(isPrivate),
				new String[] { mine() }, "ORDER BY _id ASC");
	}

	/** Own group messages written while not connected (state 3), to send again. */
	public List<YuntxBaseMsg> getResendMessagegroup(int isPrivate) {
		return queryMsgs(true, "messagestate = 3 AND fromaccount = ?" + privateWhere(isPrivate),
				new String[] { mine() }, "ORDER BY _id ASC");
	}

	/* ------------------------------------------------------------------ */
	/* messages: update                                                   */
	/* ------------------------------------------------------------------ */

	private synchronized int updateMsgById(boolean isGroup, ContentValues v, String msgid) {
		return update(msgTable(isGroup), v, "messageid = ? OR fhimlocreqid = ?", msgid, msgid);
	}

	private int updateMsgByIdBoth(ContentValues v, String msgid) {
		return updateMsgById(false, v, msgid) + updateMsgById(true, v, msgid);
	}

	/**
	 * After a send or a download ended. An own message takes the server id, the send state
	 * (failed, -1, unless isSuc) and the content of msg; a file that is now on the device is
	 * marked downloaded (status 2). A failed download keeps its status and loses its progress.
	 * A sent group notice (type 10) has no row of its own: its sender keeps the local record.
	 */
	public void updatePersionMsg(YuntxBaseMsg msg, boolean isgroup, boolean isSuc, int whattodo, Handler handler) {
		ContentValues v = new ContentValues();
		boolean own = mine().equals(msg.getFrom());
		if (own) {
			v.put("messageid", msg.getMessageid());
			v.put("messagestate", isSuc ? msg.getMessagestate() : -1);
			if (msg.getRemotepath() != null) {
				v.put("remotepath", msg.getRemotepath());
			}
			if (msg.getUserdata() != null) {
				v.put("userdata", msg.getUserdata());
			}
		}
		if (isSuc) {
			v.put("mediadownloadstatus", 2);
			v.put("progress", 100f);
		} else {
			v.put("progress", 0f);
		}
		String key = own && !TextUtils.isEmpty(msg.getFhimLocReqId()) ? msg.getFhimLocReqId() : msg.getMessageid();
		if (updateMsgById(isgroup, v, key) == 0 && own && isSuc && msg.getMessagebodytype() != 10) {
			saveMsg(msg, isgroup);
		}
		touched(msg.getMessageid());
		done(whattodo, handler);
	}

	/**
	 * A file send that ended with result (for example 5010, cancelled): the row is marked failed
	 * and its progress cleared.
	 */
	public void updatePersionMsg(YuntxBaseMsg msg, boolean isgroup, boolean isSuc, int result, int whattodo,
			Handler handler) {
		ContentValues v = new ContentValues();
		v.put("messagestate", isSuc ? msg.getMessagestate() : -1);
		v.put("progress", 0f);
		String key = TextUtils.isEmpty(msg.getFhimLocReqId()) ? msg.getMessageid() : msg.getFhimLocReqId();
		updateMsgById(isgroup, v, key);
		done(whattodo, handler);
	}

	/** After an image download: the picture is there (status 1) or not (status 0). */
	public void updatePersionImageRecMsg(YuntxBaseMsg msg, boolean isgroup, boolean isSuc, int whattodo,
			Handler handler) {
		ContentValues v = values("mediadownloadstatus", isSuc ? 1 : 0);
		if (isSuc) {
			v.put("localpath", msg.getLocalpath());
			v.put("thumbnaillocalpath", msg.getThumbnaillocalpath());
			v.put("progress", 100f);
		}
		updateMsgById(isgroup, v, msg.getMessageid());
		done(whattodo, handler);
	}

	/** A file download started: status 2, so a later prompt knows it was tried before. */
	public void updateFileMsgDownLoading(String msgid, boolean isgroup, int whattodo, Handler handler) {
		updateMsgById(isgroup, values("mediadownloadstatus", 2), msgid);
		done(whattodo, handler);
	}

	/**
	 * Progress of a transfer, in percent, and the bytes moved so far. transferring 1 marks a
	 * download as started (status 2) when it had not been downloaded yet.
	 */
	public void updateMsgProgress(String msgid, float progress, int transferring, long loadedsize, int whattodo,
			Handler handler) {
		ContentValues v = new ContentValues();
		v.put("progress", progress);
		v.put("loadedsize", loadedsize);
		updateMsgByIdBoth(v, msgid);
		if (transferring == 1) {
			try {
				ContentValues s = new ContentValues();
				s.put("mediadownloadstatus", 2);
				String where = "(messageid = ? OR fhimlocreqid = ?) AND (mediadownloadstatus IS NULL OR mediadownloadstatus = 0)";
				db().update(ImDbHelper.TABLE_PERSION_MSG, s, where, new String[] { msgid, msgid });
				db().update(ImDbHelper.TABLE_GROUP_MSG, s, where, new String[] { msgid, msgid });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		done(whattodo, handler);
	}

	public void updateMsgFileName(String msgid, String fileName, int whattodo, Handler handler) {
		ContentValues v = new ContentValues();
		v.put("filename", fileName);
		updateMsgByIdBoth(v, msgid);
		done(whattodo, handler);
	}

	public void updateMsgLocalPath(String msgid, String localPath, int whattodo, Handler handler) {
		ContentValues v = values("mediadownloadstatus", 1);
		v.put("localpath", localPath);
		updateMsgByIdBoth(v, msgid);
		done(whattodo, handler);
	}

	/** A voice message was played (isplay 1). */
	public void updateMsgAudioIsPaly(String msgid, int isplay, int whattodo, Handler handler) {
		updateMsgByIdBoth(values("isplay", isplay), msgid);
		done(whattodo, handler);
	}

	/** A picture of a private chat was viewed: the time is kept so it can be destroyed. */
	public void updatePrivateImageMsgReadTime(String sessionid, String msgid, int whattodo, Handler handler) {
		ContentValues v = values("isread", 1);
		v.put("readtime", System.currentTimeMillis());
		update(ImDbHelper.TABLE_PERSION_MSG, v, "sessionid = ? AND messageid = ?", sessionid, msgid);
		done(whattodo, handler);
	}

	/** Every message of a group chat is read here. */
	public void groupMsgUpdateUnread(String sessionid, int whattodo, Handler handler, int isPrivate) {
		markSession(true, "isread", sessionid, isPrivate, whattodo, handler);
	}

	/** Every message of a one-to-one chat is read here. */
	public void persionMsgUpdateUnread(String sessionid, int whattodo, Handler handler, int isPrivate) {
		markSession(false, "isread", sessionid, isPrivate, whattodo, handler);
	}

	/** The server has the read receipts of every message of the group chat. */
	public void groupMsgUpdateServiceUnread(String sessionid, int whattodo, Handler handler, int isPrivate) {
		markSession(true, "isserverread", sessionid, isPrivate, whattodo, handler);
	}

	/** The server has the read receipts of every message of the one-to-one chat. */
	public void persionMsgUpdateServiceUnread(String sessionid, int whattodo, Handler handler, int isPrivate) {
		markSession(false, "isserverread", sessionid, isPrivate, whattodo, handler);
	}

	/** Sets column to 1 on every message of the chat (of a one-to-one chat, the private ones or the others). */
	private void markSession(boolean isGroup, String column, String sessionid, int isPrivate, int whattodo,
			Handler handler) {
		update(msgTable(isGroup), values(column, 1), "sessionid = ?" + (isGroup ? "" : privateWhere(isPrivate)), sessionid);
		done(whattodo, handler);
	}

	/** The session's entry in the recent list shows no unread messages. */
	public void persionMsgUnreadNumZero(String sessionid, int whattodo, Handler handler, int isPrivate) {
		update(ImDbHelper.TABLE_NOTICE, values("unreadcount", 0), "sessionid = ? AND privatemsg = ?", sessionid,
				"" + isPrivate);
		touched(sessionid);
		done(whattodo, handler);
	}

	private static long parseId(String id) {
		try {
			return Long.parseLong(id);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * reader read the own messages of the chat with reader up to message msgId: they are marked
	 * read by the other side.
	 */
	private synchronized void markOtherRead(String reader, String msgId, int privatemsg, long time, boolean onlyThis) {
		List<YuntxBaseMsg> own = queryMsgs(false, "sessionid = ? AND fromaccount = ? AND (otherisread IS NULL OR otherisread < 2)" + privateWhere(privatemsg),
				new String[] { reader, mine() }, null);
		long limit = parseId(msgId);
		for (YuntxBaseMsg m : own) {
			long id = parseId(m.getMessageid());
			boolean hit = onlyThis ? m.getMessageid() != null && m.getMessageid().equals(msgId)
					: (limit >= 0 && id >= 0 && id <= limit) || (m.getMessageid() != null && m.getMessageid().equals(msgId));
			if (hit) {
				ContentValues v = new ContentValues();
				v.put("otherisread", 2);
				if (m.getPrivatemsg() == 1) {
					v.put("readtime", time);
				}
				db().update(ImDbHelper.TABLE_PERSION_MSG, v, "_id = ?", new String[] { "" + m.get_id() });
			}
		}
	}

	public void persionMsgUpdateMsgRead(String reader, String msgId, int whattodo, Handler handler, int privatemsg,
			boolean isOffLineMessage, long time) {
		try {
			markOtherRead(reader, msgId, privatemsg, time, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		done(whattodo, handler);
	}

	public void persionMsgUpdatethisMsgRead(String reader, String msgId, int whattodo, Handler handler,
			int privatemsg, boolean isOffLineMessage, long time) {
		try {
			markOtherRead(reader, msgId, privatemsg, time, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		done(whattodo, handler);
	}

	/**
	 * Read receipts of a batch of offline messages; each entry of readerAndMsgIds is
	 * reader + "##" + msgid, in the order of msgs.
	 */
	public void persionMsgUpdateMsgReadTrans(List<IMCommNormalMessage> msgs, List<String> readerAndMsgIds,
			int whattodo, Handler handler) {
		for (int i = 0; i < readerAndMsgIds.size(); i++) {
			String[] parts = readerAndMsgIds.get(i).split("##");
			if (parts.length == 2) {
				IMCommNormalMessage m = i < msgs.size() ? msgs.get(i) : null;
				try {
					markOtherRead(parts[0], parts[1], m == null ? 0 : m.privatemsg, m == null ? 0 : m.time, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		done(whattodo, handler);
	}

	private static ContentValues revoked(int type, String texttip) {
		ContentValues v = values("messagebodytype", type);
		v.put("text", texttip);
		return v;
	}

	private void revoke(boolean isGroup, String localseq, String msgId, int type, String texttip) {
		update(msgTable(isGroup), revoked(type, texttip), "messageid = ? OR messageid = ? OR fhimlocreqid = ?", msgId,
				localseq, localseq);
		touched(msgId);
	}

	/** A group message was withdrawn: it is replaced by the tip text, as type 10 (or 26). */
	public void groupMsgUpdateRevoke(String localseq, String msgId, int type, String account, String texttip,
			int whattodo, Handler handler) {
		revoke(true, localseq, msgId, type, texttip);
		done(whattodo, handler);
	}

	/** A one-to-one message was withdrawn: it is replaced by the tip text, as type 10 (or 26). */
	public void persionMsgUpdateRevoke(String localseq, String msgId, int type, String account, String texttip,
			int whattodo, Handler handler) {
		revoke(false, localseq, msgId, type, texttip);
		done(whattodo, handler);
	}

	/** When the withdrawn message is the newest of its session, the recent list shows the tip. */
	public void noticeMsgUpdateRevoke(String localseq, String msgId, int type, String account, String texttip,
			int whattodo, Handler handler) {
		update(ImDbHelper.TABLE_NOTICE, revoked(type, texttip), "messageid = ? OR messageid = ?", msgId, localseq);
		done(whattodo, handler);
	}

	/* ------------------------------------------------------------------ */
	/* recent sessions                                                    */
	/* ------------------------------------------------------------------ */

	private int unreadOf(String sessionid, boolean isGroup, int privatemsg) {
		return count("SELECT COUNT(*) FROM " + msgTable(isGroup) + " WHERE sessionid = ? AND isread = 0"
				+ (isGroup ? "" : privateWhere(privatemsg)), new String[] { sessionid });
	}

	/**
	 * The session entry takes the newest message of notice; its unread count is counted from the
	 * stored messages. Draft, stick and no-disturb settings of an existing entry stay.
	 */
	public synchronized void updateNoticeMessage(YuntxNoticeMsg notice, boolean isGroup, int whattodo, Handler handler,
			int privatemsg) {
		try {
			SQLiteDatabase db = db();
			ContentValues v = noticeValues(notice);
			v.put("privatemsg", privatemsg);
			v.put("unreadcount", unreadOf(notice.getSessionid(), isGroup, privatemsg));
			int n = db.update(ImDbHelper.TABLE_NOTICE, v, "sessionid = ? AND privatemsg = ?",
					new String[] { notice.getSessionid(), "" + privatemsg });
			if (n == 0) {
				v.put("sticktype", 0);
				v.put("isnodisturb", notice.getIsnodisturb());
				db.insert(ImDbHelper.TABLE_NOTICE, null, v);
			}
			touched(notice.getMessageid());
		} catch (Exception e) {
			e.printStackTrace();
		}
		done(whattodo, handler);
	}

	/** The recent-session list: stuck entries first, then by time, newest first. */
	public List<YuntxNoticeMsg> getSessionNoticeList() {
		return queryNotices(null, null);
	}

	/**
	 * The recent-session list without IM chats, for users without the IM module: only the
	 * entries of reminders, notices and channels (types 12, 14, 18, 19, 20).
	 */
	public List<YuntxNoticeMsg> getSessionNoticeListExitImMessage() {
		return queryNotices("messagebodytype IN (12, 14, 18, 19, 20)", null);
	}

	public YuntxNoticeMsg getSessionNoticeById(String sessionid, int privatemsg) {
		List<YuntxNoticeMsg> list = queryNotices("sessionid = ? AND privatemsg = ?",
				new String[] { sessionid, "" + privatemsg });
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Removes the session's entry from the recent list; a session id that has none only makes the
	 * handler refresh the list.
	 */
	public void delNoticeMsgBySessionid(String sessionid, boolean isGroup, int whattodo, Handler handler,
			int privatemsg) {
		delete(ImDbHelper.TABLE_NOTICE, "sessionid = ? AND privatemsg = ?", sessionid, "" + privatemsg);
		touched(sessionid);
		done(whattodo, handler);
	}

	/** Removes every private-chat entry from the recent list. */
	public void delNoticePrivateMsg() {
		delete(ImDbHelper.TABLE_NOTICE, "privatemsg = 1", (String[]) null);
		touched("private");
	}

	/** Keeps the unsent text of a chat on its recent-list entry (an empty draft clears it). */
	public void updateNoticeDraft(String sessionid, String draft, int privatemsg) {
		ContentValues v = new ContentValues();
		v.put("draft", draft);
		update(ImDbHelper.TABLE_NOTICE, v, "sessionid = ? AND privatemsg = ?", sessionid, "" + privatemsg);
		touched(sessionid);
	}

	/** Removes every message of a chat; its recent-list entry stays, with no text or unread. */
	public synchronized void deleteSessionMessages(String sessionid, boolean isGroup) {
		try {
			db().delete(msgTable(isGroup), "sessionid = ?", new String[] { sessionid });
			ContentValues v = new ContentValues();
			v.put("text", "");
			v.put("unreadcount", 0);
			db().update(ImDbHelper.TABLE_NOTICE, v, "sessionid = ?", new String[] { sessionid });
		} catch (Exception e) {
			e.printStackTrace();
		}
		touched(sessionid);
	}

	/** Sticks the entry on top (stickType 4) or releases it (0). */
	public void setStickNotice(YuntxNoticeMsg notice, long sticktime, int stickType, int whattodo, Handler handler) {
		ContentValues v = values("sticktype", stickType);
		v.put("sticktime", sticktime);
		update(ImDbHelper.TABLE_NOTICE, v, "sessionid = ? AND privatemsg = ?", notice.getSessionid(),
				"" + notice.getPrivatemsg());
		touched(notice.getSessionid());
		done(whattodo, handler);
	}

	/** Empties the whole store. */
	public synchronized void deleteAllData(int whattodo, Handler handler) {
		try {
			SQLiteDatabase db = db();
			db.delete(ImDbHelper.TABLE_PERSION_MSG, null, null);
			db.delete(ImDbHelper.TABLE_GROUP_MSG, null, null);
			db.delete(ImDbHelper.TABLE_NOTICE, null, null);
			db.delete(ImDbHelper.TABLE_GROUP, null, null);
			db.delete(ImDbHelper.TABLE_GROUP_PERSION, null, null);
			db.delete(ImDbHelper.TABLE_GROUP_PUZZLE, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		touched("clear");
		done(whattodo, handler);
	}

	/* ------------------------------------------------------------------ */
	/* groups                                                             */
	/* ------------------------------------------------------------------ */

	public YuntxGroupInfo getGroupByGroupId(String groupid) {
		List<YuntxGroupInfo> list = queryGroups("groupid = ?", new String[] { groupid });
		return list.isEmpty() ? null : list.get(0);
	}

	/** Groups and discussion groups. */
	public List<YuntxGroupInfo> getGroupAndDiscusList() {
		return queryGroups(null, null);
	}

	/** Groups only. */
	public List<YuntxGroupInfo> getGroupList() {
		return queryGroups("isdiscuss IS NULL OR isdiscuss != ?", new String[] { YuntxGroupInfo.FHISDISCUSS });
	}

	/** Discussion groups only. */
	public List<YuntxGroupInfo> getGroupDiscussList() {
		return queryGroups("isdiscuss = ?", new String[] { YuntxGroupInfo.FHISDISCUSS });
	}

	/** Groups whose name holds key; onlyGroup leaves discussion groups out. */
	public List<YuntxGroupInfo> searchGroupByKey(String key, boolean onlyGroup) {
		String like = "%" + (key == null ? "" : key) + "%";
		if (onlyGroup) {
			return queryGroups("name LIKE ? AND (isdiscuss IS NULL OR isdiscuss != ?)",
					new String[] { like, YuntxGroupInfo.FHISDISCUSS });
		}
		return queryGroups("name LIKE ?", new String[] { like });
	}

	/** Writes or replaces a group. */
	public synchronized void saveOrChangeGroup(YuntxGroupInfo group) {
		ContentValues v = new ContentValues();
		v.put("groupid", group.getGroupid());
		v.put("name", group.getName());
		v.put("declared", group.getDeclared());
		v.put("grouptodo", group.getGrouptodo());
		v.put("owner", group.getOwner());
		v.put("count", group.getCount());
		v.put("isnodisturb", group.getIsnodisturb());
		v.put("isdiscuss", group.getIsdiscuss());
		v.put("rename", group.getRename());
		v.put("updatetime", group.getUpdatetime());
		try {
			SQLiteDatabase db = db();
			if (db.update(ImDbHelper.TABLE_GROUP, v, "groupid = ?", new String[] { group.getGroupid() }) == 0) {
				db.insert(ImDbHelper.TABLE_GROUP, null, v);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Removes a group with its members, head pictures, messages and recent-list entry. */
	public synchronized void deleteGroup(String groupid) {
		try {
			SQLiteDatabase db = db();
			String[] args = new String[] { groupid };
			db.delete(ImDbHelper.TABLE_GROUP, "groupid = ?", args);
			db.delete(ImDbHelper.TABLE_GROUP_PERSION, "groupid = ?", args);
			db.delete(ImDbHelper.TABLE_GROUP_PUZZLE, "groupid = ?", args);
			db.delete(ImDbHelper.TABLE_GROUP_MSG, "sessionid = ?", args);
			db.delete(ImDbHelper.TABLE_NOTICE, "sessionid = ?", args);
		} catch (Exception e) {
			e.printStackTrace();
		}
		touched(groupid);
	}

	/** Adds (isAdd) or removes number members to the group's member count. */
	public void changeGroupNumber(String groupid, int number, boolean isAdd, int whattodo, Handler handler) {
		YuntxGroupInfo group = getGroupByGroupId(groupid);
		if (group != null) {
			int count = isAdd ? group.getCount() + number : Math.max(0, group.getCount() - number);
			setGroupCount(groupid, count);
		}
		done(whattodo, handler);
	}

	/** Sets the group's member count. */
	public void changeGroupNumber(String groupid, int count, int whattodo, Handler handler) {
		setGroupCount(groupid, count);
		done(whattodo, handler);
	}

	private void setGroupCount(String groupid, int count) {
		update(ImDbHelper.TABLE_GROUP, values("count", count), "groupid = ?", groupid);
	}

	/** The own no-disturb setting of a group (1 on), also on its recent-list entry. */
	public void updateGroupDisturb(String groupid, int isnodisturb, int whattodo, Handler handler) {
		ContentValues v = new ContentValues();
		v.put("isnodisturb", isnodisturb);
		try {
			db().update(ImDbHelper.TABLE_GROUP, v, "groupid = ?", new String[] { groupid });
			db().update(ImDbHelper.TABLE_NOTICE, v, "sessionid = ?", new String[] { groupid });
		} catch (Exception e) {
			e.printStackTrace();
		}
		touched(groupid);
		done(whattodo, handler);
	}

	public List<YuntxGroupPersionInfo> getGroupPersionList(String groupid) {
		return query(ImDbHelper.TABLE_GROUP_PERSION, "groupid = ?", new String[] { groupid }, null,
				YuntxMsgManger::readMember);
	}

	/** Adds a member to a group; a member already there stays once. */
	public void saveGroupPersion(YuntxGroupPersionInfo persion, int whattodo, Handler handler) {
		saveMember(ImDbHelper.TABLE_GROUP_PERSION, persion, false);
		done(whattodo, handler);
	}

	/** A member of a group (with the head picture kept for it, where the row has one). */
	private static YuntxGroupPersionInfo readMember(Cursor c) {
		YuntxGroupPersionInfo p = new YuntxGroupPersionInfo();
		p.setGroupid(str(c, "groupid"));
		p.setImaccount(str(c, "imaccount"));
		int picture = c.getColumnIndex("bitmap");
		byte[] data = picture < 0 ? null : c.getBlob(picture);
		if (data != null && data.length > 0) {
			p.bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		return p;
	}

	/** Writes the member into table, replacing its row there; withPicture keeps its head picture too. */
	private synchronized void saveMember(String table, YuntxGroupPersionInfo persion, boolean withPicture) {
		try {
			SQLiteDatabase db = db();
			db.delete(table, "groupid = ? AND imaccount = ?", new String[] { persion.getGroupid(), persion.getImaccount() });
			ContentValues v = new ContentValues();
			v.put("groupid", persion.getGroupid());
			v.put("imaccount", persion.getImaccount());
			if (withPicture && persion.bitmap != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				persion.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				v.put("bitmap", out.toByteArray());
			}
			db.insert(table, null, v);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteGroupPersion(String groupid, String imaccount, int whattodo, Handler handler) {
		delete(ImDbHelper.TABLE_GROUP_PERSION, "groupid = ? AND imaccount = ?", groupid, imaccount);
		done(whattodo, handler);
	}

	/** The head pictures kept for drawing the group's combined head picture. */
	public List<YuntxGroupPersionInfo> getGroupPuzzle(String groupid) {
		return query(ImDbHelper.TABLE_GROUP_PUZZLE, "groupid = ?", new String[] { groupid }, null,
				YuntxMsgManger::readMember);
	}

	/** Keeps a member's head picture for the group's combined picture, replacing an older one. */
	public void saveGroupPuzzle(YuntxGroupPersionInfo persion, int whattodo, Handler handler) {
		saveMember(ImDbHelper.TABLE_GROUP_PUZZLE, persion, true);
		done(whattodo, handler);
	}

	public void deleteGroupPersionPuzzle(String groupid, String imaccount, int whattodo, Handler handler) {
		delete(ImDbHelper.TABLE_GROUP_PUZZLE, "groupid = ? AND imaccount = ?", groupid, imaccount);
		done(whattodo, handler);
	}

	/* ------------------------------------------------------------------ */
	/* search                                                             */
	/* ------------------------------------------------------------------ */

	private GoMessageChatActivityInfo chatKeyOf(YuntxBaseMsg m, boolean isGroup) {
		boolean gongGao = m.getMessagebodytype() == 10;
		GoMessageChatActivityInfo key = new GoMessageChatActivityInfo(isGroup, "Search",
				isGroup ? "" : m.getSessionid(), m.getSessionname(), isGroup ? m.getSessionid() : "");
		key.setGongGao(gongGao);
		return key;
	}

	/**
	 * Stored messages whose text holds content, grouped by chat; announcements and tips (type 10)
	 * are gathered under one key whose isGongGao is true.
	 */
	public Map<GoMessageChatActivityInfo, List<YuntxBaseMsg>> getImNoticeByContent2(String content) {
		Map<GoMessageChatActivityInfo, List<YuntxBaseMsg>> map = new LinkedHashMap<GoMessageChatActivityInfo, List<YuntxBaseMsg>>();
		if (TextUtils.isEmpty(content)) {
			return map;
		}
		String where = "text LIKE ? AND messagebodytype IN (1, 10, 17, 25, 26) AND (privatemsg IS NULL OR privatemsg != 1)";
		String[] args = new String[] { "%" + content + "%" };
		for (int g = 0; g < 2; g++) {
			boolean isGroup = g == 1;
			for (YuntxBaseMsg m : queryMsgs(isGroup, where, args, "ORDER BY _id DESC")) {
				GoMessageChatActivityInfo key = chatKeyOf(m, isGroup);
				List<YuntxBaseMsg> list = map.get(key);
				if (list == null) {
					list = new ArrayList<YuntxBaseMsg>();
					map.put(key, list);
				}
				list.add(m);
			}
		}
		return map;
	}

	/** The same hits as getImNoticeByContent2, as search rows. */
	public Map<GoMessageChatActivityInfo, List<Notice>> getImNoticeByContent(String content) {
		Map<GoMessageChatActivityInfo, List<Notice>> map = new LinkedHashMap<GoMessageChatActivityInfo, List<Notice>>();
		for (Map.Entry<GoMessageChatActivityInfo, List<YuntxBaseMsg>> e : getImNoticeByContent2(content).entrySet()) {
			List<Notice> list = new ArrayList<Notice>();
			for (YuntxBaseMsg m : e.getValue()) {
				Notice n = new Notice();
				n.setTitle(m.getSessionname());
				n.setContent(m.getText());
				n.setFrom(m.getFrom());
				n.setTo(m.getTo());
				n.setGroupId(e.getKey().isGroup() ? m.getSessionid() : "");
				n.setMessageid(m.getMessageid());
				n.setTimestamp(m.getTimestamp());
				list.add(n);
			}
			map.put(e.getKey(), list);
		}
		return map;
	}

	/* ------------------------------------------------------------------ */
	/* used by ImMsgModify                                                */
	/* ------------------------------------------------------------------ */

	synchronized int deleteMsgs(boolean isGroup, String where, String[] args) {
		try {
			int n = db().delete(msgTable(isGroup), where, args);
			touched("del");
			return n;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	synchronized void updateMsgs(boolean isGroup, ContentValues v, String where, String[] args) {
		update(msgTable(isGroup), v, where, args);
	}

	synchronized void deleteNotices(String where, String[] args) {
		try {
			db().delete(ImDbHelper.TABLE_NOTICE, where, args);
			touched("notice");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	synchronized void updateNotices(ContentValues v, String where, String[] args) {
		try {
			db().update(ImDbHelper.TABLE_NOTICE, v, where, args);
			touched("notice");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	synchronized void insertNotice(ContentValues v) {
		try {
			db().insert(ImDbHelper.TABLE_NOTICE, null, v);
			touched("notice");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	List<YuntxBaseMsg> findMsgs(boolean isGroup, String where, String[] args, String orderLimit) {
		return queryMsgs(isGroup, where, args, orderLimit);
	}

	List<YuntxNoticeMsg> findNotices(String where, String[] args) {
		return queryNotices(where, args);
	}

	int unreadCount(String sessionid, boolean isGroup, int privatemsg) {
		return unreadOf(sessionid, isGroup, privatemsg);
	}

	String mineAccount() {
		return mine();
	}

	static String privateClause(int isPrivate) {
		return privateWhere(isPrivate);
	}
}
