/*
 * Builds the CHECKEVENTINFO request that asks for the state of one reminder event. The constructor
 * settles the app identity once. It prefers the installed app that AppManager finds for the
 * event's appid and apptype over the event's own values. getHttpReqBody then writes those saved
 * values and the event id into the inherited json object.
 */
package com.welmerex.mobileark.net.event;

import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.obj.RemindEventInfo;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * 查询单个提醒事件的实际状态 请求类
 * 
 * 
 */
public class CheckEventInfoEvent extends BaseRequest {

	private AppDataInfo installed;
	private String appid;
	private String apptype;
	private String appversion;
	private String eventid;

	/**
	 * 构造函数
	 * 
	 * @param event
	 *            基本事件信息
	 */
	public CheckEventInfoEvent(RemindEventInfo event) {

		super(12304);

		// The app is looked up only here, so installing or removing it later leaves this request's
		// values unchanged.
		installed = AppManager.getInstance().getApp(event.appid, event.apptype);

		if (installed == null) {
			appid = event.appid;
			apptype = event.apptype;
			appversion = event.appversion;
		} else {
			appid = installed.appid_;
			apptype = installed.apptype;
			appversion = installed.version_;
		}

		eventid = event.eventid;
	}

	/**
	 * 获得HTTP请求Head
	 * 
	 * @return HTTP请求Head
	 */
	@Override
	public ArrayList<Header> getHttpReqHead() {

		super.getHttpReqHead();

		headList.add(new BasicHeader("cmd", "CHECKEVENTINFO"));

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

		try {
			json.put("version", "3.0");
			json.put("eventid", eventid);
			json.put("appid", appid);
			json.put("apptype", apptype);
			json.put("appversion", appversion);
			// packagemd5 is sent only for an installed Android app; in every other case the body
			// carries the ids and version alone.
			if (installed != null && installed.isAndroid()) {
				json.put("packagemd5", installed.CalculateMD5());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json.toString();
	}
}
