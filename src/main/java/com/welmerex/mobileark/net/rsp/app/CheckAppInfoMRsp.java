/*
 * Same parsing as CheckAppInfoRsp; super() runs first, so the number set here replaces the
 * parent's.
 */
package com.welmerex.mobileark.net.rsp.app;

/**
 * 模块调起应用时检查应用信息的响应（消息号 196624），内容同 CheckAppInfoRsp
 */
public class CheckAppInfoMRsp extends CheckAppInfoRsp {

	public CheckAppInfoMRsp() {
		super();
		setMsgno(196624);
	}
}
