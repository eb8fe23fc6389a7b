package com.welmerex.im.friends;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mos.connect.Constants;
import com.welmerex.mos.contact.enterprise.FriendHelper;
import com.welmerex.mos.contact.response.FriendtypeHandleResponse.TypeInfo;
import com.welmerex.mos.contact.response.GetMyFriendResponse.FriendInfo;
import com.welmerex.mplus.R;
import com.welmerex.util.Utils;
import com.welmerex.util.YuntxImUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Friends and friend groups of the IM user, kept on the server by FriendHelper. Results of the
 * screen requests reach the handler given, with FriendHelper's codes: 1093/1094 for friend
 * groups, 1099/1100 for deleting a friend, 1101/1102 for answering a friend request.
 */
public class ImFriendsManger {

	/** Session of the friend events (requests, answers) in the recent list. */
	public static final String FRIEND_SESSIONID = "woshihaoyouxinxi";

	private static ImFriendsManger instance;

	private ImFriendsManger(Context context) {
		// FriendHelper's static methods read the context given to its constructor.
		new FriendHelper(context.getApplicationContext());
	}

	public static synchronized ImFriendsManger getInstance(Context context) {
		if (instance == null) {
			instance = new ImFriendsManger(context);
		}
		return instance;
	}

	/** account@ecid of the logged-in user, in lower case, as the friend requests name it. */
	private static String myUsername() {
		return Global.getInstance().getPersonInfo().getAccount().toLowerCase() + "@"
				+ Global.getInstance().getSettinfo().getEcid().toLowerCase();
	}

	/**
	 * Fetches the friend groups and the friends again (a friend event arrived); when both are in,
	 * the friend lists on screen are refreshed.
	 */
	public void getFriendAndFriendgroup() {
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == Constants.GET_FRIENDTYPE_OK || msg.what == Constants.GET_FRIENDTYPE_ERROR) {
					FriendHelper.getMyFriends(this, myUsername(), "0");
				} else if (msg.what == Constants.GET_MYFRIEND_OK) {
					YuntxImUtil.refreshMyFriendPad();
				}
			}
		};
		FriendHelper.getFriendType(handler, myUsername(), 0);
	}

	/** Creates a friend group named typename. */
	public void addGroup(Handler handler, String typename) {
		TypeInfo info = new TypeInfo();
		info.typename = typename;
		FriendHelper.handleFriendType(handler, myUsername(), info, "1");
	}

	/** Deletes a friend group; its friends move to the default group. */
	public void delGroup(Handler handler, String typeid, String typename) {
		TypeInfo info = new TypeInfo();
		info.typeid = typeid;
		info.typename = typename;
		FriendHelper.handleFriendType(handler, myUsername(), info, "3");
	}

	/** Rejects the friend request of username (flag "3"), with the message reqmsg. */
	public void rejectFriend(Handler handler, String username, String friendid, String reqmsg) {
		FriendHelper.accorRejectFriend(handler, myUsername(), username, friendid, null, reqmsg, "3");
	}

	/** Removes the friend username (flag "2"), here too (its friendid). */
	public void deletFriend(Handler handler, String username, String imaccount) {
		FriendInfo friend = FriendHelper.queryIMFriendInfo(username);
		FriendHelper.addorDelFriend(handler, myUsername(), username, friend == null ? null : friend.friendid, null, "2",
				"", imaccount);
	}

	/**
	 * The peer of msg rejected a friend request: the pending requests of that IM account are
	 * marked rejected (isdeal "3").
	 */
	public void rejectFriendChangedb(YuntxBaseMsg msg) {
		if (msg == null) {
			return;
		}
		List<FriendInfo> undeal = FriendHelper.queryIMUndealFriendInfos();
		if (undeal == null) {
			return;
		}
		List<FriendInfo> changed = new ArrayList<FriendInfo>();
		for (FriendInfo info : undeal) {
			if (msg.getFrom() != null && msg.getFrom().equals(info.reqimaccount)) {
				info.isdeal = "3";
				changed.add(info);
			}
		}
		if (!changed.isEmpty()) {
			FriendHelper.updateIMUndealFriendInfo(changed);
		}
	}

	/**
	 * A copy of a friend event message as it shows in the recent list: in the friend session,
	 * named "new friends", with body type 11.
	 */
	public YuntxBaseMsg changeImfriendToYuntxbaseMsg(YuntxBaseMsg msg) {
		YuntxBaseMsg copy = new YuntxBaseMsg();
		copy.setMessageid(msg.getMessageid());
		copy.setFhimLocReqId(msg.getFhimLocReqId());
		copy.setFrom(msg.getFrom());
		copy.setTo(msg.getTo());
		copy.setSendername(msg.getSendername());
		copy.setText(msg.getText());
		copy.setTimestamp(msg.getTimestamp());
		copy.setUserdata(msg.getUserdata());
		copy.setIsread(msg.getIsread());
		copy.setMessagestate(msg.getMessagestate());
		copy.setPrivatemsg(msg.getPrivatemsg());
		copy.setSessionid(FRIEND_SESSIONID);
		copy.setGroup(true);
		copy.setSessionname(Utils.getString(R.string.im_message_newfriend));
		copy.setMessagebodytype(11);
		return copy;
	}
}
