/*
 * Reads the upload index from a log-file upload reply, keeping "0" if the body is empty, no JSON
 * object was parsed, or index is missing.
 */
package com.welmerex.mobileark.net.rsp.more;

import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;

public class LogFileUpLoadRsp extends BaseJsonResponseMsg {

	public String upLoadIndex = "0";

	public LogFileUpLoadRsp() {
		super();
		this.setMsgno(1038);
	}
	
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		// Only a non-empty body is needed; the result code is not checked, so the index is read
		// from failed replies too.
		if (StringUtils.isNotEmpty(strResult)) {
			try {
				if(jso != null){
					upLoadIndex = jso.getString("index");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public String getUpLoadIndex() {
		return upLoadIndex;
	}
}
