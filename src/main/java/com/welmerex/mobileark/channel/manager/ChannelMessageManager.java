/*
 * Handles channel notices arriving as IM system messages. It collects the channel codes they name,
 * asks the channel gateway through LightHttpClient for new content, and passes each non-empty
 * answer to onContents. onContents stores the batch in ChannelDB and then updates one message-list
 * entry for every channel in the batch. refresh sends the same request with no channel code. The
 * list only receives its broadcast after a successful non-empty reply.
 */
package com.welmerex.mobileark.channel.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.iminfo.YuntxNoticeMsg;
import com.welmerex.mobileark.channel.db.ChannelDB;
import com.welmerex.mobileark.channel.http.GetContentEvent;
import com.welmerex.mobileark.channel.http.GetContentListRsp;
import com.welmerex.mobileark.channel.object.ContentInfo;
import com.welmerex.mobileark.net.LightHttpClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 频道（订阅号）消息：IM 系统消息的 userdata 为 {"sysnotice":{"channel":频道编号,
 * "channelname":频道名,...}}。收到后从频道网关取该频道的新内容，存入 ChannelDB，并在消息列表中
 * 更新该频道一项（消息类型 19，会话编号即频道编号，文字为最新内容的标题），再广播
 * "com.fh.arkallmessage_action" 让消息列表刷新。
 */
public class ChannelMessageManager {

	/** 消息列表中频道项的消息类型 */
	public static final int BODYTYPE_CHANNEL = 19;
	/**
	 * Broadcast once per processed reply so that the message list reloads.
	 */
	public static final String ACTION_REFRESH = "com.fh.arkallmessage_action";

	private static ChannelMessageManager mInstance;
	private final Context mContext;

	private ChannelMessageManager(Context context) {
		// Keeps the application context so the singleton does not hold an activity.
		this.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * 只保留第一次调用的 context
	 */
	public static synchronized ChannelMessageManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ChannelMessageManager(context);
		}
		return mInstance;
	}

	/**
	 * 处理新到的频道消息；不是频道通知的消息跳过
	 */
	public void onNewMessage(List<YuntxBaseMsg> yuntxBaseMsgList) {
		// Removes duplicate channels so each one is fetched once, in first-seen order. When the
		// same channel appears twice, the name from the later message wins.
		LinkedHashMap<String, String> channels = new LinkedHashMap<String, String>();
		if (yuntxBaseMsgList == null) {
			return;
		}
		for (YuntxBaseMsg msg : yuntxBaseMsgList) {
			try {
				// Userdata that is not a JSON object throws, and that message is skipped by the
				// catch below.
				JSONObject sysnotice = new JSONObject(msg.getUserdata()).optJSONObject("sysnotice");
				if (sysnotice == null) {
					continue;
				}
				String channel = sysnotice.optString("channel");
				if (TextUtils.isEmpty(channel)) {
					continue;
				}
				channels.put(channel, sysnotice.optString("channelname"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (String code : channels.keySet()) {
			fetchContents(code, channels.get(code));
		}
	}

	/**
	 * 取所有频道在上次同步之后的内容
	 */
	public void refresh() {
		// With no channel code, channelName is also null, so list names come from the existing
		// entry or the code itself.
		fetchContents(null, null);
	}

	private void fetchContents(final String channelCode, final String channelName) {
		GetContentEvent req = new GetContentEvent();
		req.setChannelCode(channelCode);
		final GetContentListRsp rsp = new GetContentListRsp();
		new LightHttpClient().sendHttpMsg(req, rsp, new LightHttpClient.HttpClientListener() {
			@Override
			public void onReceiveRsp(boolean success) {
				// A failed, rejected or empty reply stores nothing and sends no broadcast.
				if (success && rsp.isOK() && rsp.getList() != null && rsp.getList().size() > 0) {
					onContents(rsp.getList(), channelCode, channelName);
				}
			}
		});
	}

	private void onContents(ArrayList<ContentInfo> list, String channelCode, String channelName) {
		ChannelDB.getInstance().insertContents(list);
		// The last item per channel wins, which is the same item ChannelDB flags as latest.
		LinkedHashMap<String, ContentInfo> latest = new LinkedHashMap<String, ContentInfo>();
		for (ContentInfo info : list) {
			if (!TextUtils.isEmpty(info.channelCode)) {
				latest.put(info.channelCode, info);
			}
		}
		for (ContentInfo info : latest.values()) {
			YuntxMsgManger manger = YuntxMsgManger.getInstance(mContext);
			// The existing entry supplies the session name and sender when it exists.
			YuntxNoticeMsg old = manger.getSessionNoticeById(info.channelCode, 0);
			YuntxNoticeMsg notice = new YuntxNoticeMsg();
			notice.setSessionid(info.channelCode);
			notice.setMessageid(info.channelCode);
			// The name comes from the notice when the channel is the one requested, otherwise from
			// the existing entry, otherwise from the code. Under refresh(), a channel with no
			// earlier entry is shown by its code.
			String name = info.channelCode.equals(channelCode) && !TextUtils.isEmpty(channelName) ? channelName
					: (old != null && !TextUtils.isEmpty(old.getSessionname()) ? old.getSessionname() : info.channelCode);
			notice.setSessionname(name);
			if (old != null) {
				notice.setSendername(old.getSendername());
			}
			notice.setMessagebodytype(BODYTYPE_CHANNEL);
			notice.setText(info.mTitle);
			long now = System.currentTimeMillis();
			// Uses the local arrival time, not the content's publish time.
			notice.setOrdertime(now);
			notice.setTimestamp(now);
			manger.updateNoticeMessage(notice, false, 0, null, 0);
		}
		Intent intent = new Intent(ACTION_REFRESH);
		mContext.sendBroadcast(intent);
	}
}
