/*
 * Builds the GETNOTICELIST request, sending a timestamp, needcheck "1" and version "3.0", with a
 * sessionid cookie when a session id exists.
 */
package com.welmerex.mobileark.net.event;

import com.welmerex.mobileark.model.GlobalSet;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class GetNoticeListEvent extends BaseRequest {
	/**
	 * Starts at "0" until setTimeStamp changes it. The value is sent as given, so passing null
	 * drops the key.
	 */
	private String timestamp = "0";

	public GetNoticeListEvent() {
		super(12354);
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		
		headList.add(new BasicHeader("cmd", "GETNOTICELIST"));
		String sessionid = GlobalSet.getSESSIONID();
		// A null or empty session id adds no Cookie header.
		if (StringUtils.isNotEmpty(sessionid)) {
			headList.add(new BasicHeader("Cookie", "sessionid=" + sessionid));
		}
		return headList;
	}

	@Override
	public String getHttpReqBody() {
		super.getHttpReqBody();
		
		StringBuffer sbbody = new StringBuffer();
		
		try {
			json.put("version", "3.0");
			
			json.put("timestamp", timestamp);
			json.put("needcheck", "1");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		sbbody.append(json.toString());
		
		return sbbody.toString();
	}
	
	public void setTimeStamp(String timestamp){
		this.timestamp = timestamp;
	}
}
