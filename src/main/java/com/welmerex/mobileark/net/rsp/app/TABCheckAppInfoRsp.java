/*
 * Adds two caller-set fields to CheckAppInfoRsp; the constructor only calls super, so the parent's
 * message number is kept.
 */
package com.welmerex.mobileark.net.rsp.app;

import com.welmerex.mobileark.net.obj.AppDataInfo;

/**
 * 底部页签打开第三方应用时检查应用信息的响应（消息号 1010）：带上所打开的应用和它是否已安装
 */
public class TABCheckAppInfoRsp extends CheckAppInfoRsp {

	/** 要打开的应用（已安装时为本地记录） */
	public AppDataInfo currentDataInfo;
	/** 本地是否已安装 */
	public boolean isInstalled;

	public TABCheckAppInfoRsp() {
		super();
	}
}
