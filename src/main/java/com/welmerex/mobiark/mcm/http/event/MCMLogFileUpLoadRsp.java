/*
 * Parses an upload reply under message number 1038, keeping the server's "index" value when isOK
 * holds.
 */
package com.welmerex.mobiark.mcm.http.event;

import com.welmerex.mobileark.common.http.BaseJsonResponseMsg;

import org.apache.http.HttpResponse;

public class MCMLogFileUpLoadRsp extends BaseJsonResponseMsg {
	public MCMLogFileUpLoadRsp() {
		setMsgno(1038);
	}

	public String upLoadIndex;

	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		if (isOK()) {
			try {
				// Stays null when the reply fails or lacks an index, because getString throws and
				// the error is caught.
				upLoadIndex = jso.getString("index");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public String getUpLoadIndex() {
		return upLoadIndex;
	}
}
