/*
 * Public-field record filled by GetEventListRsp from each "eventlist" entry.
 */
package com.welmerex.mobileark.net.obj;

/**
 * 一条待办提醒：所属应用、事件编号与类型、标题、摘要、参数、时间
 */
public class RemindEventInfo {

	public String apptype;
	public String appid;
	public String appname;
	public String appversion;
	public String eventid;
	public String eventtype;
	public String title;
	public String summary;
	public String params;
	public String timeseconds;
	public String timestamp;
	/**
	 * Not set by that parser, so it stays null for events read there.
	 */
	public String number;
}
