/*
 * Builds the handset-unbinding request: the base constructor gets a fixed code, getHttpReqHead
 * appends a cmd of UNBINDING, and getHttpReqBody serializes the inherited json with version 3.0
 * added.
 */
package com.welmerex.mobileark.net.event.more;

import com.welmerex.mobileark.net.event.BaseRequest;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * 手机解绑
 * 
 */
public class HandsetUnbindingEvent extends BaseRequest {

	public int command_;

	public String version;

	public HandsetUnbindingEvent() {
		super(12326);
	}


	@Override
	public String getHttpReqBody() {
		super.getHttpReqBody();
		StringBuffer buf = new StringBuffer();
		try {
			// The body sends the literal 3.0, not the version field declared above.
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
		// The cmd value is UNBINDING, which differs from the class name.
		headList.add(new BasicHeader("cmd", "UNBINDING"));
		return headList;
	}
}
