package com.welmerex.im.imgroup;

import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mplus.R;
import com.welmerex.util.IMUtil;
import com.welmerex.util.Utils;

/**
 * The local tip messages of chats. The group member change texts are GroupChangedDescribe's;
 * this adds the tip that opens a private chat.
 */
public class YuntxGroupNoticeHelper extends GroupChangedDescribe {

	/**
	 * A private chat with account that has no messages yet starts with a tip (type 10) saying
	 * its messages are destroyed once read.
	 */
	public static void addPrivateChatTip(String account) {
		YuntxMsgManger store = YuntxMsgManger.getInstance(Global.getInstance().getContext());
		if (!store.getPerSionMessageList(account, 0, 1, 1).isEmpty()) {
			return;
		}
		YuntxBaseMsg tip = new YuntxBaseMsg();
		tip.setMessageid("private_tip_" + System.currentTimeMillis());
		tip.setSessionid(account);
		tip.setFrom(IMUtil.getMineLoginName());
		tip.setTo(account);
		tip.setMessagebodytype(10);
		tip.setTimestamp(System.currentTimeMillis());
		tip.setText(Utils.getString(R.string.im_privatemsg_tip));
		tip.setPrivatemsg(1);
		tip.setIsread(1);
		store.saveYuntxPersionMsg(tip, 0, null);
	}
}
