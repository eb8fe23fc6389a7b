/*
 * Holds one holiday skin: id, start and end time, and skin archive address. All fields are plain
 * strings with no parsing or checking, and unset fields are null.
 */
package com.welmerex.mobileark.model;

/**
 * 节日皮肤：编号、起止时间和皮肤压缩包地址
 */
public class HolidaySkinInfo {

	private String id;
	private String startTime;
	private String endTime;
	private String zipUrl;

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

	public String getZipUrl() {
		return zipUrl;
	}

	public void setZipUrl(String zipUrl) {
		this.zipUrl = zipUrl;
	}
}
