/*
 * Serializable holder for one login id; SetDisturbDetailsReq merges and deduplicates users on this
 * value.
 */
package com.welmerex.mobileark.net.obj;

import java.io.Serializable;

/**
 * 免打扰期间仍提醒的关注人
 */
public class ConcermedUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private String loginid;

	public String getLoginid() {
		return loginid;
	}

	public void setLoginid(String loginid) {
		this.loginid = loginid;
	}
}
