/*
 * Builds the GETEVENTLIST request that fetches the reminder event list. It sends a timestamp read
 * from RemindDb each time the body is built.
 */
package com.welmerex.mobileark.net.event;

import com.welmerex.im.remind.db.RemindDb;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * 获取提醒事件列表 请求类
 * 
 * 
 */
public class GetEventListEvent extends BaseRequest {

	public String timestamp = "0";

	/**
	 * 构造函数
	 */
	public GetEventListEvent() {
		super(12297);
	}

	/**
	 * 获得HTTP请求Head
	 * 
	 * @return HTTP请求Head
	 */
	@Override
	public ArrayList<Header> getHttpReqHead() {

		super.getHttpReqHead();

		headList.add(new BasicHeader("cmd", "GETEVENTLIST"));

		return headList;
	}

	/**
	 * 获得HTTP请求Body
	 * 
	 * @return HTTP请求Body
	 */
	@Override
	public String getHttpReqBody() {

		super.getHttpReqBody();

		StringBuffer sbbody = new StringBuffer();

		try {

			json.put("version", "3.0");

			RemindDb remindDb = RemindDb.getInstance();
			String timestamp = remindDb.queryStampTime();

			// A null or empty stored stamp becomes "0", while a stored value such as "1500" goes
			// through unchanged.
			if (!StringUtils.isEmpty(timestamp)) {
				json.put("timestamp", timestamp);
			} else {
				json.put("timestamp", "0");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		sbbody.append(json.toString());

		return sbbody.toString();
	}

}
