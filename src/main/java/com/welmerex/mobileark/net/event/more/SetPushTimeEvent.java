/*
 * Builds the push-time request: callers fill the public starttime, endtime and workdays fields
 * before the body is built, the header list gains a cmd of SETPUSHTIME, and the body carries
 * version 3.0 with the three fields.
 */
package com.welmerex.mobileark.net.event.more;

import com.welmerex.mobileark.net.event.BaseRequest;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * 设置推送时间段
 * 
 */
public class SetPushTimeEvent  extends BaseRequest{
	
	public String starttime;
	public String endtime;
	public String workdays;
	
	public SetPushTimeEvent(){
		super(12323);
		// Fields start as empty strings rather than null, so all three keys are present in the
		// body even when the caller sets none.
		starttime ="";
		endtime ="";
		workdays ="";
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "SETPUSHTIME" ));
		return headList;
	}

	@Override
	public String getHttpReqBody() {
		super.getHttpReqBody();
		StringBuffer buf = new StringBuffer();
		try {
			json.put("version", "3.0" );
			// The strings are sent as given; no format or range check is made here.
			json.put("starttime", starttime);
			json.put("endtime", endtime);
			json.put("workdays", workdays);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		buf.append(json.toString());
		return buf.toString();
	}

}
