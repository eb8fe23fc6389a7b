/*
 * Holds one photo's media id and file path, both plain strings; Serializable with a fixed
 * serialVersionUID.
 */
package com.welmerex.mobileark.model;

import java.io.Serializable;

/**
 * 相册中的一张图片：媒体库编号和文件路径
 */
public class PhotoInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String path;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
