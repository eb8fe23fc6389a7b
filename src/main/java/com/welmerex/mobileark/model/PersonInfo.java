/*
 * Holds one person's login data and login-option flags, all as strings. The is-prefixed methods
 * turn selected flags into booleans by exact string match.
 */
package com.welmerex.mobileark.model;

import org.apache.commons.lang.StringUtils;

public class PersonInfo {
	private String account;// 工号
	private String password;// 密码
	/**
	 * With the default "2", isAllowRememberPasswd returns true until a different value is set.
	 */
	private String isallowrememberpasswd = "2";
	private String isallowrememberuser;
	/**
	 * This starts as null, so isAutoLogin is false until "true" is stored.
	 */
	private String isautologin;
	private String isRememberPwd = "true";
	private String hidePassword;

	/**
	 * This field and lastLoginTime are public as well as having accessors, so code can assign them
	 * directly.
	 */
	public String clientAutologinValidtime = "-1";
	
	public String lastLoginTime = "0";
	
	private String offlinelogin = "0";
	
	private String loginId = "";
	
	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getIsallowrememberpasswd() {
		return isallowrememberpasswd;
	}

	public void setIsallowrememberpasswd(String isallowrememberpasswd) {
		this.isallowrememberpasswd = isallowrememberpasswd;
	}

	public String getIsallowrememberuser() {
		return isallowrememberuser;
	}

	public void setIsallowrememberuser(String isallowrememberuser) {
		this.isallowrememberuser = isallowrememberuser;
	}

	public String getIsautologin() {
		return isautologin;
	}

	public void setIsautologin(String isautologin) {
		this.isautologin = isautologin;
	}

	public boolean isAutoLogin() {
		// The match is case-sensitive: "TRUE" or "1" gives false.
		return StringUtils.isNotEmpty(isautologin) && "true".equals(isautologin);
	}
	
	public boolean isAllowRememberPasswd() {
		if (StringUtils.isNotEmpty(isallowrememberpasswd)) {
			// Only "2" allows remembering; "1", "true" or null give false.
			if (isallowrememberpasswd.equals("2")) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isRememberPwd() {
		// With the default "true" this returns true until another value is set.
		return StringUtils.isNotEmpty(isRememberPwd) && "true".equals(isRememberPwd);
	}

	public String getIsRememberPwd() {
		return isRememberPwd;
	}

	public void setIsRememberPwd(String isRememberPwd) {
		this.isRememberPwd = isRememberPwd;
	}

	public String getHidePassword() {
		return hidePassword;
	}

	public void setHidePassword(String hidePassword) {
		this.hidePassword = hidePassword;
	}
	

	public String getClientAutologinValidtime() {
		return clientAutologinValidtime;
	}

	public void setClientAutologinValidtime(String clientAutologinValidtime) {
		this.clientAutologinValidtime = clientAutologinValidtime;
	}

	public String getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public void setOfflinelogin(String offlinelogin) {
		this.offlinelogin = offlinelogin;
	}

	public String getOfflinelogin() {
		return offlinelogin;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

}
