/*
 * Builds the CHECKEVENTS request that resynchronises all reminder event states, sending only a
 * version and the timestamp stored in RemindDb.
 */
package com.welmerex.mobileark.net.event;

import com.welmerex.im.remind.db.RemindDb;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 *  重新同步所有提醒事件状态 请求类
 * 
 * 
 */
public class CheckEventsEvent extends BaseRequest {

	/**
	 * 构造函数
	 */
	public CheckEventsEvent() {
		super(12353);
	}

	/**
	 * 获得HTTP请求Head
	 * 
	 * @return HTTP请求Head
	 */
	@Override
	public ArrayList<Header> getHttpReqHead() {

		super.getHttpReqHead();

		headList.add(new BasicHeader("cmd", "CHECKEVENTS"));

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
			// The stored stamp is passed on unchanged. If it is null, JSONObject.put drops the key
			// rather than sending a default, unlike GetEventListEvent, which falls back to "0".
			String timestamp = remindDb.queryStampTime();

			json.put("timestamp", timestamp);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		sbbody.append(json.toString());

		return sbbody.toString();
	}
}
