package com.welmerex.im.mplusnet;

import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import org.apache.http.HttpResponse;
import org.json.JSONException;

/**
 * Reply to SavecCloudFilesReq (cmd SAVECLOUDFILES): whether the documents were saved to the cloud
 * disk.
 */
public class SaveCloudFilesResp extends BaseJsonResponseMsg {
	private String resultcode = "";
	private String resultmessage = "";

	/**
	 * Message number 1075 ties this response to the save-cloud-files reply.
	 */
	public SaveCloudFilesResp() {
		super();
		setMsgno(1075);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		// Both fields stay "" when the reply is not OK or a key is missing or null.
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
