/*
 * Builds the device-info request: the constructor hands a fixed code to the base request,
 * getHttpReqHead adds a cmd header of GETDEVICEINFO, and getHttpReqBody adds version and the
 * isupdatenow flag to the inherited json object and returns it serialized. A call to
 * setIsupdatenow only affects bodies built after it.
 */
package com.welmerex.mobileark.net.event.more;

import com.welmerex.mobileark.net.event.BaseRequest;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class GetDeviceInfoEvent extends BaseRequest{
	/**
	 * Sent as the string "0" unless setIsupdatenow replaces it; the field is read each time the
	 * body is built.
	 */
	private String isupdatenow="0" ;
	public GetDeviceInfoEvent() {
		super(12324);
	}

	@Override
	public String getHttpReqBody() {
		super.getHttpReqBody();
		// The buffer only wraps json.toString(), so the result equals the serialized json object.
		StringBuffer buf = new StringBuffer();
		try {
			json.put("version", "3.0");
			json.put("isupdatenow", isupdatenow);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		buf.append(json.toString());
		return buf.toString();
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "GETDEVICEINFO"));
		return headList;
	}
	
	public void setIsupdatenow(String isupdatenow) {
		this.isupdatenow = isupdatenow;
	}

}
