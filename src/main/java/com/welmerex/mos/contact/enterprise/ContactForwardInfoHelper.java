package com.welmerex.mos.contact.enterprise;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxNoticeMsg;
import com.welmerex.mobileark.manager.OrgLinearChildBean;
import com.welmerex.mobileark.sharestore.ThreadManager;
import com.welmerex.pushsdk.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The recent conversations offered as forward / new-chat targets.
 */
public class ContactForwardInfoHelper {

	/** what of the reply: the list of conversations, or none to offer. */
	public static final int CHAT_FORWARD_OK = 1111;
	public static final int CHAT_FORWARD_NONE = 1112;

	/** Body types of the recent list that are no person or group chats (reminders, notices, channels). */
	private static final int[] NOT_CHAT_TYPES = { 12, 14, 18, 19, 20 };

	private static ContactForwardInfoHelper instance;

	private final Context mContext;

	private ContactForwardInfoHelper(Context context) {
		this.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized ContactForwardInfoHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ContactForwardInfoHelper(context);
		}
		return instance;
	}

	/**
	 * Reads the recent conversations off the calling thread and sends them to handler: what 1111
	 * with a List of OrgLinearChildBean (type "3" for a group, "2" for a person, contactid the
	 * session id, displayname the session name, im_account the person's IM account), or what 1112
	 * when there is none or they cannot be read.
	 */
	public void getChatForwardInfo(final Handler handler) {
		ThreadManager.executeOnNetWorkThread(new Runnable() {
			@Override
			public void run() {
				List<OrgLinearChildBean> result = new ArrayList<OrgLinearChildBean>();
				try {
					List<YuntxNoticeMsg> sessions = YuntxMsgManger.getInstance(mContext).getSessionNoticeList();
					if (sessions != null) {
						for (YuntxNoticeMsg session : sessions) {
							if (!isChat(session) || TextUtils.isEmpty(session.getSessionid())) {
								continue;
							}
							boolean group = session.getIsgroup() == 1;
							OrgLinearChildBean item = new OrgLinearChildBean(group ? "3" : "2", null,
									session.getSessionid(), session.getSessionname(), "", "");
							if (!group) {
								item.im_account = session.getSessionid();
								item.activeuser = true;
							}
							result.add(item);
						}
					}
				} catch (Exception e) {
					Log.e("ContactForwardInfoHelper.getChatForwardInfo(): " + e.getMessage());
					result.clear();
				}
				Message msg = Message.obtain();
				if (result.isEmpty()) {
					msg.what = CHAT_FORWARD_NONE;
				} else {
					msg.what = CHAT_FORWARD_OK;
					msg.obj = result;
				}
				handler.sendMessage(msg);
			}
		});
	}

	private static boolean isChat(YuntxNoticeMsg session) {
		for (int type : NOT_CHAT_TYPES) {
			if (session.getMessagebodytype() == type) {
				return false;
			}
		}
		return true;
	}
}
