package com.welmerex.mobiark.http.event;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * A request of the SDK's HTTP layer: a POST of getHttpReqBody() to getUrl() with the headers of
 * getHttpReqHead() (the command in "cmd").
 */
public abstract class BaseRequest {

	protected static final String PROPERTY_CMD = "cmd";

	protected String url;
	protected ArrayList<Header> headList = new ArrayList<Header>();

	protected BaseRequest(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public ArrayList<Header> getHttpReqHead() {
		headList.clear();
		headList.add(new BasicHeader("User-Agent", "GAEA-Client"));
		headList.add(new BasicHeader("Content-Type", "application/json;charset=UTF-8"));
		return headList;
	}

	public abstract String getHttpReqBody();
}
