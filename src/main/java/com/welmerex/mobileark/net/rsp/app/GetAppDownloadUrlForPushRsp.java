/*
 * Same parsing as GetAppDownloadUrlRsp; super() runs first, so the number set here replaces the
 * parent's 1028.
 */
package com.welmerex.mobileark.net.rsp.app;

/**
 * 推送安装应用时获取下载地址的响应（消息号 1035），内容同 GetAppDownloadUrlRsp
 */
public class GetAppDownloadUrlForPushRsp extends GetAppDownloadUrlRsp {

	public GetAppDownloadUrlForPushRsp() {
		super();
		setMsgno(1035);
	}
}
