/*
 * Parses the server reply to the save-IM-files request, reading resultcode and resultmessage from
 * the inherited jso object once init has run.
 */
package com.welmerex.im.mplusnet;

import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import org.apache.http.HttpResponse;
import org.json.JSONException;

public class SaveImFilesResp extends BaseJsonResponseMsg{
	private String resultcode = "";
	private String resultmessage = "";
	
	public SaveImFilesResp(){
		super();
		setMsgno(1074);
	}
	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		// Fields are read only when the base response reports OK; absent or null keys leave them
		// as empty strings.
		if (isOK()) {
			try {
				if (!jso.isNull("resultmessage")) {
					resultmessage = jso.getString("resultmessage");
				}
				if (!jso.isNull("resultcode")) {
					resultcode = jso.getString("resultcode");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public String getResultcode() {
		return resultcode;
	}
	@Override
	public String getResultmessage() {
		return resultmessage;
	}
	
	
	
}
