/*
 * Builds the CHECKNOTICE request. Callers fill the public noticeId and timestamp fields, and each
 * is written to the body only when it is non-null.
 */
package com.welmerex.mobileark.net.event;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class CheckNoticeReq extends BaseRequest {
	public String noticeId;
	public String timestamp;

	public CheckNoticeReq() {
		super(12361);
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		
		headList.add(new BasicHeader("cmd", "CHECKNOTICE"));
		
		return headList;
	}

	@Override
	public String getHttpReqBody() {
		super.getHttpReqBody();
		
		StringBuffer sbbody = new StringBuffer();
		
		try {
			// With both fields null, the body holds no notice keys, only whatever the base call
			// put into json.
			if (noticeId!=null) {
				json.put("noticeuuid", noticeId);
			}
			
			if (timestamp!=null) {
				json.put("timestamp", timestamp);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		sbbody.append(json.toString());
		
		return sbbody.toString();
	}
}
