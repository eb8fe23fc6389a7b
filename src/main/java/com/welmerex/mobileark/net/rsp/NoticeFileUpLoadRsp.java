/*
 * Reads the upload index from the response to message 1047. When type is "checkindex", it also
 * counts result codes "0" and "1" as success.
 */
package com.welmerex.mobileark.net.rsp;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;

/**
 * 上传通知文件返回的索引号
 *
 */
public class NoticeFileUpLoadRsp extends BaseJsonResponseMsg {

	public NoticeFileUpLoadRsp() {
		setMsgno(1047);
	}

	public String type;

	public void setType(String type) {
		this.type = type;
	}

	public String upLoadIndex = "0";

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		// A missing "index" keeps the default "0".
		if (StringUtils.isNotEmpty(strResult)) {
			try {
				if (jso != null)
					upLoadIndex = jso.getString("index");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean isOK() {
		// type must be set before isOK is called; any other type falls back to the parent's rule.
		if ("checkindex".equals(type)) {
			if (StringUtils.isNotEmpty(resultcode))
				return "1".equals(resultcode) || "0".equals(resultcode);
			else
				return false;
		}
		return super.isOK();
	}

	/* 上传后返回的索引号 */
	public String getUpLoadIndex() {
		return upLoadIndex;
	}
}
