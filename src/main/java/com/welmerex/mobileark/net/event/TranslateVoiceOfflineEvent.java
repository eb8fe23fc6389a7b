/*
 * Sends a JSON body that points to an uploaded file by fileUrl, together with noid, fileType,
 * opid, sysid and version. Every field is read at build time, and no headers are sent.
 */
package com.welmerex.mobileark.net.event;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class TranslateVoiceOfflineEvent extends BaseRequest {
	public String noid;

	public String fileType;

	public String fileUrl;

	public String opid;

	public String sysid;

	public String v;

	// 初始化参数
	public TranslateVoiceOfflineEvent() {
		// Only fileType and v get defaults. noid, opid, sysid and fileUrl stay null until
		// assigned, and org.json drops null values, so unset ones are absent from the body.
		super(36896);
		fileType = "YP";
		v = "1.0";
	}

	public void setFileUrl(String url) {
		fileUrl = url;
	}
	
	@Override
	public ArrayList<Header> getHttpReqHead() {
		// Replaces headList with an empty list and skips the base call, so no base headers are
		// sent.
		headList =  new ArrayList<Header>();
		return headList;
	}
	
	@Override
	public String getHttpReqBody() {
		// This local object shadows the inherited json. Each put has its own catch, so one failure
		// keeps the other keys.
		JSONObject json = new JSONObject();
		try {
			json.put("noid", noid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			json.put("fileType", fileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			json.put("fileUrl", fileUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			json.put("opid", opid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			json.put("sysid", sysid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			json.put("V", v);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
