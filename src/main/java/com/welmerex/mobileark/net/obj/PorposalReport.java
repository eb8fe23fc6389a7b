/*
 * Serializable holder for one reply in a feedback thread. Every field is a String and null until
 * set.
 */
package com.welmerex.mobileark.net.obj;

import java.io.Serializable;

/**
 * 意见反馈的一条回复：回复人、内容、标志和时间
 */
public class PorposalReport implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String message;
	/**
	 * The meaning of the flag is left to callers; it is stored as given.
	 */
	private String flag;
	private String reporttime;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getReporttime() {
		return reporttime;
	}

	public void setReporttime(String reporttime) {
		this.reporttime = reporttime;
	}
}
