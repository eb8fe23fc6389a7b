package com.welmerex.mobiark.http.event;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

/**
 * Uploads one saved log file of the user action analytics (command UAAUPLOAD); the body is the
 * file's JSON (clientinfo, normallog, customlog, errorinfo).
 */
public class UAAUploadEvent extends BaseRequest {

	private final JSONObject uploadInfo;

	public UAAUploadEvent(String url, JSONObject uploadInfo) {
		super(url);
		this.uploadInfo = uploadInfo;
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		headList.add(new BasicHeader(PROPERTY_CMD, "UAAUPLOAD"));
		return headList;
	}

	@Override
	public String getHttpReqBody() {
		return uploadInfo.toString();
	}
}
