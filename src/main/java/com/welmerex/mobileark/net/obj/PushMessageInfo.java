/*
 * Serializable holder for one push message, with plain getters and setters.
 */
package com.welmerex.mobileark.net.obj;

import java.io.Serializable;

/**
 * 推送消息：标题、时间、下载地址、内容和来源
 */
public class PushMessageInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	/**
	 * The time is a String, so callers parse it in whatever format the sender used.
	 */
	private String messagetime;
	/**
	 * The address is kept as text and is not checked here.
	 */
	private String downloadurl;
	private String content;
	private String source;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessagetime() {
		return messagetime;
	}

	public void setMessagetime(String messagetime) {
		this.messagetime = messagetime;
	}

	public String getDownloadurl() {
		return downloadurl;
	}

	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
}
