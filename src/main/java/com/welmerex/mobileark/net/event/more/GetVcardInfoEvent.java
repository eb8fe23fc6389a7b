/*
 * Builds the vcard-info request: the base constructor gets a fixed code, the header list gains a
 * cmd of GETVCARDINFO, and the body is the inherited json object carrying version 3.0.
 */
package com.welmerex.mobileark.net.event.more;

import com.welmerex.mobileark.net.event.BaseRequest;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * 获取用户详细信息
 * 
 */
public class GetVcardInfoEvent extends BaseRequest {

	public GetVcardInfoEvent() {
		super(197125);
	}

	@Override
	public String getHttpReqBody() {
		// The base method is called for its effect on the inherited json before the version key is
		// added.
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
		headList.add(new BasicHeader("cmd", "GETVCARDINFO"));
		return headList;
	}

}
