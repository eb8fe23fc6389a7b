/*
 * A response type that only sets its message number; all parsing is inherited.
 */
package com.welmerex.mobileark.net.rsp.more;

import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

/**
 * 解除本机绑定的响应（消息号 1021）
 */
public class HandsetUnbindingRsp extends BaseJsonResponseMsg {

	public HandsetUnbindingRsp() {
		setMsgno(1021);
	}
}
