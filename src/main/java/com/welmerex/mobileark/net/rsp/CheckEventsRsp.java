/*
 * A response type that only sets its message number; all parsing is inherited.
 */
package com.welmerex.mobileark.net.rsp;

/**
 * 把所有提醒事件标为已读的响应（消息号 262162）
 */
public class CheckEventsRsp extends BaseJsonResponseMsg {

	public CheckEventsRsp() {
		setMsgno(262162);
	}
}
