/*
 * A response type that only sets its message number; all parsing is inherited.
 */
package com.welmerex.mobileark.net.rsp.more;

import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

/**
 * 注销登录的响应（消息号 1013）
 */
public class LogoutRsp extends BaseJsonResponseMsg {

	public LogoutRsp() {
		setMsgno(1013);
	}
}
