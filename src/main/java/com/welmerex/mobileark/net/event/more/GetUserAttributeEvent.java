/*
 * Builds the user-attribute request: the base constructor gets a fixed code, the header list gains
 * a cmd of GETUSERATTRIBUTE, and the body is the inherited json object with a version key added.
 */
package com.welmerex.mobileark.net.event.more;

import com.welmerex.mobileark.net.event.BaseRequest;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class GetUserAttributeEvent extends BaseRequest{

	public GetUserAttributeEvent() {
		super(36871);
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "GETUSERATTRIBUTE" ));
		return headList;
	}

	@Override
	public String getHttpReqBody() {
		// The base method runs first; its return value is discarded and only the inherited json
		// object is used.
		super.getHttpReqBody();
		StringBuffer buf = new StringBuffer();
		try {
			// This request sends version 4.0, while the other requests in this package send 3.0.
			json.put("version", "4.0" );
		} catch (JSONException e) {
			e.printStackTrace();
		}
		buf.append(json.toString());
		return buf.toString();
	}


	
}
