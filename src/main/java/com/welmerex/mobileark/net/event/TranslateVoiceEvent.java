/*
 * Sends a voice recording as Base64 text in a JSON body, with a fixed sysid, format "amr" and the
 * version v. No headers are sent.
 */
package com.welmerex.mobileark.net.event;

import com.welmerex.util.FileUtils;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class TranslateVoiceEvent extends BaseRequest {
	public String noid;
	public String sysid;
	public String v = "1.0";
	public String voice;
	public String format;

	public TranslateVoiceEvent() {
		super(36889);
	}

	public void setVoice(String path) {
		// The file is read and encoded at set time, so later changes to the file are not picked
		// up. This must be called before getHttpReqBody.
		voice = FileUtils.fileToBase64(path);
	}
	
	@Override
	public ArrayList<Header> getHttpReqHead() {
		// A new empty list replaces headList without calling the base, so no base headers are
		// included.
		headList =  new ArrayList<Header>();
		return headList;
	}
	
	@Override
	public String getHttpReqBody() {
		// This local object shadows the inherited json. The noid, sysid and format fields are
		// never read; fixed values are sent instead.
		JSONObject json = new JSONObject();
		try {
			json.put("voice", voice);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			json.put("sysid", "JFZC");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			json.put("format", "amr");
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
