package com.welmerex.mediaselector.util;

import java.io.Serializable;

/**
 * One picture, GIF, video or stored emoji as the media selector and the previews handle it.
 */
public class MediaItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum TYPE {
		// 相册里的一项（类型未定）
		ITEM,
		// 图片
		PIC,
		// GIF 图片
		GIF,
		// 视频
		VIDEO,
		// 收藏的表情
		EMOJI
	}

	public TYPE type;

	// 原文件路径
	public String mediaPath;

	// 缩略图（压缩图、视频首帧）路径
	public String thumbnailPath;

	// 超小封面路径
	public String ultraSmallThumbPath;

	// 表情文件的 MD5
	public String md5;

	// 视频时长（"mm:ss"）
	public String duration;

	public boolean isSelected;

	public MediaItem(TYPE type) {
		this.type = type;
	}
}
