/*
 * Holds the response to message 1048. init adds nothing to the parent's parsing, so upLoadIndex
 * stays "0" unless assigned through its public field.
 */
package com.welmerex.mobileark.net.rsp;

import org.apache.http.HttpResponse;

/**
 * 创建通知的返回
 * 
 */
public class NoticeCreateRsp extends BaseJsonResponseMsg {

	public NoticeCreateRsp() {
		setMsgno(1048);
	}

	public String type;

	public void setType(String type) {
		this.type = type;
	}

	public String upLoadIndex = "0";

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
	}

	public String getUpLoadIndex() {
		return upLoadIndex;
	}
}
