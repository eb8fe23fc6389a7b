/*
 * Builds the logout request: a fixed code goes to the base constructor, the header list gains a
 * cmd of LOGOUT, and the body is a single-key JSON object holding version 3.0.
 */
package com.welmerex.mobileark.net.event.more;

import com.welmerex.mobileark.net.event.BaseRequest;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class LogoutReqEvent extends BaseRequest {

	public int command_;

	public String appid_;

	public LogoutReqEvent() {
		super(12327);
	}

	@Override
	public String getHttpReqBody() {
		StringBuffer buf = new StringBuffer();
		// A new local JSONObject shadows the inherited json, and the base body method is not
		// called, so the body holds only the version key.
		JSONObject json = new JSONObject();
		try {
			json.put("version", "3.0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		buf.append(json.toString());
		return buf.toString();
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "LOGOUT"));
		return headList;
	}
}
