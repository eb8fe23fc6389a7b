/*
 * Turns an OK location-report reply into a LocationPolicy, presetting the immediate-location flag
 * to "0" and reading the remaining fields as strings.
 */
package com.welmerex.mobileark.net.rsp.more;

import com.welmerex.mobileark.net.obj.LocationPolicy;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import org.apache.http.HttpResponse;

public class LocationReportRsp extends BaseJsonResponseMsg {
	/**
	 * Stays null for a reply that is not OK; for an OK reply it exists even if some fields failed
	 * to parse.
	 */
	public LocationPolicy mLocationPolicy;
	public LocationReportRsp() {
		super();
		this.setMsgno(1033);
	}
	
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		if(isOK()) {
			try {
				mLocationPolicy = new LocationPolicy();
				mLocationPolicy.mImmediatelyLocation = "0";
				// get throws on a missing key and the cast throws on a non-string value; either
				// one ends parsing here, leaving this and every later field unset.
				mLocationPolicy.mLocationFlag = (String) jso.get("locationflag");
				mLocationPolicy.mLocationStart = (String) jso.get("locationstart");
				mLocationPolicy.mLocationDate = (String) jso.get("locationdate");
				mLocationPolicy.mFrequency = (String) jso.get("frequency");
				mLocationPolicy.mLocationEnd = (String) jso.get("locationend");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isOK() {
		return "0".equals(resultcode);
	}

	public String getResultMessage() {
		return resultmessage;
	}
}
