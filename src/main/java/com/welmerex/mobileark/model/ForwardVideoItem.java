/*
 * Names one video to forward by its file path and thumbnail path. Both are public fields set by
 * the constructor, and the class is Serializable with a fixed serialVersionUID.
 */
package com.welmerex.mobileark.model;

import java.io.Serializable;

/**
 * 要转发的视频：视频文件路径和缩略图路径
 */
public class ForwardVideoItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String filePath;
	public String thumbnailPath;

	public ForwardVideoItem(String filePath, String thumbnailPath) {
		this.filePath = filePath;
		this.thumbnailPath = thumbnailPath;
	}
}
