/*
 * Serializable holder for one feedback thread, with plain getters and setters.
 */
package com.welmerex.mobileark.net.obj;

import java.io.Serializable;

/**
 * 意见反馈：反馈编号、标题、最近回复时间、所属用户和是否有新回复（字段即 feedback 表的列）
 */
public class Porposal implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The thread id is held as text and is null until set.
	 */
	private String porposalid;
	private String title;
	private String reporttime;
	private String userFromId;
	/**
	 * Defaults to false, so a thread counts as read until a caller sets it.
	 */
	private boolean hasNew;

	public String getPorposalid() {
		return porposalid;
	}

	public void setPorposalid(String porposalid) {
		this.porposalid = porposalid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getReporttime() {
		return reporttime;
	}

	public void setReporttime(String reporttime) {
		this.reporttime = reporttime;
	}

	public String getUserFromId() {
		return userFromId;
	}

	public void setUserFromId(String userFromId) {
		this.userFromId = userFromId;
	}

	public boolean isHasNew() {
		return hasNew;
	}

	public void setHasNew(boolean hasNew) {
		this.hasNew = hasNew;
	}
}
