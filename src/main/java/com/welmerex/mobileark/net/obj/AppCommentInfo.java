/*
 * Serializable holder for one app review, filled and read through plain getters and setters.
 */
package com.welmerex.mobileark.net.obj;

import java.io.Serializable;

/**
 * 应用评论：评论人、星级、内容和时间
 */
public class AppCommentInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String loginid;
	/**
	 * The star rating is held as a String, so callers must parse it and handle null or non-numeric
	 * values.
	 */
	private String starnumber;
	private String commentinfo;
	private String commenttime;

	public String getLoginid() {
		return loginid;
	}

	public void setLoginid(String loginid) {
		this.loginid = loginid;
	}

	public String getStarnumber() {
		return starnumber;
	}

	public void setStarnumber(String starnumber) {
		this.starnumber = starnumber;
	}

	public String getCommentinfo() {
		return commentinfo;
	}

	public void setCommentinfo(String commentinfo) {
		this.commentinfo = commentinfo;
	}

	public String getCommenttime() {
		return commenttime;
	}

	public void setCommenttime(String commenttime) {
		this.commenttime = commenttime;
	}
}
