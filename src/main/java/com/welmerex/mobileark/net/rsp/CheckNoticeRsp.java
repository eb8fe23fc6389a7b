/*
 * Response that carries back the notice and timestamp of its request, alongside the inherited
 * parsing.
 */
package com.welmerex.mobileark.net.rsp;

import com.welmerex.mobileark.net.obj.NotifyEventInfo;

/**
 * 把公告标为已读的响应（消息号 1072）。notice 为所读的公告（为 null 时表示按时间戳全部已读），
 * timestamp 为请求所带的时间戳。
 */
public class CheckNoticeRsp extends BaseJsonResponseMsg {

	private NotifyEventInfo noticeInfo;
	private String timestamp;

	/**
	 * The caller passes the request's values, so whoever handles the response can tell which
	 * mark-read call it answers.
	 */
	public CheckNoticeRsp(NotifyEventInfo noticeInfo, String timestamp) {
		this.noticeInfo = noticeInfo;
		this.timestamp = timestamp;
		setMsgno(1072);
	}

	public NotifyEventInfo getNoticeInfo() {
		return noticeInfo;
	}

	public String getTimestamp() {
		return timestamp;
	}
}
