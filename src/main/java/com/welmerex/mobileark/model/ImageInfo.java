/*
 * Holds one launch image: id, int type, flat, start and end time, a local path and a download
 * address. Only getters and setters, no checks.
 */
package com.welmerex.mobileark.model;

/**
 * 启动图片：编号、类型（0 默认全屏，1 节日）、flat、起止时间、本地路径和下载地址
 */
public class ImageInfo {

	private String imageId;
	/**
	 * A plain int defaulting to 0; nothing here limits it to the listed values.
	 */
	private int type;
	private String flat;
	private String startTime;
	private String endTime;
	/**
	 * Local file location, kept apart from imageUrl, where the picture is downloaded from.
	 */
	private String path;
	private String imageUrl;

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getFlat() {
		return flat;
	}

	public void setFlat(String flat) {
		this.flat = flat;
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

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
