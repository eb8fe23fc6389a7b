/*
 * Builds the SAVECLOUDFILES request, which sends document ids plus an app id and app name;
 * getHttpReqBody serializes them into the inherited json object as version 3.0.
 */
package com.welmerex.im.mplusnet;

import com.welmerex.mobileark.net.event.BaseRequest;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;

public class SavecCloudFilesReq extends BaseRequest{
	private String[] strId;
	private String appId;
	private String appName;
	public SavecCloudFilesReq(String[] strId, String appId, String appName) {
		super(16400);
		this.strId = strId;
		this.appId = appId;
		this.appName = appName;
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd",
				"SAVECLOUDFILES"));
		return headList;
	}

	@Override
	public String getHttpReqBody() {
		super.getHttpReqBody();
		StringBuffer body = new StringBuffer();
		try {
			json.put("version", "3.0");
			JSONArray jsonArray = new JSONArray();
			// Each id is copied in order into documentids, and an empty array yields an empty
			// list. A null array throws a NullPointerException, which the JSONException catch does
			// not handle.
			for (String value : strId) {
				jsonArray.put(value);
			}
			json.put("documentids", jsonArray);
			json.put("appid", appId);
			json.put("appname", appName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		body.append(json.toString());
		return body.toString();
	}
}
