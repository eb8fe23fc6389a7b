package com.welmerex.rtc.service.store.dataobj;

/**
 * One dialog of the IM store's recent list.
 */
public class RecentDialog {

	// DialogKey.toString() of the dialog
	public String key;

	public boolean isGroup;

	// 单聊对方号码
	public int peerId;

	public long groupId;

	public long lastMsgId;

	// 最后一条消息时间，毫秒
	public long lastTime;

	public int unreadCount;
}
