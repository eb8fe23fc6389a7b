/*
 * Builds the user-info request: the base constructor gets a fixed code, getHttpReqHead appends a
 * cmd header of GETUSERINFO, and getHttpReqBody adds version 3.0 to the inherited json object and
 * returns it as text.
 */
package com.welmerex.mobileark.net.event.more;

import com.welmerex.mobileark.net.event.BaseRequest;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * 获取用户信息
 * 
 */
public class GetUserInfoEvent extends BaseRequest{

	public GetUserInfoEvent() {
		super(197124);
	}

	@Override
	public String getHttpReqBody() {
		super.getHttpReqBody();
		StringBuffer buf = new StringBuffer();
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
		// The header is appended to the list the base call returns through headList, so the base
		// entries come first.
		headList.add(new BasicHeader("cmd", "GETUSERINFO"));
		return headList;
	}
}
