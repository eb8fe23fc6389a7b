/*
 * Push time window and workdays as plain strings, each starting as "" so they are never null until
 * a setter passes null.
 */
package com.welmerex.mobileark.model.setting;

/**
 * 推送设置：接收推送的时间段（开始、结束时间）和工作日
 */
public class PushSetInfo {

	private String starttime = "";
	private String endtime = "";
	private String workdays = "";

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getWorkdays() {
		return workdays;
	}

	public void setWorkdays(String workdays) {
		this.workdays = workdays;
	}
}
