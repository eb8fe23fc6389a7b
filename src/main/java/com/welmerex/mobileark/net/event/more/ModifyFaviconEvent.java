/*
 * Uploads a new avatar. The headers mark the MODIFYFAVICON command and JPEG content, and
 * getFileEntity wraps the file at iconpath as the request body.
 */
package com.welmerex.mobileark.net.event.more;

import com.welmerex.mobileark.net.event.BaseRequest;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.FileEntity;
import org.apache.http.message.BasicHeader;

/**
 * 修改头像：上传 iconpath 指向的 jpg 图片，请求体即图片内容
 */
public class ModifyFaviconEvent extends BaseRequest {

	/** 头像图片的本地路径 */
	public String iconpath;

	public ModifyFaviconEvent() {
		super(12316);
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "MODIFYFAVICON"));
		headList.add(new BasicHeader("Content-Type", "image/jpeg"));
		return headList;
	}

	/**
	 * 头像文件实体；文件不存在时为 null
	 */
	public FileEntity getFileEntity() {
		// A null path and a directory path also give null, not only a missing file, so callers
		// must check before sending.
		if (iconpath == null) {
			return null;
		}
		File file = new File(iconpath);
		if (!file.exists() || file.isDirectory()) {
			return null;
		}
		// The file is sent as it is; nothing checks that its content really is JPEG.
		return new FileEntity(file, "image/jpeg");
	}
}
