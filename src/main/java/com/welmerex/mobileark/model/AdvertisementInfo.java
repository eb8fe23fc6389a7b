/*
 * Holds one advertisement as the server describes it: id, start and end time, picture address, and
 * the app type, app id and scheme that a tap opens. Every field is a plain string with a getter
 * and setter. The class does no parsing or checking, so times stay exactly as the strings given,
 * and unset fields are null.
 */
package com.welmerex.mobileark.model;

/**
 * 广告：编号（账号前缀）、起止时间、图片地址及点击打开的应用（类型、编号、scheme）
 */
public class AdvertisementInfo {

	private String id;
	private String startTime;
	private String endTime;
	private String adUrl;
	private String appType;
	private String appid;
	private String scheme;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getAdUrl() {
		return adUrl;
	}

	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getScheme() {
		return scheme;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}
}
