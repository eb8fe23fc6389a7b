/*
 * Builds the disturb-details request: a fixed code goes to the base constructor, the header list
 * gains a cmd of GETDISTURBDETAILS, and the body is the inherited json object with version 3.0
 * added after the base body method runs.
 */
package com.welmerex.mobileark.net.event.more;

import com.welmerex.mobileark.net.event.BaseRequest;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * 防打扰 请求
 * 
 */
public class GetDisturbDetailsReq extends BaseRequest {

	public GetDisturbDetailsReq() {
		super(36884);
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
		headList.add(new BasicHeader("cmd", "GETDISTURBDETAILS"));
		return headList;
	}

}
